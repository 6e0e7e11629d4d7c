/*
 * Tests a report and a heal over family tables. An instance's iterations are tied to a generic
 * master by EPMVariantLink rows. EPMContainedIn rows then link each instance iteration (ida3a5) to
 * a generic iteration (ida3b5). The report is expected to return FALSE when such a link points at
 * another master's iteration. The heal repoints that link to the generic iteration of the same
 * version, copies it to the generic's latest iteration, and rolls everything back when it meets a
 * checked-out instance.
 */
package wt.epm.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.DatabaseTestCase;
import wt.services.LightweightServiceHelper;

class FTHealerTest extends DatabaseTestCase
{
    private Object report() throws Exception
    {
        // No arguments; findProblemFamilies only reports.
        return LightweightServiceHelper.invoke("findProblemFamilies", "wt.epm.upgrade.FTHealer$Server", new Class[0], new String[0]);
    }

    private Object heal() throws Exception
    {
        // Passes "-heal" as the single String argument of the FTHealer method.
        return LightweightServiceHelper.invoke("FTHealer", "wt.epm.upgrade.FTHealer$Server", new Class[] { String.class }, new String[] { "-heal" });
    }

    private static String doc(long id, long master, String version, long branch, int latest, long from, String state)
    {
        // Splits a version such as "A.1" with charAt(0) and charAt(2), so each part must be one
        // character; "B.12" would store iteration '1'. The values are the id, master, version,
        // iteration, branch, the latest flag, and the id it was made from (0 for none). Then come
        // the checkout state and two zeros in the columns the other tests fill with a cabinet and
        // a folder id.
        return "INSERT INTO EPMDocument VALUES ('wt.epm.EPMDocument', " + id + ", " + master + ", '" + version.charAt(0) + "', '"
                + version.charAt(2) + "', " + branch + ", " + latest + ", " + from + ", '" + state + "', 0, 0)";
    }

    /**
     * Generic G (A.1, B.1 made from A.1, B.2) and instance I: I A.1 is contained in G A.1, I B.1 (made from
     * I A.1, in the given state) is contained in W A.1, an iteration of another master.
     */
    private void family(String state) throws Exception
    {
        // EPMVariantLink rows are (id, instance iteration, generic master); EPMContainedIn rows
        // are (id, ida3a5, ida3b5, superceded). Link 42 ties I B.1 (22) to W A.1 (31), which is
        // the fault the tests look for.
        sql("INSERT INTO EPMDocumentMaster VALUES (1, 'g.prt', 'G', 'PROE', 'EPM')",
            "INSERT INTO EPMDocumentMaster VALUES (2, 'i.prt', 'I', 'PROE', 'EPM')",
            "INSERT INTO EPMDocumentMaster VALUES (3, 'w.prt', 'W', 'PROE', 'EPM')",
            doc(11, 1, "A.1", 101, 1, 0, "c/i"), doc(12, 1, "B.1", 102, 0, 11, "c/i"), doc(13, 1, "B.2", 102, 1, 12, "c/i"),
            doc(21, 2, "A.1", 201, 1, 0, "c/i"), doc(22, 2, "B.1", 202, 1, 21, state), doc(31, 3, "A.1", 301, 1, 0, "c/i"),
            "INSERT INTO EPMVariantLink VALUES (1, 21, 1)", "INSERT INTO EPMVariantLink VALUES (2, 22, 1)",
            "INSERT INTO EPMContainedIn VALUES (41, 21, 11, 0)", "INSERT INTO EPMContainedIn VALUES (42, 22, 31, 0)");
    }

    @Test
    void reportFindsInstanceContainedInAnotherMaster() throws Exception
    {
        family("c/i");
        // FALSE because link 42 leads from the instance to w.prt rather than g.prt.
        assertEquals(Boolean.FALSE, report());
        String log = log("EPMFamilyTable.log");
        assertTrue(log.contains("  Instance i.prt B.1 is part of family table g.prt\n  but has contained in links pointing to w.prt\n"));

        // Id 12 is G B.1, the generic iteration with the instance's version, so the family becomes
        // consistent.
        sql("UPDATE EPMContainedIn SET ida3b5 = 12 WHERE ida2a2 = 42");
        assertEquals(Boolean.TRUE, report());
        assertTrue(log("EPMFamilyTable.log").contains("No conflicts found"));
    }

