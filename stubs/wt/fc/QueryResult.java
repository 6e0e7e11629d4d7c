// Stand-in for Windchill's wt.fc.QueryResult: the objects or rows that a query found, in order.
package wt.fc;

import java.util.List;

public class QueryResult
{
    private List results;
    private int next;

    public QueryResult(List results)
    {
        this.results = results;
    }

    public boolean hasMoreElements()
    {
        return next < results.size();
    }

    public Object nextElement()
    {
        return results.get(next++);
    }

    public int size()
    {
        return results.size();
    }
}
