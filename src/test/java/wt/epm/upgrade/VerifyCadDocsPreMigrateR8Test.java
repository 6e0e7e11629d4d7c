/*
 * Tests a pre-migration check that lists, in EPMDocCADState.log, three kinds of object:
 * checked-out documents, documents in personal cabinets, and objects filed only in a workspace
 * folder. It returns FALSE if it lists any and TRUE otherwise. Paths are built from cabinet and
 * folder names, such as /Design/A and /jdoe/ws1/P.
 */
package wt.epm.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.DatabaseTestCase;
import wt.services.LightweightServiceHelper;

class VerifyCadDocsPreMigrateR8Test extends DatabaseTestCase
{
    private Object verify() throws Exception
    {
        return LightweightServiceHelper.invoke("VerifyCadDocsPreMigrateR8", "wt.epm.upgrade.VerifyCadDocsPreMigrateR8$Server",
                new Class[] { }, new String[0]);
    }

    @Test
    void reportsCheckedOutPersonalAndNewWorkspaceObjects() throws Exception
    {
        // Document 20 (A A.1) is checked out, with working copy 21 (A.2) in the Design cabinet.
        // Document 22 (B A.1) is checked in but filed in jdoe's personal cabinet. Part 30 sits in
        // workspace folder 3.
        sql("INSERT INTO Cabinet VALUES (1, 'Design', 0)", "INSERT INTO Cabinet VALUES (2, 'jdoe', 1)",
            "INSERT INTO SubFolder VALUES (3, 'ws1', 2)", "INSERT INTO EPMWorkspace VALUES (4, 'ws1', 'jdoe', 0, 3)",
            "INSERT INTO EPMDocumentMaster VALUES (10, 'a.prt', 'A', 'PROE', 'EPM')",
            "INSERT INTO EPMDocumentMaster VALUES (11, 'b.prt', 'B', 'PROE', 'EPM')",
            "INSERT INTO EPMDocument VALUES ('wt.epm.EPMDocument', 20, 10, 'A', '1', 200, 0, 0, 'c/o', 1, NULL)",
            "INSERT INTO EPMDocument VALUES ('wt.epm.EPMDocument', 21, 10, 'A', '2', 200, 1, 20, 'wrk', 1, NULL)",
            "INSERT INTO EPMDocument VALUES ('wt.epm.EPMDocument', 22, 11, 'A', '1', 201, 1, 0, 'c/i', 2, NULL)",
            "INSERT INTO WTPartMaster VALUES (12, 'P')",
            "INSERT INTO WTPart VALUES ('wt.part.WTPart', 30, 12, 'A', '1', 300, 1, 0, 'c/i', 2, 3)",
            "INSERT INTO IterFolderMemberLink VALUES (40, 3, 300)");
        assertEquals(Boolean.FALSE, verify());
        String log = log("EPMDocCADState.log");
        // The checked-out object is listed by its working copy, A.2W, with its path under the
        // shared cabinet.
        assertTrue(log.contains("are checked out.  Please checkin to a shared folder or undo checkout before migrating\n"
                + "class wt.epm.EPMDocument /Design/A  A.2W\n"));
        assertTrue(log.contains("are in personal cabinets.  Please checkin to a shared folder or delete before migrating\n"
                + "class wt.epm.EPMDocument /jdoe/B  A.1\n"));
        // The part's path runs through the workspace folder ws1 in jdoe's cabinet.
        assertTrue(log.contains("Please checkin to a shared folder or delete before migrating.\nclass wt.part.WTPart /jdoe/ws1/P  A.1\n"));
    }

    @Test
    void checkedInSharedDocumentsPass() throws Exception
    {
        sql("INSERT INTO Cabinet VALUES (1, 'Design', 0)",
            "INSERT INTO EPMDocumentMaster VALUES (10, 'a.prt', 'A', 'PROE', 'EPM')",
            "INSERT INTO EPMDocument VALUES ('wt.epm.EPMDocument', 20, 10, 'A', '1', 200, 1, 0, 'c/i', 1, NULL)");
        // A checked-in document in a shared cabinet passes, and the log file is still written, but
        // empty.
        assertEquals(Boolean.TRUE, verify());
        assertEquals("", log("EPMDocCADState.log"));
    }
}
