// Stand-in for Windchill's wt.vc.wip.MultiWorkInProgressServiceFwd: undoes check-outs in the stand-in database.
package wt.vc.wip;

import wt.fc.WTObject;
import wt.pom.WTConnection;
import wt.util.WTException;

public class MultiWorkInProgressServiceFwd implements MultiWorkInProgressService
{
    /** Deletes each working copy and makes its original (same branch, c/o) checked in and latest again. */
    public void undoCheckout(Workable[] workingCopies, boolean force) throws WTException
    {
        WTConnection connection = WTConnection.current();
        for (int i = 0; i < workingCopies.length; i++)
        {
            WTObject copy = (WTObject) workingCopies[i];
            String table = WTObject.getTable(copy.getClass());
            connection.update("DELETE FROM " + table + " WHERE ida2a2 = ?", new Object[] { new Long(copy.getLong("ida2a2")) });
            connection.update("UPDATE " + table + " SET statecheckoutinfo = 'c/i', latestiterationinfo = 1"
                    + " WHERE branchiditerationinfo = ? AND statecheckoutinfo = 'c/o'", new Object[] { new Long(copy.getLong("branchiditerationinfo")) });
        }
    }
}
