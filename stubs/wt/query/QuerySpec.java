// Stand-in for Windchill's wt.query.QuerySpec: one SQL statement over its class list (a0, a1, ...), run once
// for each concrete stand-in class under a class that is not concrete (RevisionControlled: WTPart, EPMDocument).
package wt.query;

import java.util.ArrayList;
import java.util.List;

import wt.fc.WTObject;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;

public class QuerySpec
{
    private List classes = new ArrayList();
    private List selects = new ArrayList();
    private StringBuffer where = new StringBuffer();

    public QuerySpec()
    {
    }

    public QuerySpec(Class type)
    {
        appendClassList(type, true);
    }

    public int appendClassList(Class type, boolean selectable)
    {
        classes.add(type);
        return classes.size() - 1;
    }

    public void appendSelectAttribute(String attribute, int index, boolean distinct)
    {
        selects.add("a" + index + "." + ClassAttribute.getColumn(attribute));
    }

    public void appendWhere(SearchCondition condition, int index, int otherIndex)
    {
        where.append(condition.toSql("a" + index, "a" + otherIndex));
    }

    public void appendSearchCondition(SearchCondition condition, int index, int otherIndex)
    {
        appendWhere(condition, index, otherIndex);
    }

    public void appendAnd()
    {
        where.append(" AND ");
    }

    /** True when no attribute is selected: the spec then selects the objects of its first class. */
    public boolean selectsObjects()
    {
        return selects.isEmpty();
    }

    /** The statements to run, each an Object[] of the concrete class that stands for a0 and the SQL. */
    public List getStatements()
    {
        List statements = new ArrayList();
        expand(new Class[classes.size()], 0, statements);
        return statements;
    }

    private void expand(Class[] concrete, int index, List statements)
    {
        if (index == concrete.length)
        {
            StringBuffer sql = new StringBuffer("SELECT " + (selectsObjects() ? "a0.*" : String.join(", ", selects)) + " FROM ");
            for (int i = 0; i < concrete.length; i++)
            {
                sql.append((i > 0 ? ", " : "") + WTObject.getTable(concrete[i]) + " a" + i);
            }
            if (where.length() > 0)
            {
                sql.append(" WHERE " + where);
            }
            statements.add(new Object[] { concrete[0], sql.toString() });
            return;
        }
        ClassInfo info = WTIntrospector.getClassInfo((Class) classes.get(index));
        ClassInfo[] choices = info.isConcrete() ? new ClassInfo[] { info } : info.getDescendentInfos();
        for (int i = 0; i < choices.length; i++)
        {
            concrete[index] = choices[i].getBusinessClass();
            expand(concrete, index + 1, statements);
        }
    }
}
