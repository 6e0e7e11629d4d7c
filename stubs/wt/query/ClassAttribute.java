// Stand-in for Windchill's wt.query.ClassAttribute: an attribute path of a class, mapped to its column.
package wt.query;

/**
 * Only eight fixed attribute paths resolve, whatever the class; Windchill instead resolves
 * attributes through the given class's metadata.
 */
public class ClassAttribute
{
    private static final String[][] COLUMNS = {
        { "thePersistInfo.theObjectIdentifier.id", "ida2a2" },
        { "roleAObjectRef.key.id", "ida3a5" },
        { "roleBObjectRef.key.id", "ida3b5" },
        { "roleBObjectRef.key.branchId", "branchida3b5" },
        { "iterationInfo.branchId", "branchiditerationinfo" },
        { "iterationInfo.latest", "latestiterationinfo" },
        { "folderReference.key.id", "ida3b5" },
        { "checkpointReference.key.id", "checkpointid" } };

    private String attribute;

    public ClassAttribute(Class type, String attribute)
    {
        this.attribute = attribute;
    }

    static String getColumn(String attribute)
    {
        for (int i = 0; i < COLUMNS.length; i++)
        {
            if (COLUMNS[i][0].equals(attribute))
            {
                return COLUMNS[i][1];
            }
        }
        throw new IllegalArgumentException("No column for attribute " + attribute);
    }

    String getColumn()
    {
        return getColumn(attribute);
    }
}
