// Stand-in for Windchill's wt.identity.IdentityFactory: an object's type, name and version, for logs.
package wt.identity;

import wt.enterprise.RevisionControlled;

public class IdentityFactory
{
    public static String getDisplayIdentity(Object object)
    {
        RevisionControlled iteration = (RevisionControlled) object;
        return iteration.getClass().getSimpleName() + " - " + iteration.getName() + ", "
                + iteration.getString("versionida2versioninfo") + "." + iteration.getString("iterationida2iterationinfo");
    }
}
