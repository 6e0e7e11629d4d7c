// Stand-in for Windchill's wt.method.RemoteMethodServer: client and server are one process, so invoke calls
// the named static method here by reflection, in a MethodContext of its own.
package wt.method;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

public class RemoteMethodServer
{
    /**
     * Stays false here, unlike inside Windchill's method server.
     */
    public static boolean ServerFlag = false;

    public static RemoteMethodServer getDefault()
    {
        return new RemoteMethodServer();
    }

    public Object invoke(String methodName, String className, Object target, Class[] argTypes, Object[] args)
            throws RemoteException, InvocationTargetException
    {
        try
        {
            return Class.forName(className).getMethod(methodName, argTypes).invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RemoteException(e.toString(), e);
        }
        finally
        {
            MethodContext.end();
        }
    }
}
