// Stand-in for Windchill's wt.folder.FolderEntry: an object that a folder can hold.
package wt.folder;

public interface FolderEntry
{
}
