// Stand-in for Windchill's wt.fc.PersistenceServerHelper: writes link rows on the MethodContext's connection.
package wt.fc;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.pom.WTConnection;
import wt.util.WTException;

public class PersistenceServerHelper
{
    public static final PersistenceServerHelper manager = new PersistenceServerHelper();

    /**
     * Inserts a copy of the link's row with a new id, its role (containedIn is role B, ida3b5; any other
     * role A, ida3a5) pointing to the object, and returns the copy.
     */
    public Persistable copyLink(Persistable link, Persistable object, String role, Object options) throws WTException
    {
        WTConnection connection = WTConnection.current();
        Map row = new LinkedHashMap(((WTObject) link).row);
        Long id = new Long(((Number) ((Map) connection.query("SELECT NEXT VALUE FOR id_sequence AS id", new Object[0]).get(0)).get("ID")).longValue());
        row.put("IDA2A2", id);
        row.put("containedIn".equals(role) ? "IDA3B5" : "IDA3A5", new Long(object.getPersistInfo().getObjectIdentifier().getId()));
        connection.update("INSERT INTO " + WTObject.getTable(link.getClass()) + " (" + String.join(", ", row.keySet())
                + ") VALUES (?" + ", ?".repeat(row.size() - 1) + ")", row.values().toArray());
        return WTObject.load(link.getClass(), id.longValue());
    }
}
