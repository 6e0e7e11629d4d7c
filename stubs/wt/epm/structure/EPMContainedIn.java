// Stand-in for Windchill's wt.epm.structure.EPMContainedIn: a row of EPMContainedIn, the link of an instance
// iteration (ida3a5, role contains) to a generic iteration (ida3b5, role containedIn).
package wt.epm.structure;

import wt.epm.EPMDocument;
import wt.fc.WTObject;
import wt.util.WTException;

public class EPMContainedIn extends WTObject
{
    public EPMDocument getContains() throws WTException
    {
        return (EPMDocument) load(EPMDocument.class, getLong("ida3a5"));
    }
}
