// Stand-in for Windchill's wt.part.WTPartDescribeLink: a row of WTPartDescribeLink, whose UFID the stand-in keeps.
package wt.part;

import wt.fc.WTObject;
import wt.ufid.Federatable;

public class WTPartDescribeLink extends WTObject implements Federatable
{
}
