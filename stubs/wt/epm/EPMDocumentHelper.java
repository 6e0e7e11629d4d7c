// Stand-in for Windchill's wt.epm.EPMDocumentHelper: deletes objects from the stand-in database.
package wt.epm;

import java.util.Collection;
import java.util.Iterator;

import wt.fc.WTObject;
import wt.pom.WTConnection;
import wt.util.WTException;

public class EPMDocumentHelper
{
    public static final EPMDocumentHelper service = new EPMDocumentHelper();

    /** Deletes the objects' rows. */
    public void deleteObjects(Collection objects) throws WTException
    {
        for (Iterator it = objects.iterator(); it.hasNext(); )
        {
            WTObject object = (WTObject) it.next();
            WTConnection.current().update("DELETE FROM " + WTObject.getTable(object.getClass()) + " WHERE ida2a2 = ?",
                    new Object[] { new Long(object.getLong("ida2a2")) });
        }
    }
}
