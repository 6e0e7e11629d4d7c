// Stand-in for Windchill's wt.pom.PersistentObjectManager: loads the objects that an InflateSpec names from their rows.
package wt.pom;

import java.util.ArrayList;
import java.util.List;

import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.pds.AccessControllerAdapter;
import wt.pds.InflateSpec;

public class PersistentObjectManager
{
    public QueryResult query(InflateSpec spec, AccessControllerAdapter adapter) throws ClassNotFoundException
    {
        List objects = new ArrayList();
        Object[] names = spec.getObjects();
        for (int i = 0; i < names.length; i++)
        {
            Object[] name = (Object[]) names[i];
            objects.add(WTObject.load(Class.forName((String) name[0]), ((Long) name[1]).longValue()));
        }
        return new QueryResult(objects);
    }
}
