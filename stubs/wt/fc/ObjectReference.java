// Stand-in for Windchill's wt.fc.ObjectReference: loads the object that an ObjectIdentifier names.
package wt.fc;

import wt.util.WTException;

public class ObjectReference
{
    private ObjectIdentifier oid;

    public static ObjectReference newObjectReference(ObjectIdentifier oid)
    {
        ObjectReference reference = new ObjectReference();
        reference.oid = oid;
        return reference;
    }

    public Persistable getObject() throws WTException
    {
        return WTObject.load(oid.type, oid.getId());
    }
}
