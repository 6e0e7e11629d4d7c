// Stand-in for Windchill's wt.services.LightweightServiceHelper: calls the named static method through RemoteMethodServer.
package wt.services;

import java.lang.reflect.InvocationTargetException;

import wt.method.RemoteMethodServer;
import wt.util.WTException;

public class LightweightServiceHelper
{
    public static Object invoke(String methodName, String className, Class[] argTypes, Object[] args) throws WTException
    {
        try
        {
            return RemoteMethodServer.getDefault().invoke(methodName, className, null, argTypes, args);
        }
        catch (InvocationTargetException e)
        {
            throw new WTException(e.getTargetException());
        }
        catch (Exception e)
        {
            throw new WTException(e);
        }
    }
}
