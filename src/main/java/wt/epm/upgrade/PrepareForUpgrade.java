/*
 * Cleans up EPM workspaces before an upgrade: the command-line main method sets up the client
 * session and EPM application context, then runs the nested Server.purge on the method server.
 * Server.purge queries for workspaces with objects in both their checkpoint baseline and their
 * folder, and loads each distinct workspace once. For each workspace it undoes checkout of the
 * working copies in the workspace folder, then deletes the EPMDocuments and WTParts located
 * directly in that folder. Progress goes to a log file in the logs directory and to the caller as
 * status feedback, and purge returns FALSE if any workspace failed.
 */
package wt.epm.upgrade;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import wt.enterprise.RevisionControlled;
import wt.epm.EPMApplicationType;
import wt.epm.EPMContextHelper;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentHelper;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.feedback.StatusFeedback;
import wt.folder.Folder;
import wt.folder.FolderEntry;
import wt.folder.FolderHelper;
import wt.folder.IteratedFolderMemberLink;
import wt.identity.IdentityFactory;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.part.WTPart;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.baseline.BaselineMember;
import wt.vc.wip.MultiWorkInProgressService;
import wt.vc.wip.MultiWorkInProgressServiceFwd;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class PrepareForUpgrade
{
    /**
     * Exits with -1 only when the remote call throws. Otherwise it exits with 0 whether purge
     * reported success or errors, so the printed status line is the only thing that tells a clean
     * run from a partial one.
     */
    public static void main( String args[] ) throws WTException
    {
       	Boolean result = Boolean.FALSE;

       	try
       	{
           	String serverClass = PrepareForUpgrade.class.getName();
           	// Nested classes have binary names joined with '$', so this gives the name of the
           	// Server class that the method server must load.
           	serverClass = serverClass + "$Server";
           	System.out.println("STATUS: Starting PrepareForUpgrade ...");

           	SessionHelper.manager.getPrincipal();
           	// The application type is set here, on the client, before the remote call is made.
           	EPMContextHelper.setApplication(EPMApplicationType.getEPMApplicationTypeDefault());
           	Class parms[] = new Class[0];
           	// The empty parameter-type array selects the no-argument purge method, and its Boolean
           	// result decides which status line is printed below.
           	result = (Boolean)RemoteMethodServer.getDefault().invoke("purge", serverClass, null, parms, args);
       	}
       	catch (Exception e)  {
            e.printStackTrace();
            System.out.println("STATUS: PrepareForUpgrade failed... Please check the PrepareForUpgrade log in the logs directory... ");
                System.exit(-1);
       	}

        if (result.booleanValue())
        {
            System.out.println("STATUS: PrepareForUpgrade completed successfully...Please check the PrepareForUpgrade log in the logs directory... ");
        }
        else
        {
            System.out.println("STATUS: PrepareForUpgrade completed with errors....Please check the PrepareForUpgrade log in the logs directory... ");
        }
        System.exit(0);
    }


    /**
     * Implementing RemoteAccess is what allows RemoteMethodServer.invoke to call this class's
     * static methods by name.
     */
    public static class Server implements RemoteAccess
    {
        /**
         * An IOException from opening or writing the log returns FALSE. A WTPropertyVetoException
         * is rethrown as WTException after the log is closed. When the query finds no workspaces,
         * the method falls through to the final TRUE.
         */
        public static Boolean purge() throws WTException, IOException, WTPropertyVetoException
        {
            // Both counters count distinct workspaces, not query rows.
            int numSuccess, numFailure;
            numSuccess = 0;
            numFailure = 0;


            try {


                File LOG_DIR = new File (WTProperties.getLocalProperties().getProperty("wt.logs.dir"));
                File LOG_FILE = new File (LOG_DIR, "EPMPrepareForUpgrade.log");
                // FileWriter is opened without append, so each run replaces the previous log.
                FileWriter logfile = new FileWriter(LOG_FILE);



            try
            {
                logfile.write("\n");
                logfile.write("STATUS: Starting PrepareForUpgrade ...");



                // find all the workspaces with modifiables
                QueryResult workspaces = getWorkspacesWithModifiables(logfile);
                if (workspaces.size() > 0)
                {
                    //Process each workspace
                    HashMap workspacesHM = new HashMap(workspaces.size());
                    // The query returns one row per matching object, so a workspace id can repeat.
                    // The map keyed by id makes sure each workspace is loaded and purged once; for
                    // example, rows with ids 7, 7 and 9 process workspaces 7 and 9, giving at most
                    // numSuccess 2.
                    for (; workspaces.hasMoreElements();)
                    {
                        Object res[] = (Object[])workspaces.nextElement();

                        // The first column is the only selected column, the workspace's object id.
                        long workspaceId = ((Number)res[0]).longValue();
                        if (workspacesHM.get(new Long(workspaceId)) == null)
                        {
                            // The query returns raw ids rather than objects, so a reference is
                            // built from the class and id to load the workspace.
                            ObjectIdentifier objectId = new ObjectIdentifier(EPMWorkspace.class, workspaceId);
                            ObjectReference objRef = ObjectReference.newObjectReference(objectId);
                            EPMWorkspace workspace = (EPMWorkspace)objRef.getObject();
                            workspacesHM.put(new Long(workspaceId), workspace);

                            //process this workspace
                            logfile.write("\n STATUS: Processing workspace " + workspace.getName() + "[" + workspace.getPrincipalReference().getName() + "] ...");

                            // A failure in one workspace is caught and counted, so the remaining
                            // workspaces are still processed. Any failure makes purge return
                            // FALSE.
                            try {
                                purgeModifiables(workspace, logfile);    
                                logfile.write("\n STATUS: Completed processing workspace " + workspace.getName() + "[" + workspace.getPrincipalReference().getName() + "]");
                                numSuccess += 1;
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                logfile.write("\n WARNING: " + workspace.getName() + "[" + workspace.getPrincipalReference().getName() + "] processing failed.");
                                numFailure += 1;
                            } // try to purge
                        } // if workspace is not in HashMap
                    } // for each workspace in the QueryResults

                    logfile.write("\n SUMMARY: Number of workspace successfully processed: " + numSuccess);
                    println("SUMMARY: Number of workspace successfully processed: " + numSuccess);
                    logfile.write("\n SUMMARY: Number of workspace with failures: " + numFailure);
                    println("SUMMARY: Number of workspace with failures: " + numFailure);

                    // FALSE if any workspace failed to be processed.
                    if (numFailure > 0)
                        return Boolean.FALSE;
                    else
                        return Boolean.TRUE;
                } // if workspaces number > 0
            } catch (WTPropertyVetoException wtpve) { 
                throw new WTException(wtpve);
    	    }
    		finally
    		{
                logfile.close();
    		}
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return Boolean.FALSE;
            }

            // Reached only when the query matched no workspaces.
            return Boolean.TRUE;
        } // purge()

        /**
         * Joins four classes and selects only the workspace id. A row exists for each object that
         * is a BaselineMember of the workspace's checkpoint, passes the VersionControlHelper
         * condition, and is linked by an IteratedFolderMemberLink to the workspace folder on the
         * same iteration branch. An empty result is logged and still returned.
         */
        static QueryResult getWorkspacesWithModifiables(FileWriter logfile) throws WTException, WTPropertyVetoException, IOException
        {

            // Appended to reference attribute names so that the stored key id of the referenced
            // object is compared.
            String refString = ".key.id";

            QuerySpec qs = new QuerySpec();
            // Passing false keeps the joined classes out of the select list, so each row holds
            // only the id added below.
            int ws$index = qs.appendClassList(EPMWorkspace.class, false);
            int bls$index = qs.appendClassList(BaselineMember.class, false);
            int rivc$index = qs.appendClassList(RevisionControlled.class, false);
            int ifml$index = qs.appendClassList(IteratedFolderMemberLink.class, false);

            qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", ws$index, false);

            // and where clause for Workspace and Baseline membership
            qs.appendWhere(new SearchCondition(new ClassAttribute(EPMWorkspace.class, "checkpointReference" + refString),
                           "=",
                           new ClassAttribute(BaselineMember.class, "roleAObjectRef.key.id")),
                           ws$index, bls$index);
            qs.appendAnd();
            // and where clause for Baseline membership
            qs.appendWhere(new SearchCondition(new ClassAttribute(BaselineMember.class, "roleBObjectRef.key.id"),
                           "=",
                           new ClassAttribute(RevisionControlled.class, "thePersistInfo.theObjectIdentifier.id")),
                           bls$index, rivc$index);
            qs.appendAnd();
            qs.appendSearchCondition(VersionControlHelper.getSearchCondition(RevisionControlled.class, true), rivc$index, -1);

		// and where clause for Workspace and Folder membership
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(new ClassAttribute(IteratedFolderMemberLink.class, "roleAObjectRef.key.id"),
                           "=",
                           new ClassAttribute(EPMWorkspace.class, "folderReference" + refString)),
                           ifml$index, ws$index);
            qs.appendAnd();
            // and where clause for Folder membership
            qs.appendWhere(new SearchCondition(new ClassAttribute(IteratedFolderMemberLink.class, "roleBObjectRef.key.branchId"),
                           "=",
                           new ClassAttribute(RevisionControlled.class, "iterationInfo.branchId")),
                           ifml$index, rivc$index);


            logfile.write("\n INFO: Querying for workspaces to be processed ...");

            QueryResult result = PersistenceHelper.manager.find(qs);
            if (result.size() == 0)
            {
                println("INFO: No workspaces containing new or checked-out objects found.");
                logfile.write("\n INFO: No workspaces containing new or checked-out objects found.");
            }
            else
            {
                println("INFO: Found workspaces containing new and/or checked-out objects.");
                logfile.write("\n INFO: Found workspaces containing new and/or checked-out objects.");
            }

            return result;
        } // getWorkspacesWithModifiables()

        /**
         * Returns without doing anything for a null workspace or one with no folder. Checked-out
         * objects are undone before new objects are deleted, and a failed undo-checkout throws
         * before any deletion happens.
         */
        static void purgeModifiables(EPMWorkspace workspace, FileWriter logfile) throws WTException, IOException
        {
            if (workspace == null)
            {
                return;
            }
            Folder workspaceFolder = workspace.getFolder();
            if (workspaceFolder == null)
            {
                return;
            }

            // find all the objects in the folder
            QueryResult qr = FolderHelper.service.findFolderContents(workspaceFolder);
            ArrayList alCheckedOutObjects = new ArrayList();
            ArrayList alNewObjects = new ArrayList();
            String strFolderPath = workspaceFolder.getFolderPath();

            // extract new objects and checked-out objects
            while (qr.hasMoreElements())
            {
            	FolderEntry member = (FolderEntry)qr.nextElement();
            	// Working copies skip the new-object test through continue, so an object never
            	// ends up in both lists.
            	if (member instanceof Workable &&
            	    WorkInProgressHelper.isWorkingCopy((Workable)(member)))
        		{
       				alCheckedOutObjects.add(member);
            		continue;
        		}
            	// Only EPMDocuments and WTParts whose location equals the workspace folder's own
            	// path are treated as new; other entry types are left alone.
            	if (strFolderPath.equals(FolderHelper.getLocation(member)) &&
            	    (member instanceof EPMDocument ||
            	     member instanceof WTPart))
            	{
            		alNewObjects.add(member);
            	}
            }

            logfile.write("\n INFO: Number of checked-out objects : " + alCheckedOutObjects.size());
            logfile.write("\n INFO: Number of new objects : " + alNewObjects.size());

            if (alCheckedOutObjects.size() > 0)
            {
                // undo checkout the checked-out objects
                Workable checkedOutObjects[] =  (Workable[])alCheckedOutObjects.toArray(new Workable[alCheckedOutObjects.size()]);
                MultiWorkInProgressService undoCheckoutService = new MultiWorkInProgressServiceFwd();
                logfile.write("\n INFO: Performing undo-checkout of following objects:");
                listObjects(alCheckedOutObjects, logfile);
                try 
                {
                    // The exception is rethrown after its trace is printed, so purge counts this
                    // workspace as failed.
                    undoCheckoutService.undoCheckout(checkedOutObjects, true);
                } 
                catch (WTException wte) 
                {
                    wte.printStackTrace();
                    throw wte;
                }

                logfile.write("\n INFO: Undo Checkout completed.");
            }

            if (alNewObjects.size() > 0)
            {
                // delete the new objects
                logfile.write("\n INFO: Deleting following new objects:");
                listObjects(alNewObjects, logfile);
                // All new objects are passed to the delete call in one batch.
                EPMDocumentHelper.service.deleteObjects(alNewObjects);
                logfile.write("\n INFO: Deletion completed.");
            }
        } // purgeModifiables()

        /**
         * Writes one tab-indented line per object with its display identity, in iteration order.
         */
        static void listObjects(Collection collection, FileWriter logfile) throws IOException
        {
            for (Iterator iter = collection.iterator(); iter.hasNext(); )
            {
                Object object = iter.next();
                logfile.write("\n \t\t" + IdentityFactory.getDisplayIdentity(object));
            }
        }

        private static boolean runningOnServer()
        {
            // True inside the method server JVM, false in the client JVM that runs main.
            return RemoteMethodServer.ServerFlag;
        }

        /**
         * On the server it also sends the text as StatusFeedback through the current method
         * context, so the remote caller sees it. Both sides always print to standard output.
         */
        public static void println(String str)
        {
            if(runningOnServer())
            {
                MethodContext wtcontext = MethodContext.getContext();
                StatusFeedback statusfeedback = new StatusFeedback(str);
                wtcontext.sendFeedback(statusfeedback);
            }
            System.out.println(str);
        }
    } // Server
}
