// Stand-in for Windchill's wt.vc.wip.Workable: an object that can be checked out (statecheckoutinfo c/i, c/o, wrk).
package wt.vc.wip;

public interface Workable
{
}
