// Stand-in for Windchill's wt.util.WTPropertyVetoException: nothing in the stand-in throws it.
package wt.util;

public class WTPropertyVetoException extends Exception
{
}
