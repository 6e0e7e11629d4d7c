// Stand-in for Windchill's wt.fc.WTObject: a persistent object loaded from its row in its class's table
// (the class's own name; IteratedFolderMemberLink is IterFolderMemberLink). Its getters read that row.
package wt.fc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.folder.IteratedFolderMemberLink;
import wt.pom.WTConnection;

public abstract class WTObject implements Persistable
{
    Map row;

    public PersistInfo getPersistInfo()
    {
        return new PersistInfo(new ObjectIdentifier(getClass(), getLong("ida2a2")));
    }

    public long getLong(String column)
    {
        Number value = (Number) row.get(column.toUpperCase());
        return value == null ? 0 : value.longValue();
    }

    public String getString(String column)
    {
        return (String) row.get(column.toUpperCase());
    }

    public String toString()
    {
        return getClass().getName() + ":" + getLong("ida2a2");
    }

    public static String getTable(Class type)
    {
        return type == IteratedFolderMemberLink.class ? "IterFolderMemberLink" : type.getSimpleName();
    }

    /** Loads each row that the query returns as an object of the class. */
    public static List load(Class type, String sql, Object[] params)
    {
        List objects = new ArrayList();
        for (Iterator it = WTConnection.current().query(sql, params).iterator(); it.hasNext(); )
        {
            try
            {
                WTObject object = (WTObject) type.getDeclaredConstructor().newInstance();
                object.row = (Map) it.next();
                objects.add(object);
            }
            catch (ReflectiveOperationException e)
            {
                throw new RuntimeException(e);
            }
        }
        return objects;
    }

    /** The object of the class whose row has this id, or null. */
    public static WTObject load(Class type, long id)
    {
        List objects = load(type, "SELECT * FROM " + getTable(type) + " WHERE ida2a2 = ?", new Object[] { new Long(id) });
        return objects.isEmpty() ? null : (WTObject) objects.get(0);
    }
}
