// Stand-in for Windchill's wt.vc.baseline.BaselineMember: the link of a baseline (ida3a5) to an object (ida3b5).
package wt.vc.baseline;

import wt.fc.WTObject;

public class BaselineMember extends WTObject
{
}
