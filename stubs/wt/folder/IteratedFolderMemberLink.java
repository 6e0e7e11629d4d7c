// Stand-in for Windchill's wt.folder.IteratedFolderMemberLink: a row of IterFolderMemberLink, the link of a
// folder (ida3a5) to the branch of an object (branchida3b5).
package wt.folder;

import wt.fc.WTObject;

public class IteratedFolderMemberLink extends WTObject
{
}
