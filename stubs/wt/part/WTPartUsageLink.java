// Stand-in for Windchill's wt.part.WTPartUsageLink: a row of WTPartUsageLink, whose UFID the stand-in keeps.
package wt.part;

import wt.fc.WTObject;
import wt.ufid.Federatable;

public class WTPartUsageLink extends WTObject implements Federatable
{
}
