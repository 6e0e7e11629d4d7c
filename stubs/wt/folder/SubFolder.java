// Stand-in for Windchill's wt.folder.SubFolder: a row of SubFolder (name, ida3a2folderinginfo its cabinet).
package wt.folder;

import wt.fc.WTObject;

public class SubFolder extends WTObject implements Folder
{
    public String getFolderPath()
    {
        return ((Cabinet) load(Cabinet.class, getLong("ida3a2folderinginfo"))).getFolderPath() + "/" + getString("name");
    }
}
