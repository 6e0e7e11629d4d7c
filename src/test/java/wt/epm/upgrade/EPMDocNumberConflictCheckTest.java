/*
 * Tests a check over EPMDocumentMasterKey rows for document numbers that differ only in letter
 * case within one scope. Each inserted row is (ida2a2, number, a container class name, ida3a4).
 * When a pair is found, the check is expected to return FALSE and log the pair; otherwise it
 * returns TRUE and logs "No conflicts found". The three tests show the scope: same library, same
 * project id, or same organization column.
 */
package wt.epm.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.DatabaseTestCase;
import wt.services.LightweightServiceHelper;

class EPMDocNumberConflictCheckTest extends DatabaseTestCase
{
    private Object check() throws Exception
    {
        // Calls the method EPMDocNumberConflictCheck of the nested Server class with no arguments,
        // and returns its result.
        return LightweightServiceHelper.invoke("EPMDocNumberConflictCheck",
                "wt.epm.upgrade.EPMDocNumberConflictCheck$Server", new Class[0], new String[0]);
    }

    @Test
    void numbersThatDifferOnlyInCaseConflict() throws Exception
    {
        // Rows 1 and 2 differ only in case under the same library and id 10; nut.prt matches
        // neither.
        sql("INSERT INTO EPMDocumentMasterKey VALUES (1, 'bolt.prt', 'wt.inf.library.WTLibrary', 10)",
            "INSERT INTO EPMDocumentMasterKey VALUES (2, 'BOLT.PRT', 'wt.inf.library.WTLibrary', 10)",
            "INSERT INTO EPMDocumentMasterKey VALUES (3, 'nut.prt', 'wt.inf.library.WTLibrary', 10)");
        assertEquals(Boolean.FALSE, check());
        // The expected line is matched exactly, spacing included.
        assertTrue(log("EPMDocNumberConflict.log").contains("Conflict:\n  DocumentNumber bolt.prt     and BOLT.PRT\n"));

        // With row 2 gone, only bolt.prt and nut.prt remain, and they differ in more than case.
        sql("DELETE FROM EPMDocumentMasterKey WHERE ida2a2 = 2");
        assertEquals(Boolean.TRUE, check());
        assertTrue(log("EPMDocNumberConflict.log").endsWith("No conflicts found"));
    }

    @Test
    void equalNumbersConflictOnlyWithinOneProject() throws Exception
    {
        // Both rows use the project class but different ida3a4 values (10 and 11), so they are not
        // in one scope.
        sql("INSERT INTO EPMDocumentMasterKey VALUES (1, 'bolt.prt', 'wt.projmgmt.admin.Project2', 10)",
            "INSERT INTO EPMDocumentMasterKey VALUES (2, 'BOLT.PRT', 'wt.projmgmt.admin.Project2', 11)");
        assertEquals(Boolean.TRUE, check());

        // Putting both rows under id 10 places them in one project, and the check fails.
        sql("UPDATE EPMDocumentMasterKey SET ida3a4 = 10");
        assertEquals(Boolean.FALSE, check());
    }

    @Test
    void equalNumbersConflictOnlyWithinOneOrganization() throws Exception
    {
        // Adds the organization column as the fifth value. Rows 1 and 2 are in organizations 100
        // and 200.
        sql("ALTER TABLE EPMDocumentMasterKey ADD ida3organizationreference BIGINT",
            "INSERT INTO EPMDocumentMasterKey VALUES (1, 'bolt.prt', NULL, 0, 100)",
            "INSERT INTO EPMDocumentMasterKey VALUES (2, 'BOLT.PRT', NULL, 0, 200)");
        assertEquals(Boolean.TRUE, check());

        // Bolt.prt joins bolt.prt in organization 100, so the pair expected in the log is rows 1
        // and 3.
        sql("INSERT INTO EPMDocumentMasterKey VALUES (3, 'Bolt.prt', NULL, 0, 100)");
        assertEquals(Boolean.FALSE, check());
        assertTrue(log("EPMDocNumberConflict.log").contains("  DocumentNumber bolt.prt     and Bolt.prt\n"));
    }
}
