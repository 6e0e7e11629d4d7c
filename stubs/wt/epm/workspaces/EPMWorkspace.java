// Stand-in for Windchill's wt.epm.workspaces.EPMWorkspace: a row of EPMWorkspace (name, owner, checkpointid its
// checkpoint baseline, ida3b5 its folder).
package wt.epm.workspaces;

import wt.fc.WTObject;
import wt.folder.Folder;
import wt.folder.SubFolder;
import wt.org.WTPrincipalReference;

public class EPMWorkspace extends WTObject
{
    public String getName()
    {
        return getString("name");
    }

    public WTPrincipalReference getPrincipalReference()
    {
        return new WTPrincipalReference(getString("owner"));
    }

    public Folder getFolder()
    {
        return (Folder) load(SubFolder.class, getLong("ida3b5"));
    }
}
