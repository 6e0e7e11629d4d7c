// Stand-in for Windchill's wt.vc.wip.WorkInProgressState: a check-out state, as statecheckoutinfo holds it.
package wt.vc.wip;

public class WorkInProgressState
{
    public static final WorkInProgressState TERMINAL = new WorkInProgressState("term");

    private String value;

    WorkInProgressState(String value)
    {
        this.value = value;
    }

    public boolean equals(Object other)
    {
        return other instanceof WorkInProgressState && value.equals(((WorkInProgressState) other).value);
    }

    public int hashCode()
    {
        return value.hashCode();
    }
}
