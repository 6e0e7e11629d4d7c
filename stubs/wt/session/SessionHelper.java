// Stand-in for Windchill's wt.session.SessionHelper: the user of this process; the stand-in has no sign-in.
package wt.session;

import wt.util.WTException;

public class SessionHelper
{
    public static final SessionHelper manager = new SessionHelper();

    public String getPrincipal() throws WTException
    {
        return System.getProperty("user.name");
    }
}
