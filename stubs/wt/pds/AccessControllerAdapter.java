// Stand-in for Windchill's wt.pds.AccessControllerAdapter: the stand-in checks no access rights.
package wt.pds;

public class AccessControllerAdapter
{
}
