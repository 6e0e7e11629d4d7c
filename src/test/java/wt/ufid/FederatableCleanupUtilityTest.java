/*
 * Tests that cleanupFederatable deletes the Ufid rows of part usage, describe and reference links,
 * matched by class name and id, and returns how many it deleted. Ufid rows of other classes are
 * kept.
 */
package wt.ufid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wt.DatabaseTestCase;
import wt.method.RemoteMethodServer;

class FederatableCleanupUtilityTest extends DatabaseTestCase
{
    private Object cleanup() throws Exception
    {
        // One Boolean argument, FALSE, is passed as the method's only parameter.
        return RemoteMethodServer.getDefault().invoke("cleanupFederatable", FederatableCleanupUtility.class.getName(), null,
                new Class[] { Boolean.class }, new Object[] { Boolean.FALSE });
    }

    @Test
    void deletesTheUfidsOfPartLinks() throws Exception
    {
        // With empty tables, nothing is deleted and the count is 0.
        assertEquals(Integer.valueOf(0), cleanup());

        // The WTPart Ufid reuses id 1 of a usage link; only the class column separates it from u1.
        sql("INSERT INTO WTPartUsageLink VALUES (1)", "INSERT INTO WTPartUsageLink VALUES (2)",
            "INSERT INTO WTPartDescribeLink VALUES (3)", "INSERT INTO WTPartReferenceLink VALUES (4)",
            "INSERT INTO Ufid VALUES ('wt.part.WTPartUsageLink', 1, 'u1')", "INSERT INTO Ufid VALUES ('wt.part.WTPartUsageLink', 2, 'u2')",
            "INSERT INTO Ufid VALUES ('wt.part.WTPartDescribeLink', 3, 'u3')", "INSERT INTO Ufid VALUES ('wt.part.WTPartReferenceLink', 4, 'u4')",
            "INSERT INTO Ufid VALUES ('wt.part.WTPart', 1, 'u5')");
        // Four link Ufids are deleted, u1 to u4, and only u5 remains.
        assertEquals(Integer.valueOf(4), cleanup());
        assertEquals(1, count("SELECT COUNT(*) FROM Ufid"));
        assertEquals(1, count("SELECT COUNT(*) FROM Ufid WHERE ufid = 'u5'"));
    }
}