    @Test
    void healMovesAndCopiesTheLinksToTheGeneric() throws Exception
    {
        family("c/i");
        sql(doc(14, 1, "C.1", 103, 1, 13, "c/i"));// a later version of the generic: getIterations follows it
        assertEquals(Boolean.TRUE, heal());
        // Link 42 now points at 12 (G B.1), whose version and iteration both match I B.1.
        assertEquals(12, count("SELECT ida3b5 FROM EPMContainedIn WHERE ida2a2 = 42"));
        // The copy points I B.1 at 13 (G B.2), the latest iteration on the generic's B branch, and
        // is not superseded.
        assertEquals(1, count("SELECT COUNT(*) FROM EPMContainedIn WHERE ida3a5 = 22 AND ida3b5 = 13 AND superceded = 0"));
        String log = log("FTHealer.log");
        assertTrue(log.contains("Contained in link id 42 moved to point to generic with id GB.1\n"));
        // Both log lines are matched exactly, spacing included.
        assertTrue(log.contains("Contained in link on instance IB.1copied to generic GB.2\n"));
        assertEquals(Boolean.TRUE, report());
    }

    @Test
    void healLeavesTheLinksOfAnInstanceWithNoGenericMatch() throws Exception
    {
        // The generic has only A.1, so I B.1 has no generic iteration of version B to move to.
        // Both instance links point at W A.1.
        sql("INSERT INTO EPMDocumentMaster VALUES (1, 'g.prt', 'G', 'PROE', 'EPM')",
            "INSERT INTO EPMDocumentMaster VALUES (2, 'i.prt', 'I', 'PROE', 'EPM')",
            "INSERT INTO EPMDocumentMaster VALUES (3, 'w.prt', 'W', 'PROE', 'EPM')",
            doc(11, 1, "A.1", 101, 1, 0, "c/i"), doc(21, 2, "A.1", 201, 1, 0, "c/i"), doc(22, 2, "B.1", 202, 1, 21, "c/i"),
            doc(31, 3, "A.1", 301, 1, 0, "c/i"), "INSERT INTO EPMVariantLink VALUES (1, 21, 1)", "INSERT INTO EPMVariantLink VALUES (2, 22, 1)",
            "INSERT INTO EPMContainedIn VALUES (41, 21, 31, 0)", "INSERT INTO EPMContainedIn VALUES (42, 22, 31, 0)");
        assertEquals(Boolean.TRUE, heal());
        String log = log("FTHealer.log");
        // The heal still returns TRUE, logging a warning and leaving link 42 as it was.
        assertTrue(log.contains("Warning: No iteration found on branch 0 of generic with database id 1\n"));
        assertTrue(log.contains("Contained in link id 42 was not moved!!!\n"));
        // Both links still point at W A.1 (31).
        assertEquals(2, count("SELECT COUNT(*) FROM EPMContainedIn WHERE ida3b5 = 31"));
    }

    @Test
    void healRollsBackAtACheckedOutInstance() throws Exception
    {
        family("c/i");
        // Instance J's B.1 is in state "wrk", and its link 44 also points at W A.1.
        sql("INSERT INTO EPMDocumentMaster VALUES (4, 'j.prt', 'J', 'PROE', 'EPM')",
            doc(51, 4, "A.1", 501, 1, 0, "c/i"), doc(52, 4, "B.1", 502, 1, 51, "wrk"),
            "INSERT INTO EPMVariantLink VALUES (3, 51, 1)", "INSERT INTO EPMVariantLink VALUES (4, 52, 1)",
            "INSERT INTO EPMContainedIn VALUES (43, 51, 11, 0)", "INSERT INTO EPMContainedIn VALUES (44, 52, 31, 0)");
        assertEquals(Boolean.FALSE, heal());
        String log = log("FTHealer.log");
        // Link 42 was already handled before the heal reached J, so the rollback must undo it.
        assertTrue(log.contains("Contained in link id 42 moved"));
        assertTrue(log.contains("Checked out instance found."));
        assertTrue(log.endsWith("Transaction rolled back\n"));
        // Four links remain (41 to 44), with no copy added, and link 42 is back on 31.
        assertEquals(4, count("SELECT COUNT(*) FROM EPMContainedIn"));
        assertEquals(31, count("SELECT ida3b5 FROM EPMContainedIn WHERE ida2a2 = 42"));
    }
}
