// Stand-in for Windchill's wt.vc.VersionControlHelper: reads versions and iterations from an object's row.
package wt.vc;

import wt.fc.WTObject;
import wt.query.ClassAttribute;
import wt.query.SearchCondition;
import wt.util.WTException;

public class VersionControlHelper
{
    public static VersionIdentifier getVersionIdentifier(Versioned object) throws WTException
    {
        return new VersionIdentifier(((WTObject) object).getString("versionida2versioninfo"));
    }

    public static IterationIdentifier getIterationIdentifier(Versioned object) throws WTException
    {
        return new IterationIdentifier(((WTObject) object).getString("iterationida2iterationinfo"));
    }

    public static boolean isAOneOff(OneOffVersioned object)
    {
        return object.getOneOffVersionInfo() != null;
    }

    /** The condition that an iteration is (or is not) the latest of its branch. */
    public static SearchCondition getSearchCondition(Class type, boolean latest)
    {
        return new SearchCondition(new ClassAttribute(type, "iterationInfo.latest"), "=", latest ? "1" : "0");
    }
}
