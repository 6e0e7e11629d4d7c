// Stand-in for Windchill's wt.fc.ObjectIdentifier: a class and the id (ida2a2) of its row.
package wt.fc;

public class ObjectIdentifier
{
    Class type;
    private long id;

    public ObjectIdentifier(Class type, long id)
    {
        this.type = type;
        this.id = id;
    }

    public static ObjectIdentifier newObjectIdentifier(Class type, long id)
    {
        return new ObjectIdentifier(type, id);
    }

    public long getId()
    {
        return id;
    }
}
