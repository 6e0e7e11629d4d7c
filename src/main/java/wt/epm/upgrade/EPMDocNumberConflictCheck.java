/*
 * Finds EPM document master keys that differ only in letter case, which would collide once numbers
 * are uppercased, and writes each clash to EPMDocNumberConflict.log in the directory named by
 * wt.logs.dir. The command-line entry point passes the work to the nested Server method through
 * LightweightServiceHelper, then prints a summary based on the Boolean it returns. The server side
 * gets its database connection from the current MethodContext and probes the table's columns
 * first. It then builds a self-join whose select list and join conditions depend on which context
 * columns exist, and reads result columns by positions computed during that build. FALSE means
 * conflicts or a failure; TRUE means none were found.
 */
package wt.epm.upgrade;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.pom.WTConnection;
import wt.services.LightweightServiceHelper;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Check if there are document numbers that will 'conflict' if they are changed
 * to uppercase.
 **/

public class EPMDocNumberConflictCheck
{

    /**
     * The exit status is 0 whichever message is printed, so only the console text and the log show
     * the outcome.
     */
    public static void main( String args[] ) throws WTException
    {
        Boolean result;
        // The class name uses the binary nested form with '$' to reach Server, whose static method
        // has the same name as the first argument.
        result = (Boolean) LightweightServiceHelper.invoke(
                                "EPMDocNumberConflictCheck",
                                "wt.epm.upgrade.EPMDocNumberConflictCheck$Server", new Class[0], args );
        if (result.booleanValue() == false)
        {
            System.out.println("There are conflicts or errors!  Please check the EPMDocNumberConflict log in the logs directory. ");
        }
        else
        {
            System.out.println("No conflicts found.  Please check details in the EPMDocNumberConflict log in the logs directory");
        }
          
        System.exit(0);
    }

