// Stand-in for Windchill's wt.folder.Folder: a Cabinet or a SubFolder.
package wt.folder;

public interface Folder
{
    String getFolderPath();
}
