// Stand-in for Windchill's wt.fc.PersistInfo: where a persistable object is stored.
package wt.fc;

public class PersistInfo
{
    private ObjectIdentifier objectIdentifier;

    public PersistInfo(ObjectIdentifier objectIdentifier)
    {
        this.objectIdentifier = objectIdentifier;
    }

    public ObjectIdentifier getObjectIdentifier()
    {
        return objectIdentifier;
    }
}
