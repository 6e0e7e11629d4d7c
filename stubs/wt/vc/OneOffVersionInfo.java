// Stand-in for Windchill's wt.vc.OneOffVersionInfo: the identifier of a one-off version.
package wt.vc;

public class OneOffVersionInfo
{
    private VersionIdentifier identifier;

    public VersionIdentifier getIdentifier()
    {
        return identifier;
    }
}
