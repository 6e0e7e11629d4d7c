// Stand-in for Windchill's wt.vc.IterationIdentifier: an iteration's value (1, 2, ...).
package wt.vc;

public class IterationIdentifier
{
    private String value;

    IterationIdentifier(String value)
    {
        this.value = value;
    }

    public static IterationIdentifier newIterationIdentifier()
    {
        return new IterationIdentifier("");
    }

    public String getValue()
    {
        return value;
    }
}
