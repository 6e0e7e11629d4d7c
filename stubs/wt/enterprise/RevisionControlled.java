// Stand-in for Windchill's wt.enterprise.RevisionControlled: one iteration row of a versioned object (EPMDocument,
// WTPart) whose master (ida3masterreference) is in the table of the same name followed by Master.
package wt.enterprise;

import java.util.Map;

import wt.fc.WTObject;
import wt.folder.CabinetBased;
import wt.folder.FolderEntry;
import wt.folder.FolderHelper;
import wt.pom.WTConnection;
import wt.vc.IterationInfo;
import wt.vc.Versioned;
import wt.vc.baseline.Baselineable;
import wt.vc.wip.Workable;

public abstract class RevisionControlled extends WTObject implements Versioned, Workable, Baselineable, CabinetBased, FolderEntry
{
    public String getName()
    {
        return (String) ((Map) WTConnection.current().query("SELECT name FROM " + getTable(getClass()) + "Master WHERE ida2a2 = ?",
                new Object[] { new Long(getLong("ida3masterreference")) }).get(0)).get("NAME");
    }

    public IterationInfo getIterationInfo()
    {
        return new IterationInfo(getLong("branchiditerationinfo"));
    }

    public String getFolderPath()
    {
        return FolderHelper.getLocation(this) + "/" + getName();
    }
}
