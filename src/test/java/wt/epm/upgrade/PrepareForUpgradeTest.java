/*
 * Tests the purge step run before an upgrade, called through RemoteMethodServer. For a workspace,
 * it is expected to undo checkouts by deleting the working copy and restoring the original
 * iteration. It also deletes objects filed in the workspace folder that are not in the workspace's
 * checkpoint baseline. It keeps baseline members and logs what it did. Without a log folder it
 * returns FALSE.
 */
package wt.epm.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.DatabaseTestCase;
import wt.method.RemoteMethodServer;

class PrepareForUpgradeTest extends DatabaseTestCase
{
    private Object purge() throws Exception
    {
        return RemoteMethodServer.getDefault().invoke("purge", "wt.epm.upgrade.PrepareForUpgrade$Server", (Object) null, new Class[0], new String[0]);
    }

    @Test
    void undoesCheckoutsAndDeletesNewObjects() throws Exception
    {
        // Workspace ws1 has checkpoint 5 and folder 3, a SubFolder in jdoe's personal cabinet.
        // Baseline 5 holds only document 20. Document 21 is B A.1, checked out, with working copy
        // 22 (A.2, "wrk") in folder 3. Part 30 is new in folder 3.
        sql("INSERT INTO Cabinet VALUES (1, 'Design', 0)", "INSERT INTO Cabinet VALUES (2, 'jdoe', 1)",
            "INSERT INTO SubFolder VALUES (3, 'ws1', 2)", "INSERT INTO EPMWorkspace VALUES (4, 'ws1', 'jdoe', 5, 3)",
            "INSERT INTO BaselineMember VALUES (6, 5, 20)",
            "INSERT INTO EPMDocumentMaster VALUES (10, 'a.prt', 'A', 'PROE', 'EPM')",
            "INSERT INTO EPMDocumentMaster VALUES (11, 'b.prt', 'B', 'PROE', 'EPM')",
            "INSERT INTO EPMDocument VALUES ('wt.epm.EPMDocument', 20, 10, 'A', '1', 200, 1, 0, 'c/i', 1, NULL)",
            "INSERT INTO EPMDocument VALUES ('wt.epm.EPMDocument', 21, 11, 'A', '1', 201, 0, 0, 'c/o', 1, NULL)",
            "INSERT INTO EPMDocument VALUES ('wt.epm.EPMDocument', 22, 11, 'A', '2', 201, 1, 21, 'wrk', 2, 3)",
            "INSERT INTO WTPartMaster VALUES (12, 'P')",
            "INSERT INTO WTPart VALUES ('wt.part.WTPart', 30, 12, 'A', '1', 300, 1, 0, 'c/i', 2, 3)",
            "INSERT INTO IterFolderMemberLink VALUES (7, 3, 200)", "INSERT INTO IterFolderMemberLink VALUES (8, 3, 201)",
            "INSERT INTO IterFolderMemberLink VALUES (9, 3, 300)");
        assertEquals(Boolean.TRUE, purge());
        // The working copy is deleted and the original becomes checked in and latest again.
        assertEquals(0, count("SELECT COUNT(*) FROM EPMDocument WHERE ida2a2 = 22"));
        assertEquals(1, count("SELECT COUNT(*) FROM EPMDocument WHERE ida2a2 = 21 AND statecheckoutinfo = 'c/i' AND latestiterationinfo = 1"));
        // The part is deleted because it is in the folder but not in baseline 5; document 20 stays
        // because it is in the baseline.
        assertEquals(0, count("SELECT COUNT(*) FROM WTPart"));
        assertEquals(1, count("SELECT COUNT(*) FROM EPMDocument WHERE ida2a2 = 20"));
        String log = log("EPMPrepareForUpgrade.log");
        assertTrue(log.contains("Performing undo-checkout of following objects:\n \t\tEPMDocument - B, A.2"));
        assertTrue(log.contains("Deleting following new objects:\n \t\tWTPart - P, A.1"));
        assertTrue(log.contains("Number of workspace successfully processed: 1"));
    }

    @Test
    void noWorkspaceIsNothingToDo() throws Exception
    {
        // With no rows at all, purge succeeds and logs that there is nothing to do.
        assertEquals(Boolean.TRUE, purge());
        assertTrue(log("EPMPrepareForUpgrade.log").contains("No workspaces containing new or checked-out objects found"));
    }

    @Test
    void noLogFileIsAFailure() throws Exception
    {
        // Points the log folder at a folder that does not exist.
        System.setProperty("wt.logs.dir", new java.io.File(logs, "missing").getPath());
        assertEquals(Boolean.FALSE, purge());
    }
}
