// Stand-in for Windchill's wt.org.WTPrincipalReference: a user, by name.
package wt.org;

public class WTPrincipalReference
{
    private String name;

    public WTPrincipalReference(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
