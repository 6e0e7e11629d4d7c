/*
 * Removes federation IDs from part links on the method server. main runs on the client: it reads
 * an optional verbose flag and asks the server to call cleanupFederatable by name. That call fills
 * the static targetObjects set from three link-class queries through populateTargetObjects. It
 * then deletes the UFID of each Federatable member and returns the set size for main to print.
 */
package wt.ufid;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;

public class FederatableCleanupUtility implements RemoteAccess {
  /**
  * Set of target objects whose Federation IDs (i.e. UFIDs) are to be deleted.
  */
  private static Set targetObjects = new HashSet();
public static void main(String[] args) {
  try {
    Boolean verbose = new Boolean(false);
    if (args.length > 0) {
      // Any argument other than "-v" or "v" (case-insensitive) prints usage and exits with status
      // 0 before contacting the server.
      if ( args[0].toLowerCase().equals("-v") || args[0].toLowerCase().equals("v") ) {
        verbose = new Boolean(true);
      }
      else {
        printUsage();
        System.exit(0);
      }
    }

    System.out.println("You must login as a user from the Administrators group.\n");

    // argTypes must match the Boolean parameter of cleanupFederatable exactly, or the remote
    // method cannot be found by name.
    Class  argTypes[] = { Boolean.class };
    Object argValues[] = {   verbose    };

    RemoteMethodServer rms = RemoteMethodServer.getDefault();
    Object objResult =
         rms.invoke("cleanupFederatable", FederatableCleanupUtility.class.getName(),null, argTypes, argValues);

    System.out.println("Cleaned up " + objResult + " Federatable objects.");
    // Only this success path exits with 0; every caught exception falls through to exit(1).
    System.exit(0);
  }
  catch (InvocationTargetException ite) {
    // Shows the exception thrown by the server-side method rather than the reflection wrapper.
    Throwable t = ite.getTargetException();
    System.out.println(t.getMessage());
  }
  catch (RemoteException re) {
    System.out.println("Remote exception: " + re);
  }
  catch (Exception e) {
    e.printStackTrace();
  }

  System.exit(1);
}
/**
* Deletes the UFIDs of all part usage, describe and reference links and
* returns the number of objects processed.
*/
public static Integer cleanupFederatable(Boolean bVerbose) throws Exception {
  // The set is static, so entries from an earlier call in the same server JVM must be dropped
  // first.
  targetObjects.clear();
  boolean verbose = bVerbose.booleanValue();

  // Iterate through the three target classes, building up the target object set.
   populateTargetObjects(wt.part.WTPartUsageLink.class);
  populateTargetObjects(wt.part.WTPartDescribeLink.class);
 populateTargetObjects(wt.part.WTPartReferenceLink.class);

  Integer numCleaned = null;
  if ( targetObjects.isEmpty() ) {
      if (verbose) System.out.println("No cleanup necessary.\n");
      numCleaned = new Integer(0);
  }
  else {
    // Set up the numCleaned variable for return to caller
    numCleaned = new Integer(targetObjects.size());
    if (verbose) System.out.println("Cleaning up " + numCleaned.intValue() + " objects...");

    Iterator it = null;
    for ( it = targetObjects.iterator(); it.hasNext(); ) {
      Object obj = it.next();
      if (verbose) System.out.print(" - " + obj);
      if ( obj instanceof Federatable ) {
        FederatableServerHelper.deleteUfid( (Federatable) obj );
        if (verbose) System.out.print(" DONE\n");
      }
      else {
        // Not Federatable; nothing to delete
        if (verbose) System.out.print(" N/A\n");
      }
    }
  }

  return numCleaned;
}
private static void populateTargetObjects(Class targetClass) throws Exception {
  // An unrestricted QuerySpec returns every persisted instance of targetClass.
  QuerySpec spec = new QuerySpec(targetClass);
  QueryResult qr = PersistenceHelper.manager.find(spec);
  while ( qr.hasMoreElements() ) {
    targetObjects.add(qr.nextElement());
  }
}
private static void printUsage()
{
  System.out.println("\n   USAGE: FederatableCleanupUtility [-v]");
  // Verbose output is printed by cleanupFederatable, which runs on the method server, not this
  // console.
  System.out.println("      -v : write verbose output to method server");
}
}
