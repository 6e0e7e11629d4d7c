// Stand-in for Windchill's wt.epm.EPMContextHelper: holds the application of this process.
package wt.epm;

public class EPMContextHelper
{
    private static EPMApplicationType application;

    public static void setApplication(EPMApplicationType type)
    {
        application = type;
    }
}
