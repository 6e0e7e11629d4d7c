// Stand-in for Windchill's wt.ufid.Federatable: an object that may have a UFID (a row of the Ufid table).
package wt.ufid;

public interface Federatable
{
}
