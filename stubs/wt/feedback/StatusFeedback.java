// Stand-in for Windchill's wt.feedback.StatusFeedback: a status message for the client.
package wt.feedback;

public class StatusFeedback
{
    private String message;

    public StatusFeedback(String message)
    {
        this.message = message;
    }
}
