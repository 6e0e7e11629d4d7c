// Stand-in for Windchill's wt.vc.OneOffVersioned: no stand-in class has one-off versions.
package wt.vc;

public interface OneOffVersioned
{
    OneOffVersionInfo getOneOffVersionInfo();
}
