// Stand-in for Windchill's wt.vc.VersionIdentifier: a version's value (A, B, ...); its series is one level, itself.
package wt.vc;

public class VersionIdentifier
{
    private String value;

    VersionIdentifier(String value)
    {
        this.value = value;
    }

    public static VersionIdentifier newVersionIdentifier()
    {
        return new VersionIdentifier("");
    }

    public VersionIdentifier getSeries()
    {
        return this;
    }

    public String getValue()
    {
        return value;
    }
}