    public static class Server implements RemoteAccess
    {
        /**
         * Returns FALSE on conflicts, a missing connection, any SQLException (including one from
         * the column probes) or a log I/O failure, and TRUE only when the query finishes with no
         * reported pair.
         */
        public static Boolean EPMDocNumberConflictCheck ()
        {
            try {
                File CONFLICT_LOG_DIR = new File (WTProperties.getLocalProperties().getProperty("wt.logs.dir"));
                File CONFLICT_LOG_FILE = new File (CONFLICT_LOG_DIR, "EPMDocNumberConflict.log");
                // FileWriter truncates any existing log, so each run leaves only its own output.
                FileWriter logfile = new FileWriter(CONFLICT_LOG_FILE);
                logfile.write("Checking for EPMDocument number conflicts when the number becomes uppercase...\n");


                Connection conn;
                try {
                    conn = ((WTConnection)((MethodContext.getContext()).getConnection())).getConnection();
                } catch (Exception e) {
                    logfile.write("Exception in getting connection");
                    // The writer is closed here because this return comes before the try whose
                    // finally would otherwise close it.
                    logfile.close();
                    return Boolean.FALSE;
                }



            	try
            	{

                    // Holds the next free result column, since index 1 is a0.wtKey; when the
                    // select list is done, it is the index of a1.wtkey. For example, with both org
                    // and namespace columns, org is 2, namespace is 3 and a1.wtkey is 4.
                    int column = 2;
                    int columnNSorg = 0;
                    int column3 = 0;
                    int column4 = 0;
                    int column5 = 0;

                    // Checking new attributes IDA3ORGANIZATIONREFERENCE and IDA3NAMESPACEREFERENCE

                    boolean IncludeOrg = columnExists(conn, "EPMDOCUMENTMASTERKEY", "IDA3ORGANIZATIONREFERENCE");
                    boolean IncludeNameSpace = columnExists(conn, "EPMDOCUMENTMASTERKEY", "IDA3NAMESPACEREFERENCE");
                    boolean IncludeA4context = columnExists(conn, "EPMDOCUMENTMASTERKEY", "IDA3A4");


                    String qry = "SELECT a0.wtKey, ";
                    if (IncludeOrg)
                    {
                        qry += "a0.ida3organizationreference, ";
                        columnNSorg = column + 0;
                        column += 1;
                    }
                    if (IncludeNameSpace)
                    {
                        qry += "a0.ida3namespacereference, ";
                        columnNSorg = column + 0;
                        column += 1;
                    }
                    if (!IncludeOrg && !IncludeNameSpace)
                    {
                        // If neither Org or namespace context exists, then check if it's older context's
                        if (IncludeA4context)
                        {
                           // Modification to the query to include context.
                           qry += "a0.classnamekeya4, a0.ida3a4, a1.classnamekeya4, a1.ida3a4,";
                           // With the A4 columns, a0.classnamekeya4 is 2, a0.ida3a4 is 3,
                           // a1.classnamekeya4 is 4, a1.ida3a4 is 5 (column5 + 1) and a1.wtkey is
                           // 6.
                           column3 = column + 0;
                           column4 = column + 1;
                           column5 = column + 2;
                           column += 4;
                        }
                        else
                        {
                           IncludeA4context = false;
                        }
                    }
                    else
                    {
                        // The project-context filter applies only when neither the org nor the
                        // namespace column exists; otherwise the SQL join conditions already limit
                        // matches to the same context.
                        IncludeA4context = false;
                    }

                    qry += "a1.wtkey "
                   	    + "FROM epmdocumentmasterkey a0, epmdocumentmasterkey a1 "
                   	    + "WHERE upper(a0.wtkey) = upper(a1.wtkey) ";
                    if (IncludeOrg)
                    {
                        qry += "AND a0.ida3organizationreference = a1.ida3organizationreference ";
                    }
                    if (IncludeNameSpace)
                    {
                        qry += "AND a0.ida3namespacereference = a1.ida3namespacereference ";
                    }
                    // Stops a row from pairing with itself, which would otherwise match every key.
                    qry += "AND a0.ida2a2 <> a1.ida2a2";

                    PreparedStatement ps = conn.prepareStatement (qry);
            		ResultSet rs = ps.executeQuery();
                    boolean anyConflicts = false;
            		
                    while (rs.next())
                    {
                        if (IncludeA4context)
                        {
                            String context1 = rs.getString (column3);
                            String context2 = rs.getString (column5);

                            // Numbers in different project contexts do not conflict
                            if ("wt.projmgmt.admin.Project2".equals(context1) && rs.getLong(column4) != rs.getLong(column5+1))
                            {
                                continue;
                            }
                        }
                        anyConflicts = true;
                        logfile.write("Conflict:\n");
                        logfile.write("  DocumentNumber " + rs.getString(1));
                        // By now column points at a1.wtkey, the last selected column.
                        logfile.write("     and " + rs.getString(column ) + "\n");
                    }            	    	    
            		
                    if (!anyConflicts)
                    {
                        logfile.write("No conflicts found");
                    }
                    rs.close();
            		ps.close();

                    if (anyConflicts)
                    {
                        return Boolean.FALSE;
                    }
                    else
                    {
                        return Boolean.TRUE;
                    }

            	}
            	catch (SQLException ex)
            	{
            		ex.printStackTrace();
            		// Walks the chain of SQLExceptions so that each linked error's state, code and
            		// message reach the log.
            		while (ex != null)
            		{
            			logfile.write("SQLState: " + ex.getSQLState() + "\n");
            			logfile.write("Code:     " + ex.getErrorCode() + "\n");
            			logfile.write("Message:  " + ex.getMessage() + "\n");
            			ex = ex.getNextException();
            		}
                    return Boolean.FALSE;
            	}
            	finally
            	{
                    // Runs on every path out of the inner try, including both returns above.
                    logfile.close();
            	}
            } catch (IOException ioe) {
                // Covers failures opening or writing the log; in that case nothing goes to the
                // log, and only the stack trace is printed.
                ioe.printStackTrace();
                return Boolean.FALSE;
            }
        }
    }

    /**
     * Reports whether database metadata lists the column, using the connection's user name as the
     * schema pattern; any matching row counts as existing.
     */
    private static boolean columnExists (Connection conn, String tableName, String columnName) throws SQLException 
    {
        DatabaseMetaData md; 
        md = conn.getMetaData();
        boolean exists = false;
        ResultSet rs = md.getColumns(null, md.getUserName(), tableName, columnName);
        if (rs.next()) {
            exists = true;
        }
        rs.close();
        return exists;
   }
}
