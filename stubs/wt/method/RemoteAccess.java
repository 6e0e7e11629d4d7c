// Stand-in for Windchill's wt.method.RemoteAccess: marks a class whose static methods the method server may call.
package wt.method;

public interface RemoteAccess
{
}
