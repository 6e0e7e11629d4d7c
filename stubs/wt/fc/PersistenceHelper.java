// Stand-in for Windchill's wt.fc.PersistenceHelper: runs a QuerySpec on the MethodContext's connection.
package wt.fc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.pom.WTConnection;
import wt.query.QuerySpec;
import wt.util.WTException;

public class PersistenceHelper
{
    public static final PersistenceHelper manager = new PersistenceHelper();

    /** The objects of the spec's first class, or where it selects attributes, its rows as Object[]. */
    public QueryResult find(QuerySpec spec) throws WTException
    {
        List results = new ArrayList();
        for (Iterator it = spec.getStatements().iterator(); it.hasNext(); )
        {
            Object[] statement = (Object[]) it.next();
            if (spec.selectsObjects())
            {
                results.addAll(WTObject.load((Class) statement[0], (String) statement[1], new Object[0]));
                continue;
            }
            for (Iterator rows = WTConnection.current().query((String) statement[1], new Object[0]).iterator(); rows.hasNext(); )
            {
                results.add(((Map) rows.next()).values().toArray());
            }
        }
        return new QueryResult(results);
    }
}
