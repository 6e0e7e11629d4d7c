/*
 * Checks, before a migration, whether CAD documents and other baselineable objects are in states
 * that block it, and writes each offending object to a log file. The client-side main hands the
 * work to the nested Server method through LightweightServiceHelper. That method runs SQL checks
 * on the method context's database connection for checked-out CAD documents, for latest iterations
 * held in personal cabinets, and for latest iterations of each Baselineable table found in
 * workspace folders. The first logResults turns the rows of each query into persisted objects, and
 * the second writes one line per object. The server method returns TRUE only when no check found
 * rows and no error occurred.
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

import wt.fc.QueryResult;
import wt.folder.CabinetBased;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.pds.AccessControllerAdapter;
import wt.pds.DatabaseInfoUtilities;
import wt.pds.InflateSpec;
import wt.pom.PersistentObjectManager;
import wt.pom.WTConnection;
import wt.services.LightweightServiceHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.IterationIdentifier;
import wt.vc.OneOffVersioned;
import wt.vc.VersionControlHelper;
import wt.vc.VersionIdentifier;
import wt.vc.Versioned;
import wt.vc.baseline.Baselineable;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
* This utility class is used to verify if there are
* EPMDocuments with invalid states in the system
*/

public class VerifyCadDocsPreMigrateR8 {

    private static final int PAGE_SIZE = 1000;


    /**
    * Executes this command as a method server call, which causes this
    * command to run with the access control privileges of the method server.
    *
    * @param args  This command takes no arguments; if any are given, the
    *              usage is printed instead.
    **/

    public static void main( String args[] ) throws WTException {
        if (args.length > 0) {
            printUsage();
        }
        else {
        // The service is named by its static method and its nested class; the empty parameter-type
        // array matches the no-argument server method, and args is always empty on this branch.
        Boolean bResult = (Boolean) LightweightServiceHelper.invoke(
            "VerifyCadDocsPreMigrateR8", "wt.epm.upgrade.VerifyCadDocsPreMigrateR8$Server",
            new Class[] { }, args);

              System.out.println("Please check details in the EPMDocCADState log in the logs directory");
        }

        // The exit status is 0 in both branches, so the outcome is reported only through the log
        // file and the messages printed.
        System.exit(0);
  }
  /**
   * Precondition: rs is already positioned on a row, because the caller's next() returned true. It
   * gathers a (class name, id) pair from every remaining row and inflates all of them with a
   * single query.
   */
  private static void logResults(FileWriter logfile, ResultSet rs)
      throws SQLException, WTPropertyVetoException, Exception
  {
    PersistentObjectManager pom = (PersistentObjectManager)MethodContext.getContext().getPom();
    ArrayList objectsToInflate = new ArrayList();
    AccessControllerAdapter acAdapter = new AccessControllerAdapter();

    // The current row is read before the loop because the caller's next() has already consumed it,
    // and without this step the first result would be lost.
    objectsToInflate.add(new Object[] {rs.getString(1), new Long(rs.getLong(2))});      // The current row
    while (rs.next() ) {
      objectsToInflate.add(new Object[] {rs.getString(1), new Long(rs.getLong(2))});    // We are getting the next row

    }
    // The pairs form an InflateSpec, and pom.query with an AccessControllerAdapter returns a
    // QueryResult, which is handed to the overload below.
    logResults(logfile, pom.query(new InflateSpec(objectsToInflate.toArray()),
    acAdapter));
  }

  private static void logResults(FileWriter logfile, QueryResult qr)
      throws IOException
  {
    Baselineable baselineable;
      while (qr.hasMoreElements()) {
      // Each element is cast to Baselineable, CabinetBased and Versioned. If a cast fails, the
      // exception reaches the server method's general catch, which returns FALSE.
      baselineable = (Baselineable) qr.nextElement();
      // Class.toString prefixes "class ", so a line reads like "class wt.epm.EPMDocument
      // /Default/Part  B.4".
      logfile.write(baselineable.getClass() + " " + ((CabinetBased)
      baselineable).getFolderPath() + "  " + getVersion((Versioned) baselineable) + "\n");
    }
  }

