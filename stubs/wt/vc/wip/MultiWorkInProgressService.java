// Stand-in for Windchill's wt.vc.wip.MultiWorkInProgressService: check-out operations on many objects at once.
package wt.vc.wip;

import wt.util.WTException;

public interface MultiWorkInProgressService
{
    void undoCheckout(Workable[] workingCopies, boolean force) throws WTException;
}
