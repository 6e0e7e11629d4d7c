// Stand-in for Windchill's wt.vc.Versioned: an object with versions (versionida2versioninfo) and iterations.
package wt.vc;

public interface Versioned
{
}
