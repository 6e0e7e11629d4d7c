// Stand-in for Windchill's wt.introspection.WTIntrospector: what it knows of the persistent stand-in classes.
package wt.introspection;

import wt.epm.EPMDocument;
import wt.part.WTPart;

public class WTIntrospector
{
    /** The concrete persistent stand-in classes that descend from another (Baselineable, RevisionControlled), in the order listed. */
    static final Class[] DESCENDENTS = { EPMDocument.class, WTPart.class };

    public static ClassInfo getClassInfo(Class type)
    {
        return new ClassInfo(type);
    }
}
