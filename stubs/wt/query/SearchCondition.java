// Stand-in for Windchill's wt.query.SearchCondition: an attribute compared with another attribute or a value.
package wt.query;

public class SearchCondition
{
    private ClassAttribute left;
    private String operator;
    private Object right;

    public SearchCondition(ClassAttribute left, String operator, Object right)
    {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    String toSql(String alias, String otherAlias)
    {
        return alias + "." + left.getColumn() + " " + operator + " "
                + (right instanceof ClassAttribute ? otherAlias + "." + ((ClassAttribute) right).getColumn() : String.valueOf(right));
    }
}
