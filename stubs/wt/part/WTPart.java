// Stand-in for Windchill's wt.part.WTPart: an iteration of a part, a row of WTPart.
package wt.part;

import wt.enterprise.RevisionControlled;

public class WTPart extends RevisionControlled
{
}
