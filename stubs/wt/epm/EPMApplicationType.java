// Stand-in for Windchill's wt.epm.EPMApplicationType: the application that a client works in.
package wt.epm;

public class EPMApplicationType
{
    private static final EPMApplicationType DEFAULT = new EPMApplicationType();

    public static EPMApplicationType getEPMApplicationTypeDefault()
    {
        return DEFAULT;
    }
}
