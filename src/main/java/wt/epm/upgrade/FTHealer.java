/*
 * Reports, and with the "-heal" option repairs, family table data where an instance document's
 * contained-in links point to a document of a different master than the generic master named by
 * that instance's variant link. The client entry point forwards to static methods of the nested
 * Server class through a lightweight remote call. Those methods run raw SQL on the method
 * context's JDBC connection and write a report to a log file in the configured logs directory. The
 * report pass only counts and describes mismatches. The healing pass walks sorted mismatch rows,
 * keeps per-generic and per-master state from row to row, and moves, copies, deletes or flags
 * links inside one transaction that commits only after the last row.
 */
package wt.epm.upgrade;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import wt.epm.EPMDocument;
import wt.epm.structure.EPMContainedIn;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.pom.Transaction;
import wt.pom.WTConnection;
import wt.services.LightweightServiceHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.vc.IterationIdentifier;
import wt.vc.OneOffVersioned;
import wt.vc.VersionControlHelper;
import wt.vc.VersionIdentifier;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip.Workable;

/**
 * Client side only: it holds no state, and all database work happens in the nested Server class.
 */
public class FTHealer
{
    /**
     * Chooses the mode by argument count: no arguments runs the report, exactly "-heal" runs the
     * repair, and anything else prints usage. Whenever invoke returns, the process exits with
     * status 0 whatever the Boolean result, so callers learn the outcome only from the printed
     * message and the logs.
     */
    public static void main(String[] argv)throws WTException
    {
        Boolean success;

        if (argv.length == 0)
        {
            // The empty Class array selects the parameterless findProblemFamilies, and argv is
            // empty on this branch. The cast requires the remote method to return a Boolean, which
            // both server entry points do.
            success = ((Boolean)LightweightServiceHelper.invoke("findProblemFamilies","wt.epm.upgrade.FTHealer$Server",new Class[0],argv)).booleanValue();
            if (success)
            {
                System.out.println("No corrupt family tables founds.  Please check details in the EPMFamilyTable log in the logs directory");
            }
            else
            {
                System.out.println("There are problem family tables!  Please check the EPMFamilyTable log in the logs directory. Please run FTHealer -heal to correct the problems.");
            }
        }
        else if (argv.length == 1 && argv[0].equals("-heal"))
        {
            // "FTHealer" here names the static one-argument method of Server, not a constructor.
            // The String.class signature matches it, and argv supplies "-heal" as that single
            // String argument.
            success = ((Boolean)LightweightServiceHelper.invoke("FTHealer","wt.epm.upgrade.FTHealer$Server",new Class[]{String.class},argv)).booleanValue();
            if (success)
            {
                System.out.println("Problems with family tables corrected.  Please check details in the FTHealer log in the logs directory");
            } else
            {
                System.out.println("An error was encountered!  Please check the FTHealer log in the logs directory. ");
            }
        }
        else
        {
            printUsage();
        }
        System.exit(0);
    }


    /**
     * Output only; it is reached for any argument list other than none or exactly "-heal".
     */
    private static void printUsage()
    {
        System.out.println("\n   USAGE: FTHealer <-heal>");
        System.out.println("      A report will be printed when no arguments are given");
        System.out.println("      The data will be corrected when -heal is used");
    }


    /**
     * Runs in the method server because it implements RemoteAccess. Each public entry point
     * creates its own log writer and prepared statements and passes them to the private helpers,
     * so the helpers depend on the parameter positions of the SQL bound in those entry points.
     */
    public static class Server implements RemoteAccess{

