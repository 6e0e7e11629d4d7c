// Stand-in for Windchill's wt.util.WTProperties: wt.properties from the classpath, Java system properties over it.
package wt.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WTProperties extends Properties
{
    public static WTProperties getLocalProperties() throws IOException
    {
        WTProperties properties = new WTProperties();
        InputStream in = WTProperties.class.getResourceAsStream("/wt.properties");
        if (in != null)
        {
            properties.load(in);
            in.close();
        }
        properties.putAll(System.getProperties());
        return properties;
    }
}
