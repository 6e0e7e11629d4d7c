// Stand-in for Windchill's wt.folder.FolderHelper: folder contents and locations from the stand-in database.
package wt.folder;

import wt.enterprise.RevisionControlled;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.VersionControlHelper;

public class FolderHelper
{
    public static final FolderHelper service = new FolderHelper();

    /** The latest iterations of the objects whose branches the folder's IterFolderMemberLink rows name. */
    public QueryResult findFolderContents(Folder folder) throws WTException
    {
        QuerySpec qs = new QuerySpec(RevisionControlled.class);
        int link = qs.appendClassList(IteratedFolderMemberLink.class, false);
        qs.appendWhere(new SearchCondition(new ClassAttribute(IteratedFolderMemberLink.class, "roleAObjectRef.key.id"), "=",
                new Long(((WTObject) folder).getLong("ida2a2"))), link, -1);
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(new ClassAttribute(IteratedFolderMemberLink.class, "roleBObjectRef.key.branchId"), "=",
                new ClassAttribute(RevisionControlled.class, "iterationInfo.branchId")), link, 0);
        qs.appendAnd();
        qs.appendSearchCondition(VersionControlHelper.getSearchCondition(RevisionControlled.class, true), 0, -1);
        return PersistenceHelper.manager.find(qs);
    }

    /** The path of the folder that holds the entry: its folderid, or else its cabinet (ida3a2folderinginfo). */
    public static String getLocation(FolderEntry entry)
    {
        WTObject object = (WTObject) entry;
        long id = object.getLong("folderid") != 0 ? object.getLong("folderid") : object.getLong("ida3a2folderinginfo");
        Folder folder = (Folder) WTObject.load(SubFolder.class, id);
        return (folder != null ? folder : (Folder) WTObject.load(Cabinet.class, id)).getFolderPath();
    }
}
