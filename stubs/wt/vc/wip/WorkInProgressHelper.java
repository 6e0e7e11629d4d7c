// Stand-in for Windchill's wt.vc.wip.WorkInProgressHelper: reads the check-out state from an object's row.
package wt.vc.wip;

import wt.fc.WTObject;
import wt.util.WTException;

public class WorkInProgressHelper
{
    public static boolean isWorkingCopy(Workable object) throws WTException
    {
        return "wrk".equals(((WTObject) object).getString("statecheckoutinfo"));
    }

    public static WorkInProgressState getState(Workable object) throws WTException
    {
        return new WorkInProgressState(((WTObject) object).getString("statecheckoutinfo"));
    }
}
