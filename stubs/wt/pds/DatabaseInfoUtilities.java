// Stand-in for Windchill's wt.pds.DatabaseInfoUtilities: the table of a persistent stand-in class.
package wt.pds;

import wt.fc.WTObject;
import wt.introspection.ClassInfo;

public class DatabaseInfoUtilities
{
    public static String getBaseTableName(ClassInfo info)
    {
        return WTObject.getTable(info.getBusinessClass());
    }
}
