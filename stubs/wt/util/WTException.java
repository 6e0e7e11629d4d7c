// Stand-in for Windchill's wt.util.WTException: the checked exception of its services.
package wt.util;

public class WTException extends Exception
{
    public WTException(Throwable cause)
    {
        super(cause);
    }
}