    /**
     * Builds version.iteration labels. For example, version B at iteration 4 gives "B.4", a
     * one-off with series 2 gives "B-2.4", and a working copy appends W, giving "B.4W". A missing
     * identifier is replaced by a newly created one, and a WTException yields an empty string.
     */
    static String getVersion(Versioned object)
    {
    try {
        VersionIdentifier vid = VersionControlHelper.getVersionIdentifier(object);
        if( vid == null ) {
        vid = VersionIdentifier.newVersionIdentifier();
        }
        IterationIdentifier iid = VersionControlHelper.getIterationIdentifier(object);
        if( iid == null ) {
        iid = IterationIdentifier.newIterationIdentifier();
        }
        StringBuffer rvalue = new StringBuffer(vid.getValue());

        if(( object instanceof OneOffVersioned )
        && VersionControlHelper.isAOneOff((OneOffVersioned) object) ) {
        rvalue.append('-');
        rvalue.append(((OneOffVersioned) object).getOneOffVersionInfo().getIdentifier().
        getSeries().getValue());
        }

        rvalue.append('.');

        rvalue.append(iid.getValue());
        if(( object instanceof Workable )
        && WorkInProgressHelper.isWorkingCopy((Workable) object) ) {
        rvalue.append('W');
        }
        return rvalue.toString();
    } catch( WTException wte ) {
        return( "" );
    }
    }

  private static void printUsage()
  {
    System.out.println("\n   USAGE: VerifyCadDocsPreMigrateR8 ");
    System.out.println("\n      This command takes no arguments");
  }

  public static class Server implements RemoteAccess
  {
    /**
    * The server-side implementation of the VerifyCadDocsPreMigrateR8 command.
    **/

