// Stand-in for Windchill's wt.epm.EPMDocument: an iteration of a CAD document, a row of EPMDocument.
package wt.epm;

import wt.enterprise.RevisionControlled;

public class EPMDocument extends RevisionControlled
{
}
