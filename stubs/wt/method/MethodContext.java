// Stand-in for Windchill's wt.method.MethodContext: the calling thread's context, with one JDBC connection
// opened from the settings wt.db.url, wt.db.user and wt.db.password.
package wt.method;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import wt.feedback.StatusFeedback;
import wt.pom.PersistentObjectManager;
import wt.pom.WTConnection;
import wt.util.WTProperties;

public class MethodContext
{
    private static ThreadLocal contexts = new ThreadLocal();

    private WTConnection connection;

    public static MethodContext getContext()
    {
        MethodContext context = (MethodContext) contexts.get();
        if (context == null)
        {
            context = new MethodContext();
            contexts.set(context);
        }
        return context;
    }

    public WTConnection getConnection()
    {
        if (connection == null)
        {
            try
            {
                Properties settings = WTProperties.getLocalProperties();
                connection = new WTConnection(DriverManager.getConnection(settings.getProperty("wt.db.url"),
                        settings.getProperty("wt.db.user"), settings.getProperty("wt.db.password")));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        return connection;
    }

    public PersistentObjectManager getPom()
    {
        return new PersistentObjectManager();
    }

    public void sendFeedback(StatusFeedback feedback)
    {
        // client and server are one process: the caller prints its feedback itself
    }

    /** Ends the calling thread's context and closes its connection, as the end of a method server call does. */
    static void end()
    {
        MethodContext context = (MethodContext) contexts.get();
        contexts.remove();
        try
        {
            if (context != null && context.connection != null)
            {
                context.connection.getConnection().close();
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
}
