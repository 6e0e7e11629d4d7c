// Stand-in for Windchill's wt.ufid.FederatableServerHelper: deletes UFIDs from the stand-in's Ufid table.
package wt.ufid;

import wt.fc.WTObject;
import wt.pom.WTConnection;
import wt.util.WTException;

public class FederatableServerHelper
{
    public static void deleteUfid(Federatable object) throws WTException
    {
        WTObject persistent = (WTObject) object;
        WTConnection.current().update("DELETE FROM Ufid WHERE classname = ? AND objectid = ?",
                new Object[] { persistent.getClass().getName(), new Long(persistent.getLong("ida2a2")) });
    }
}
