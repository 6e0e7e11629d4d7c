// Stand-in for Windchill's wt.vc.baseline.Baselineable: an object that a baseline can hold.
package wt.vc.baseline;

public interface Baselineable
{
}