    public static Boolean VerifyCadDocsPreMigrateR8() {

    // Set to false when any check finds rows. Errors do not change it, because each error path
    // returns FALSE directly.
    boolean valid = true;
    Connection conn = null;
    try{
    // The directory comes from the wt.logs.dir property. FileWriter without append mode replaces
    // the previous run's log.
    File lo_dir = new File(WTProperties.getLocalProperties()
    .getProperty("wt.logs.dir"));
    final File lo_log = new java.io.File(lo_dir, "EPMDocCADState.log");
    final FileWriter logfile = new java.io.FileWriter(lo_log);

      try {
              WTConnection wc = (WTConnection) MethodContext.getContext().getConnection();

              conn = wc.getConnection();
          }
      catch (Exception e) {
          // When no connection can be obtained, no query runs and the method reports failure.
          logfile.write("Exception in getting connection");
          logfile.close();
          return Boolean.FALSE;
        }

      try{


        PreparedStatement ps;
        ResultSet rs;

        // The join to EPMDocumentMaster keeps only documents whose master reference resolves; a
        // checkout state of 'wrk' marks them as checked out.
        ps = conn.prepareStatement("SELECT a0.classnamea2a2, a0.ida2a2 FROM EPMDocument a0, " +
        "EPMDocumentMaster a1 WHERE a0.statecheckoutinfo = 'wrk' AND "+
        "a0.ida3masterreference = a1.ida2a2  ");
        rs = ps.executeQuery();



        // next() moves to the first row, which logResults reads before iterating further.
        if (rs.next() ) {   // The EPMDocuments are checked out

            valid = false;
            logfile.write("The following CAD Documents are checked out.  Please checkin to a shared folder or undo checkout before migrating\n");

            logResults(logfile,rs);
            logfile.write("\n\n");

        }

        rs.close();
        ps.close();

        // Requiring a state other than 'wrk' keeps documents out of this list when the first query
        // already reports them.
        ps = conn.prepareStatement("SELECT a0.classnamea2a2, " +
                "a0.ida2a2 FROM EPMDocument a0, EPMDocumentMaster a1,"+
                " Cabinet a2 WHERE a0.ida3masterreference = a1.ida2a2 "+
                " AND a0.ida3a2folderinginfo = a2.ida2a2 AND "+
                "a2.personalCabinet = 1 AND a0.statecheckoutinfo <> 'wrk'"+
                " AND a0.latestIterationInfo = 1");

        rs = ps.executeQuery();

        if (rs.next() ) {   // The EPMDocuments are in personal cabinets

            valid = false;
            logfile.write("The following CAD Documents are in personal cabinets.  Please checkin to a shared folder or delete before migrating\n");

            logResults(logfile,rs);
            logfile.write("\n\n");

        }

        rs.close();
        ps.close();

      // Check the Baselineable tables for objects newly created in workspaces
      String tableName = null;
      // Only concrete persistable descendants have a base table, so abstract or non-persistent
      // classes are skipped.
      ClassInfo classInfos[] = WTIntrospector.getClassInfo(Baselineable.class).getDescendentInfos();
      for(int i = 0; i < classInfos.length; i++)
      {
       ClassInfo classinfo = classInfos[i];
       if((classinfo.isConcrete()) && (classinfo.isPersistable())){
          tableName = DatabaseInfoUtilities.getBaseTableName(classinfo);
          if(tableName == null)
            throw new Exception("Unable to find tablename, " +
            tableName + ", from DatabaseInfo.");
          // EPM documents are handled only by the two queries above, so their table is skipped
          // here; the upper-casing makes the name comparison ignore case.
          if( tableName.toUpperCase().equals("EPMDOCUMENT") ) continue;

          // The table name is concatenated because identifiers cannot be bound as parameters. An
          // object matches when its branch is linked to a SubFolder that is referenced by an
          // EPMWorkspace row.
          ps = conn.prepareStatement("SELECT a0.classnamea2a2, " +
                   "a0.ida2a2 FROM "+tableName+" a0, Cabinet a2, IterFolderMemberLink a3, "+
                   "SubFolder a4, EPMWorkspace a5 "+
                   "WHERE a3.branchida3b5 = a0.branchiditerationinfo "+
                   "AND a3.ida3a5 = a4.ida2a2 AND a4.ida3a2folderinginfo = a2.ida2a2 "+
                   "AND a0.latestiterationinfo = 1 "+
                   "AND a5.ida3b5 = a4.ida2a2");

          rs = ps.executeQuery();

          if (rs.next() ) {   // The objects are in workspaces as newly created

              valid = false;
              logfile.write("The following objects are newly created in workspaces.\n");
              logfile.write("Please checkin to a shared folder or delete before migrating.\n");

              logResults(logfile,rs);
              logfile.write("\n\n");

          }

          rs.close();
          ps.close();

       }
      }

      } catch (SQLException sqlse) {
          sqlse.printStackTrace(); // dump this warning

          // Log each chained SQL error.
      for (SQLException e = sqlse; e != null; e = e.getNextException()) {
        try {
              logfile.write("SQLState: " + e.getSQLState() + "\n");
              logfile.write("Code:     " + e.getErrorCode() + "\n");
              logfile.write("Message:  " + e.getMessage() + "\n");
            }


        catch (IOException ioe) {
              ioe.printStackTrace();
              return Boolean.FALSE;
        }
      }

      return Boolean.FALSE;


      } catch (WTPropertyVetoException wtpve) {
              wtpve.printStackTrace();
          return Boolean.FALSE;

      } catch (Exception ex) {
              ex.printStackTrace();
          return Boolean.FALSE;

          } finally {

             // Runs on every exit from the inner try, including the early returns, so the log is
             // flushed and closed.
             logfile.close();
        }

     } catch (IOException e) {

                  e.printStackTrace();

                  return Boolean.FALSE;

     }

    if (!valid) {
        // This message is printed by the method server process, while the client prints only the
        // pointer to the log.
        System.out.println("There are objects in invalid states");

        return Boolean.FALSE;
    }

    else return Boolean.TRUE;

   }

  }

}