        /**
         * Returns TRUE only when the scan ends with no counted mismatch. It returns FALSE on any
         * counted mismatch, on a connection failure, on an SQL error or on an IO error. FileWriter
         * opens without append, so each run replaces the previous EPMFamilyTable.log.
         */
        public static Boolean findProblemFamilies()
        {
            try
            {
                File logs = new File(WTProperties.getLocalProperties().getProperty("wt.logs.dir"));
                File logfile = new File(logs,"EPMFamilyTable.log");
                FileWriter out = new FileWriter(logfile);

                Connection con = null;
                try
                {
                    // Unwraps the platform connection to a plain JDBC Connection so the raw SQL
                    // below runs on the current method context's connection. If this fails, one
                    // line goes to the log and FALSE is returned before any query runs.
                    con = ((WTConnection)MethodContext.getContext().getConnection()).getConnection();
                }
                catch(Exception e)
                {
                    out.write("Exception in getting connection");
                    return Boolean.FALSE;
                }

                // Pairs each variant link (a0) from an instance iteration (a6) to a generic master
                // (a3) with the contained-in links (a1) of that same iteration. It keeps only
                // pairs whose target document (a2) belongs to another master (a4), filtered on
                // fixed authoring and owner application values. Columns 1-4 describe the instance,
                // 5 and 6 name the variant-link generic and the master the link actually reaches,
                // and 7 and 8 are those two master ids.
                String sql = "select distinct a5.cadname, a6.versionida2versioninfo, a6.iterationida2iterationinfo, a6.statecheckoutinfo, a3.cadname, a4.cadname, a3.ida2a2, a4.ida2a2 from epmvariantlink a0, epmcontainedin a1, epmdocument a2, epmdocumentmaster a3, epmdocumentmaster a4, epmdocumentmaster a5, epmdocument a6 where a0.ida3a5 = a1.ida3a5 and a0.ida3b5 = a3.ida2a2 and a1.ida3b5 = a2.ida2a2 and a2.ida3masterreference <> a3.ida2a2 and a2.ida3masterreference = a4.ida2a2 and a1.ida3a5 = a6.ida2a2 and a6.ida3masterreference = a5.ida2a2 AND a3.authoringApplication = 'PROE' AND a3.ownerapplication <> 'PROINTRALINKGATEWAY' ORDER BY a3.cadname, a5.cadname, a6.versionida2versioninfo, a6.iterationida2iterationinfo ";
                String topNameSql = "SELECT CadName from EPMDocumentMaster WHERE ida2a2 = ? ";

                try
                {
                    PreparedStatement pp = con.prepareStatement(sql);
                    // findTopGeneric reuses this one statement and rebinds its single parameter at
                    // each step up the chain.
                    PreparedStatement nestedPrep = prepareNestedFamily(con);
                    PreparedStatement topNamePrep = con.prepareStatement(topNameSql);

                    ResultSet r = pp.executeQuery();
                    int count = 0;///the count of errors found
                    while(r.next())
                    {
                        // Despite the names, column 7 is the generic master named by the variant
                        // link, and column 8 is the master the contained-in link currently
                        // reaches.
                        long wrongGeneric = r.getLong(7);
                        long correctGeneric = r.getLong(8);
                        // Example: if variant generic G1 is itself an instance of G0 and G0 has no
                        // variant link above it, findTopGeneric(G1) returns G0. If the
                        // contained-in link reaches G0, the row is a valid nested table and is
                        // skipped without counting.
                        long therealTop = findTopGeneric(wrongGeneric,nestedPrep);
                        if(therealTop == correctGeneric)
                        {
                            //there is a mis-match, but there is a correct nested table, so don't count it
                            continue;
                        }
                        else if(therealTop != 0)
                        {
                            // A nonzero top that differs from the reached master means a nested
                            // family whose links are still wrong. It is logged and counted, and
                            // the healing pass skips every generic that has a top.
                            out.write("Problem found with nested family table.  PLEASE NOTE: This problem will not be fixed by the healing script!!\n");
                            topNamePrep.setLong(1,therealTop);
                            // If no master row has this id, the name line is omitted but the
                            // problem is still counted below.
                            ResultSet topName = topNamePrep.executeQuery();
                            if(topName.next())
                            {
                                out.write("Nested family table has top generic with name "+topName.getString(1)+"\n");
                            }
                        }
                        // Both plain mismatches and mismatched nested tables reach this increment,
                        // so either kind makes the method return FALSE.
                        count++;
                        String name = r.getString(1);
                        String version = r.getString(2);
                        String iteration = r.getString(3);
                        String state = r.getString(4);
                        String gName = r.getString(5);
                        String iName = r.getString(6);
                        out.write("\nInstance associated to incorrect generic found :\n");
                        out.write("  Instance "+name+" "+version+"."+iteration+" is part of family table "+gName+"\n");
                        out.write("  but has contained in links pointing to "+iName+"\n");
                        // "wrk" in the checkout-state column marks a checked-out iteration. The
                        // healing pass aborts on such rows, so they are flagged here for the
                        // operator to undo first.
                        if(state.equals("wrk"))
                        {
                            out.write("  NOTE: This instance is checked out.  Please undo checkout before running the healing script!\n");
                        }
                    }

                    nestedPrep.close();
                    r.close();
                    pp.close();

                    // The summary line is written only when nothing was counted, so an empty log
                    // body after the header lines means every row was either a valid nested table
                    // or absent.
                    if(count != 0)
                    {
                        return Boolean.FALSE;
                    }
                    else
                    {
                        out.write("No conflicts found\n");
                        return Boolean.TRUE;
                    }
                }
                catch(SQLException e)
                {
                    e.printStackTrace();
                    // Follows the chain through getNextException so every chained driver error is
                    // logged, not just the first; the loop ends when the chain returns null.
                    while(e != null)
                    {
                        out.write("SQLState: "+e.getSQLState()+"\n");
                        out.write("Code:     "+e.getErrorCode()+"\n");
                        out.write("Message:  "+e.getMessage()+"\n");
                        e = e.getNextException();
                    }
                    return Boolean.FALSE;
                }
                finally
                {
                    // Runs on every exit from the inner try, including the returns, so the log is
                    // flushed and closed on both the TRUE and FALSE paths.
                    out.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return Boolean.FALSE;
            }
        }


        /**
         * Processes mismatch rows sorted by generic master, instance master, instance branch and
         * instance document id, so each generic and each instance master arrives as one contiguous
         * run. iterations holds the generic's documents for the matched branch followed by later
         * branches. batchStart and batchEnd index the run of generic iterations matched to the
         * current instance version. TRUE is returned only after commit. The other exits
         * (connection failure, checked-out row, SQL, IO or WTException) return FALSE, and every
         * exit after the transaction starts rolls it back.
         */
        public static Boolean FTHealer(String option)
        {
            try
            {
                File logs = new File(WTProperties.getLocalProperties().getProperty("wt.logs.dir"));
                File logfile = new File(logs,"FTHealer.log");
                FileWriter out = new FileWriter(logfile);
                Transaction transaction = null;

                Connection con = null;
                try
                {
                    con = ((WTConnection)MethodContext.getContext().getConnection()).getConnection();
                }
                catch(Exception e)
                {
                    out.write("Exception in getting connection\n");
                    return Boolean.FALSE;
                }

                // Column 1 is the mismatched contained-in link, 2 the instance document, 3 the
                // variant-link generic master, and 4 the document the link currently reaches.
                // Columns 5 to 9 are the instance's master, branch id, idA3C2iterationInfo,
                // checkout state and version. Unlike the report query, this one keeps one row per
                // link, so an instance document with several mismatched links yields consecutive
                // rows.
                String sql = "SELECT a1.ida2a2, a0.ida3a5, a0.ida3b5, a1.ida3b5, a4.ida3masterreference, a4.branchiditerationinfo, a4.ida3c2iterationinfo, a4.statecheckoutinfo, a4.versionida2versioninfo FROM epmvariantlink a0, epmcontainedin a1, epmdocument a2, epmdocumentmaster a3, epmdocument a4 WHERE a0.ida3a5 = a1.ida3a5 AND a0.ida3b5 = a3.ida2a2 AND a1.ida3b5 = a2.ida2a2 AND a2.ida3masterreference <> a3.ida2a2 AND a0.ida3a5 = a4.ida2a2 AND a3.authoringapplication = 'PROE' AND a3.ownerapplication <> 'PROINTRALINKGATEWAY' ORDER BY a3.ida2a2, a4.ida3masterreference, a4.branchiditerationinfo, a4.ida2a2";
                String topNameSql = "SELECT CadName from EPMDocumentMaster WHERE ida2a2 = ? ";
                // Repoints one link's generic end and clears its superceded flag in the same
                // statement.
                String updateSql = "UPDATE EPMContainedIn SET ida3b5 = ?, superceded = 0 WHERE ida2a2 = ?";
                String ftSql = "SELECT idA3C2iterationInfo FROM EPMDocument WHERE ida2a2 = ?";
                // Returns the documents whose idA3C2iterationInfo column holds the given document
                // id, together with each one's branch. Both the main loop and getIterations use it
                // to step from one generic document to the next.
                String ftContainedSql = "SELECT ida2a2, branchiditerationinfo FROM EPMDocument WHERE idA3C2iterationInfo = ? ";
                ///get the id of the entire batch
                String idSql = "SELECT ida2a2 FROM EPMDocument WHERE ida3masterreference = ? AND branchiditerationinfo = ? ORDER BY ida2a2";
                // Lists the contained-in links from a given document that reach a generic document
                // flagged as latest iteration.
                String selectSql = "SELECT a0.ida3b5, a1.versionida2versioninfo, a1.iterationida2iterationinfo FROM EPMContainedIn a0, EPMDocument a1 WHERE a0.ida3a5 = ? AND a0.ida3b5 = a1.ida2a2 AND a1.latestiterationinfo = 1 ";
                // Finds the content stream whose application data file name equals the master's
                // CAD name. The FvItem form below is the fallback getStreamId uses when this finds
                // nothing.
                String contentQuerySql = "SELECT a5.streamid FROM EPMDocumentMaster a1, EPMDocument a2, ApplicationData a3, "+
                "HolderToContent a4, StreamData a5 WHERE a2.ida2a2 = ? AND a4.ida3a5 = a2.ida2a2 AND a2.ida3MasterReference = a1.ida2a2 "+
                "AND a4.ida3b5 = a3.ida2a2 AND a3.fileName = a1.cadname AND a3.ida3a5 = a5.ida2a2 ";
                String fvContentQuerySql = "SELECT a5.streamid FROM EPMDocumentMaster a1, EPMDocument a2, ApplicationData a3, HolderToContent a4, FvItem a5 WHERE a2.ida2a2 = ? AND a4.ida3a5 = a2.ida2a2 AND a2.ida3MasterReference = a1.ida2a2 AND a4.ida3b5 = a3.ida2a2 AND a3.fileName = a1.cadname AND a3.ida3a5 = a5.ida2a2 ";
                String deleteSql = "DELETE FROM EPMContainedIn WHERE ida2a2 = ?";
                String supersedeSql = "UPDATE EPMContainedIn SET superceded = 1 WHERE ida2a2 = ?";
                String unsupersedeSql = "UPDATE EPMContainedIn SET superceded = 0 WHERE ida2a2 = ?";
                // Identifies a link by its two ends: the instance document (ida3a5) and the
                // generic document (ida3b5).
                String linkByEndsSql = "SELECT ida2a2 FROM EPMContainedIn WHERE ida3a5 = ? AND ida3b5 = ?";
                String latestCheckSql = "SELECT latestIterationInfo FROM EPMDocument WHERE ida2a2 = ?";

                try
                {
                    // The transaction starts before any statement is prepared. transaction is set
                    // back to null only after commit, so the finally block rolls back on every
                    // other exit.
                    transaction = new Transaction();
                    transaction.start();

                    PreparedStatement pp = con.prepareStatement(sql);
                    PreparedStatement nestedPrep = prepareNestedFamily(con);
                    PreparedStatement topNamePrep = con.prepareStatement(topNameSql);
                    PreparedStatement upd = con.prepareStatement(updateSql);
                    PreparedStatement ftContainer = con.prepareStatement(ftSql);
                    PreparedStatement ftIdByContained = con.prepareStatement(ftContainedSql);
                    PreparedStatement idByIteration = con.prepareStatement(idSql);
                    PreparedStatement select = con.prepareStatement(selectSql);
                    PreparedStatement contentQueryPrep = con.prepareStatement(contentQuerySql);
                    PreparedStatement fvContentQueryPrep = con.prepareStatement(fvContentQuerySql);
                    PreparedStatement del = con.prepareStatement(deleteSql);
                    PreparedStatement setSuperceded = con.prepareStatement(supersedeSql);
                    PreparedStatement setUnsuperceded = con.prepareStatement(unsupersedeSql);
                    PreparedStatement linkByEnds = con.prepareStatement(linkByEndsSql);
                    PreparedStatement latest = con.prepareStatement(latestCheckSql);

                    // Cross-row state. previousIteration and previousBranch hold the last row's
                    // instance document and branch. latestFlag starts at 1, so the first group
                    // change triggers no warning.
                    long previousMasterId = 0;
                    long previousIteration = 0;
                    long previousBranch = 0;
                    long previousGeneric = 0;
                    int batchStart = 0;
                    ArrayList iterations = null;///generic iterations the contained in links are moved to
                    int batchEnd = 0;
                    int latestFlag = 1;

                    ResultSet r = pp.executeQuery();
                    while(r.next())
                    {
                        long containedIn = r.getLong(1);
                        long instance = r.getLong(2);//possibly more than one version
                        long generic = r.getLong(3);
                        long correctGeneric = r.getLong(4);
                        long iMasterId = r.getLong(5);///the id of the instance master
                        long iterationOfInstance = r.getLong(6);
                        // Bound as the ida3a5 end of contained-in links in the select statement
                        // below.
                        long variantIted = r.getLong(7);
                        String state = r.getString(8);
                        String iVersion = r.getString(9);
                        long ftId = 0;
                        long ftBranchId = 0;

                        ///ignore any nested family table relationships
                        if(findTopGeneric(generic,nestedPrep) != 0)
                        {
                            // Any variant link above the variant generic's documents makes it
                            // nested. The report pass describes these cases, and this pass leaves
                            // their links unchanged.
                            out.write("Ignoring nested generic\n");
                            continue;
                        }

                        // One checked-out row aborts the whole run. Returning here passes through
                        // the finally block, which rolls back changes already made for earlier
                        // rows, so data is either healed completely or left as it was.
                        if(state.equals("wrk"))
                        {
                            out.write("Checked out instance found.  Please undo checkout all mismatched family tables.\n");
                            out.write("For the complete list, please run the command again with no arguments.\n");
                            return Boolean.FALSE;
                        }

                        // On a new generic, the previous group's leftover generic iterations are
                        // handled first, then a header is logged. iterations is then cleared so
                        // the list is rebuilt for this generic.
                        if(previousGeneric != generic)
                        {
                            // latestFlag is 0 when the previous row's instance document was not
                            // flagged as latest. This block only logs and reads the successor
                            // rows; it writes nothing.
                            if(latestFlag == 0)
                            {
                                out.write("Links were removed from an iteration and must be added.  CASE UNEXPECTED, NOT CORRECTED!!\n");
                                ftIdByContained.setLong(1,previousIteration);
                                ResultSet lr = ftIdByContained.executeQuery();
                                while(lr.next())
                                {
                                    lr.getLong(1);
                                }
                                lr.close();
                            }

                            // Uses batchEnd as the last generic index matched and
                            // previousIteration as the instance document. It extends that
                            // document's link over the generic iterations after batchEnd.
                            if(iterations != null && iterations.size() > 0)
                            {
                                processExtraGenericVersion(out,batchEnd,iterations,batchStart,previousIteration,linkByEnds,setSuperceded,setUnsuperceded);
                            }

                            topNamePrep.setLong(1,generic);
                            ResultSet nr = topNamePrep.executeQuery();
                            while(nr.next())
                            {
                                out.write("\nFixing family table "+nr.getString(1)+"\n");
                            }
                            nr.close();
                            // iterations is cleared only on a generic change, not on a master
                            // change, so several instance masters of the same generic reuse one
                            // list.
                            if(iterations != null)
                            {
                                iterations.clear();
                            }
                            previousGeneric = generic;
                        }

                        // On the first row of a new instance master, the previous master's
                        // leftovers are handled as above. The link is then moved to a generic
                        // iteration derived from the variant document's current links, and copies
                        // are added on the rest of that first branch batch.
                        if(previousMasterId != iMasterId)
                        {
                            if(latestFlag == 0)
                            {
                                out.write("Links were removed from an iteration and must be added -- CASE NOT EXPECTED, NOT CORRECTED!!\n");
                                ftIdByContained.setLong(1,previousIteration);
                                ResultSet lr = ftIdByContained.executeQuery();
                                while(lr.next())
                                {
                                    lr.getLong(1);
                                }
                                lr.close();
                            }

                            if(iterations != null && iterations.size() > 0)
                            {
                                processExtraGenericVersion(out,batchEnd,iterations,batchStart,previousIteration,linkByEnds,setSuperceded,setUnsuperceded);
                            }

                            topNamePrep.setLong(1,iMasterId);
                            ResultSet nr = topNamePrep.executeQuery();
                            while(nr.next())
                            {
                                out.write("\nStarting to fix instance "+nr.getString(1)+"\n");
                            }
                            nr.close();
                            previousMasterId = iMasterId;

                            //move the link to the generic iteration the variant iteration belongs to
                            select.setLong(1,variantIted);
                            // For each latest generic document the variant document links to, the
                            // successor lookup gives the target ftId and its branch. If several
                            // rows match, the last one wins. If none do, ftId and ftBranchId stay
                            // 0 and no move happens.
                            ResultSet forr = select.executeQuery();
                            while(forr.next())
                            {
                                ftIdByContained.setLong(1,forr.getLong(1));
                                ResultSet fr = ftIdByContained.executeQuery();
                                if(fr.next())
                                {
                                    ftId = fr.getLong(1);
                                    ftBranchId = fr.getLong(2);
                                    moveContains(out,upd,containedIn,ftId);
                                }
                                fr.close();
                            }
                            forr.close();

                            // The list starts at branch ftBranchId, sorted by document id, and
                            // continues through later branches, so its first batch begins where
                            // the link was moved.
                            if(iterations == null || iterations.isEmpty())
                            {
                                iterations = getIterations(idByIteration,ftIdByContained,generic,ftBranchId,out,contentQueryPrep,fvContentQueryPrep);
                            }
                            // Both indexes are reset for the new master. If the whole list is a
                            // single branch, the loop below never sets batchEnd and it stays 0.
                            batchStart = 0;
                            batchEnd = 0;
                            long thisBatch = 0;

                            //copy the link to the remaining iterations of the first batch
                            for(int i = 0; i < iterations.size(); i++)
                            {
                                EPMDocument container = (EPMDocument)iterations.get(i);
                                long containerId = container.getPersistInfo().getObjectIdentifier().getId();
                                long bi = container.getIterationInfo().getBranchId();
                                // Element 0 fixes the batch's branch, and the loop stops at the
                                // first element of another branch, recording the last index of the
                                // batch. Example: branches [B1,B1,B2] copy to indexes 0 and 1
                                // (except ftId) and break at i=2 with batchEnd=1.
                                if(i == 0)
                                {
                                    thisBatch = bi;
                                }
                                else if(thisBatch != bi)
                                {
                                    batchEnd = i-1;
                                    break;
                                }

                                // ftId already received the moved link, so it is skipped to avoid
                                // a second link for the same pair.
                                if(containerId != ftId)
                                {
                                    copyContains(out,containedIn,container,containerId,setUnsuperceded);
                                }
                            }
                        }
                        else if(iterations.isEmpty())//no iteration of the generic was found for this instance
                        {
                            // Reached on later rows of a master whose first row built an empty
                            // list; their links are left where they were.
                            out.write("Contained in link id "+containedIn+" was not moved!!!\n");
                        }
                        else if(instance != previousIteration)
                        {
                            // Same instance branch as the previous row means the next iteration of
                            // the same instance version. The link moves to the batch's first
                            // generic iteration and is copied to the rest of that branch. Example:
                            // batchStart=2 with branches B2,B2,B3 at indexes 2-4 moves to 2,
                            // copies to 3, and sets batchEnd=3.
                            if(previousBranch == iterationOfInstance)
                            {
                                int thisIteration = batchStart;
                                EPMDocument child = (EPMDocument)iterations.get(thisIteration);
                                moveContains(out,upd,containedIn,child.getPersistInfo().getObjectIdentifier().getId());
                                long branch = child.getIterationInfo().getBranchId();
                                batchEnd = thisIteration;
                                for(int cl = thisIteration+1; cl < iterations.size(); cl++)
                                {
                                    child = (EPMDocument)iterations.get(cl);
                                    if(branch != child.getIterationInfo().getBranchId())
                                    {
                                        break;
                                    }
                                    copyContains(out,containedIn,child,child.getPersistInfo().getObjectIdentifier().getId(),setUnsuperceded);
                                    batchEnd = cl;
                                }
                            }
                            else//new version of the instance - so look at next generic version in sequence
                            {
                                // A new instance branch advances to the next generic branch.
                                // Example: branches [B1,B1,B2,B2] with batchStart=0 check index 1
                                // (same) and then index 2 (different), so batchStart=2. The link
                                // moves to 2, a copy goes to 3, and batchEnd=3.
                                out.write("Correcting next version of instance\n");
                                int nextInt = batchStart;
                                EPMDocument child = (EPMDocument)iterations.get(nextInt);
                                long branch = child.getIterationInfo().getBranchId();
                                boolean moveNext = false;

                                //try to find a match starting at next batch
                                while(moveNext == false)
                                {
                                    nextInt++;
                                    // When the list runs out, batchStart and child are left on the
                                    // last element, which the no-match branch below uses as the
                                    // target.
                                    if(nextInt >= iterations.size())
                                    {
                                        break;
                                    }
                                    child = (EPMDocument)iterations.get(nextInt);
                                    batchStart = nextInt;
                                    if(branch != child.getIterationInfo().getBranchId())
                                    {
                                        moveNext = true;
                                        batchStart = nextInt;
                                    }
                                }

                                if(moveNext)
                                {
                                    out.write("  Next version of generic was also found\n");
                                    branch = child.getIterationInfo().getBranchId();
                                    moveContains(out,upd,containedIn,child.getPersistInfo().getObjectIdentifier().getId());
                                    batchEnd = nextInt;
                                    for(int qq = nextInt+1; qq < iterations.size();qq++)
                                    {
                                        EPMDocument next = (EPMDocument)iterations.get(qq);
                                        if(branch != next.getIterationInfo().getBranchId())
                                        {
                                            break;
                                        }
                                        copyContains(out,containedIn,next,next.getPersistInfo().getObjectIdentifier().getId(),setUnsuperceded);
                                        batchEnd = qq;
                                    }
                                }
                                else
                                {
                                    //case next generic not found valid
                                    long id = child.getPersistInfo().getObjectIdentifier().getId();
                                    // With no later generic branch, the link goes onto the last
                                    // generic iteration. The previous instance document's link to
                                    // that same generic document is flagged superceded, so only
                                    // the newer version's link stays current.
                                    moveContains(out,upd,containedIn,id);
                                    linkByEnds.setLong(1,previousIteration);
                                    linkByEnds.setLong(2,id);
                                    ResultSet fr = linkByEnds.executeQuery();
                                    if(fr.next())
                                    {
                                        long supersededLink = fr.getLong(1);
                                        setSuperceded.setLong(1,supersededLink);
                                        if(setSuperceded.executeUpdate() > 0)
                                        {
                                            out.write("Instance was revised more times than the generic.\n");
                                            out.write("Contained in link "+supersededLink+" marked as superceded\n");
                                        }
                                        else
                                        {
                                            out.write("SUPERCEDE did not happen for contained in link "+supersededLink+"\n");
                                        }
                                    }
                                    fr.close();
                                }
                            }
                        }
                        else
                        {
                            // The row repeats the previous instance document, which the sort
                            // places on consecutive rows. That document's links were already
                            // handled, so this extra mismatched link is deleted.
                            del.setLong(1,containedIn);
                            if(del.executeUpdate() > 0)
                            {
                                out.write("Contained in link with id "+containedIn+" deleted.  It was copied forward in a previous step.\n");
                            }
                            else
                            {
                                out.write("Contained in link id "+containedIn+" was not deleted\n");
                            }
                        }

                        // These are recorded for comparison with the next row. If the
                        // latest-iteration lookup finds no row, latestFlag keeps its previous
                        // value.
                        previousIteration = instance;
                        previousBranch = iterationOfInstance;
                        latest.setLong(1,instance);
                        ResultSet dr = latest.executeQuery();
                        if(dr.next())
                        {
                            latestFlag = dr.getInt(1);
                        }
                        dr.close();
                    }

                    r.close();
                    pp.close();
                    nestedPrep.close();
                    topNamePrep.close();
                    upd.close();
                    ftContainer.close();
                    ftIdByContained.close();
                    idByIteration.close();
                    select.close();
                    contentQueryPrep.close();
                    fvContentQueryPrep.close();
                    del.close();
                    setSuperceded.close();
                    setUnsuperceded.close();
                    linkByEnds.close();
                    latest.close();

                    // Commit happens only after every row and every statement close. Nulling
                    // transaction stops the finally block from rolling it back.
                    transaction.commit();
                    transaction = null;
                    return Boolean.TRUE;
                }
                catch(SQLException e)
                {
                    e.printStackTrace();
                    while(e != null)
                    {
                        out.write("SQLState: "+e.getSQLState()+"\n");
                        out.write("Code:     "+e.getErrorCode()+"\n");
                        out.write("Message:  "+e.getMessage()+"\n");
                        e = e.getNextException();
                    }
                    return Boolean.FALSE;
                }
                catch (WTException wte)
                {
                    wte.printStackTrace();
                    out.write(wte.getMessage()+"\n");
                    out.write("Please check the method server log for more details\n");
                }
                finally
                {
                    if(transaction != null)
                    {
                        transaction.rollback();
                        out.write("Transaction rolled back\n");
                    }
                    out.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return Boolean.FALSE;
            }

            // Reached only after the WTException path, because every other path inside the try
            // returns earlier.
            return Boolean.FALSE;
        }


        /**
         * When matchingBatch is before the last list element, the link from currentIteration to
         * the generic document at matchingBatch is copied to each later element in turn. Each copy
         * is made from the link found at the previous step. previousBi is fixed to the matched
         * element's branch, so each source link is flagged superceded when the next element lies
         * in another branch, and cleared otherwise.
         */
        public static void processExtraGenericVersion(FileWriter out,
                                                      int matchingBatch,
                                                      ArrayList iterations,
                                                      int instanceBatch,long currentIteration,
                                                      PreparedStatement linkByEnds,
                                                      PreparedStatement setSuperceded,
                                                      PreparedStatement setUnsuperceded)
                                                      throws IOException, SQLException, WTException
        {
            // If matchingBatch is already the last index, or beyond it, the method does nothing.
            if(matchingBatch < iterations.size()-1)
            {
                out.write("There are more versions of the generic than the instance\n");
                EPMDocument container = (EPMDocument)iterations.get(matchingBatch);
                long containerId = container.getPersistInfo().getObjectIdentifier().getId();
                long previousBi = container.getIterationInfo().getBranchId();

                //get the link on the last matched iteration and copy it forward
                linkByEnds.setLong(1,currentIteration);
                linkByEnds.setLong(2,containerId);
                ResultSet gr = linkByEnds.executeQuery();
                long firstId = 0;
                // If no link joins these ends, firstId stays 0 and the copies below start from id
                // 0.
                if(gr.next())
                {
                    firstId = gr.getLong(1);
                }
                gr.close();

                for(int j=matchingBatch+1; j < iterations.size();j++)
                {
                    EPMDocument thisIt = (EPMDocument)iterations.get(j);
                    long thisBi = thisIt.getIterationInfo().getBranchId();
                    long thisId = thisIt.getPersistInfo().getObjectIdentifier().getId();

                    copyContains(out,firstId,thisIt,thisId,setUnsuperceded);
                    // Example: branches [B1,B1,B2,B2] with matchingBatch=1. At j=2 the source link
                    // is flagged superceded because B2≠B1, and at j=3 the next source is flagged
                    // as well, since previousBi remains B1.
                    if(previousBi != thisBi)
                    {
                        setSuperceded.setLong(1,firstId);
                        int moved = setSuperceded.executeUpdate();
                        if(moved > 0)
                        {
                            out.write("Contained in link "+firstId+" marked as superceded\n");
                        }
                        else
                        {
                            out.write("SUPERCEDE did not happen for contained in link "+firstId+"\n");
                        }
                    }
                    else
                    {
                        setUnsuperceded.setLong(1,firstId);
                        setUnsuperceded.executeUpdate();
                    }
                    ///now load the new id
                    linkByEnds.setLong(1,currentIteration);
                    linkByEnds.setLong(2,thisId);
                    gr = linkByEnds.executeQuery();
                    if(gr.next())
                    {
                        firstId = gr.getLong(1);
                    }
                    gr.close();
                }
            }
        }


        // Follows the variant links upwards and returns the topmost generic master, or 0 if there is none
        private static long findTopGeneric(long current,PreparedStatement nestedPrep)throws SQLException
        {
            ResultSet r = null;
            long top = 0;
            nestedPrep.setLong(1,current);
            r = nestedPrep.executeQuery();
            // Each pass rebinds the parameter to the master just found and reruns the query; only
            // the first row of each result is followed. Example: G2 leads to G1, and G1 has a link
            // up to G0, while G0 has none, so the result is G0. With no upward link at all the
            // result is 0.
            while(r.next())
            {
                top = r.getLong(1);
                nestedPrep.setLong(1,top);
                r = nestedPrep.executeQuery();
            }
            r.close();
            return top;
        }


        /**
         * For a given master, yields the generic-master end of every variant link from any of that
         * master's documents.
         */
        private static PreparedStatement prepareNestedFamily(Connection con)throws SQLException
        {
            String nestedSql = "select a2.ida3b5 from epmdocument a1, epmvariantlink a2 where a2.ida3a5 = a1.ida2a2 and a1.ida3masterreference = ? ";
            return con.prepareStatement(nestedSql);
        }


        /**
         * Tries the StreamData query first and the FvItem query second, and returns column 1 of
         * the first row found. When neither finds content, a warning is logged and 0 is returned.
         */
        private static long getStreamId(FileWriter out,
                                        PreparedStatement pqp,
                                        PreparedStatement fpqp,
                                        long id)throws WTException, SQLException, IOException
        {
            pqp.setLong(1,id);
            ResultSet r = pqp.executeQuery();
            if(!r.next())
            {
                fpqp.setLong(1,id);
                r = fpqp.executeQuery();
                if(!r.next())
                {
                    out.write("Warning: No content found on generic with database id " + id);
                    return 0;
                }
            }
            return r.getLong(1);
        }

        /**
         * Returns the JDBC update count: 0 when no link has this id, 1 when it was removed.
         */
        private static int deleteContained(PreparedStatement del,long id)throws SQLException
        {
            del.setLong(1,id);
            return del.executeUpdate();
        }

        /**
         * An update count of 0 means no link has that id. Only a successful move loads the target
         * document, to log its name and version.
         */
        private static void moveContains(FileWriter out,
                                         PreparedStatement upd,
                                         long containedIn,
                                         long documentId)
                                 throws SQLException,WTException,IOException
        {
            upd.setLong(1,documentId);
            upd.setLong(2,containedIn);
            int moved = upd.executeUpdate();
            if(moved > 0)
            {
                EPMDocument child = (EPMDocument)inflate(EPMDocument.class,documentId);
                out.write("Contained in link id "+containedIn+" moved to point to generic with id "+child.getName()+getVersion(child)+"\n");
            }
            else
            {
                out.write("Contained in link id "+containedIn+"was not moved!!!");
            }
        }


        /**
         * Loads the messedUpGeneric master's documents on branch last, in id order, and logs a
         * manual-step notice when the content stream differs between consecutive iterations. From
         * the last of them it finds successor documents and recurses into their branches,
         * appending the results. A branch with no documents yields a warning and an empty list.
         */
        private static ArrayList getIterations(PreparedStatement idByIteration,
                                               PreparedStatement ftIdByContainedIn,
                                               long messedUpGeneric,
                                               long last,
                                               FileWriter out,
                                               PreparedStatement pqp,
                                               PreparedStatement fpqp)
                                 throws SQLException, WTException, IOException
        {
            ArrayList iterations = new ArrayList();
            EPMDocument current = null;
            long firstStreamId = 0;
            long nextStreamId = 0;
            idByIteration.setLong(1,messedUpGeneric);
            idByIteration.setLong(2,last);
            ResultSet gr = idByIteration.executeQuery();
            while(gr.next())
            {
                long versionId = gr.getLong(1);
                current = (EPMDocument)inflate(EPMDocument.class,versionId);
                nextStreamId = getStreamId(out,pqp,fpqp,versionId);
                // firstStreamId starts at 0, so the first iteration never triggers the notice.
                // Example: streams 5, 5, 7 trigger it once, on the third iteration.
                if(firstStreamId != 0 && firstStreamId != nextStreamId)
                {
                    out.write("\nPLEASE NOTE:  A manual step is needed upon completion of this tool!!!\n");
                    out.write("The contents of the family table "+current.getName()+getVersion(current)+" have changed.\n");
                    out.write("In order to make sure that the links are correct, please checkout and upload the latest iteration of this version.\n\n");
                }
                firstStreamId = nextStreamId;
                iterations.add(current);
            }
            gr.close();
            if(current == null)
            {
                out.write("Warning: No iteration found on branch "+last+" of generic with database id "+messedUpGeneric+"\n");
                return iterations;
            }
            ResultSet r = null;
            ftIdByContainedIn.setLong(1,current.getPersistInfo().getObjectIdentifier().getId());
            r = ftIdByContainedIn.executeQuery();

            //read the later versions first: the recursive calls run the same statement again
            ArrayList lower = new ArrayList();
            while(r.next())
            {
                lower.add(new Long(r.getLong(2)));
            }
            r.close();

            // Each successor branch is appended depth-first after the current branch, which keeps
            // the list in the branch order the batch logic in FTHealer walks.
            for(int i = 0; i < lower.size(); i++)
            {
                long tryLower = ((Long)lower.get(i)).longValue();
                ArrayList moreIterations = getIterations(idByIteration,ftIdByContainedIn,messedUpGeneric,tryLower,out,pqp,fpqp);
                iterations.addAll(moreIterations);
            }

            return iterations;
        }


        /**
         * Loads the existing link and copies it through PersistenceServerHelper.manager.copyLink
         * with container as the containedIn role. It then clears the superceded flag on the new
         * link by its id; the containedIn parameter is reused to hold that id.
         */
        private static void copyContains(FileWriter out,
                                         long containedIn,
                                         EPMDocument container,
                                         long containerId,
                                         PreparedStatement setUnsuperceded)
                                  throws WTException, IOException, SQLException
        {
            EPMContainedIn e = (EPMContainedIn)inflate(EPMContainedIn.class,containedIn);
            EPMContainedIn link = (EPMContainedIn)PersistenceServerHelper.manager.copyLink(e,container,"containedIn",null);
            containedIn = link.getPersistInfo().getObjectIdentifier().getId();
            setUnsuperceded.setLong(1,containedIn);
            setUnsuperceded.executeUpdate();
            EPMDocument template = e.getContains();
            out.write("Contained in link on instance "+template.getName()+getVersion(template)+"copied to generic "+container.getName()+getVersion(container)+"\n");
        }


        /**
         * Builds an ObjectIdentifier from the class and database id, and loads the object through
         * ObjectReference.getObject.
         */
        private static Persistable inflate(Class reftype, long id)
                throws WTException
        {
            ObjectIdentifier oid = ObjectIdentifier.newObjectIdentifier(reftype, id);
            return ObjectReference.newObjectReference(oid).getObject();
        }


        /**
         * Same lookup as the single-id form, one load per id, in the order of the ids array.
         */
        private static List inflate(Class reftype, long[] ids)
                    throws WTException
        {
            ArrayList er = new ArrayList();
            for(int i = 0; i < ids.length; i++)
            {
                er.add(((ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(reftype, ids[i]))).getObject()));
            }
            return er;
        }


        /**
         * Formats version, then "-" and the one-off series when the object is a one-off, then "."
         * and the iteration, then "W" for a working copy and "T" for the terminal state. Example:
         * version A, iteration 3 as a working copy gives "A.3W". On a WTException the result is an
         * empty string.
         */
        static String getVersion(Versioned instance)
        {
            try
            {
                VersionIdentifier version = VersionControlHelper.getVersionIdentifier(instance);

                if (version == null)
                {
                    version = VersionIdentifier.newVersionIdentifier();
                }

                IterationIdentifier iteration = VersionControlHelper.getIterationIdentifier(instance);

                if (iteration == null)
                {
                    iteration = IterationIdentifier.newIterationIdentifier();
                }

                StringBuffer buf = new StringBuffer(version.getValue());

                if (instance instanceof OneOffVersioned && VersionControlHelper.isAOneOff((OneOffVersioned) instance))
                {
                    buf.append('-');
                    buf.append(((OneOffVersioned) instance).getOneOffVersionInfo().getIdentifier().getSeries().getValue());
                }

                buf.append('.');
                buf.append(iteration.getValue());

                if (instance instanceof Workable)
                {
                    if (WorkInProgressHelper.isWorkingCopy((Workable) instance))
                    {
                        buf.append('W');
                    }

                    if (WorkInProgressState.TERMINAL.equals(WorkInProgressHelper.getState((Workable) instance)))
                    {
                        buf.append('T');
                    }
                }

                return buf.toString();

            }
            catch (WTException wtex) { return ""; }
        }
    }//end of server class

}
