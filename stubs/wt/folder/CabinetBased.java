// Stand-in for Windchill's wt.folder.CabinetBased: an object filed in a cabinet or one of its folders.
package wt.folder;

public interface CabinetBased
{
    /** The path of the folder that holds the object, "/" and its name. */
    String getFolderPath();
}
