// Stand-in for Windchill's wt.folder.Cabinet: a row of Cabinet (name, personalCabinet); its path is /name.
package wt.folder;

import wt.fc.WTObject;

public class Cabinet extends WTObject implements Folder
{
    public String getFolderPath()
    {
        return "/" + getString("name");
    }
}
