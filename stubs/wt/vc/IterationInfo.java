// Stand-in for Windchill's wt.vc.IterationInfo: the branch (version) of an iteration, branchiditerationinfo.
package wt.vc;

public class IterationInfo
{
    private long branchId;

    public IterationInfo(long branchId)
    {
        this.branchId = branchId;
    }

    public long getBranchId()
    {
        return branchId;
    }
}
