// Stand-in for Windchill's wt.part.WTPartReferenceLink: a row of WTPartReferenceLink, whose UFID the stand-in keeps.
package wt.part;

import wt.fc.WTObject;
import wt.ufid.Federatable;

public class WTPartReferenceLink extends WTObject implements Federatable
{
}
