// Stand-in for Windchill's wt.pom.WTConnection: the MethodContext's JDBC connection, on which all the stand-in's SQL runs.
package wt.pom;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.method.MethodContext;

public class WTConnection
{
    private Connection connection;

    public WTConnection(Connection connection)
    {
        this.connection = connection;
    }

    public Connection getConnection()
    {
        return connection;
    }

    /** The calling thread's connection. */
    public static WTConnection current()
    {
        return MethodContext.getContext().getConnection();
    }

    /** Runs a query; each row is a Map of upper-case column name to value, in the order selected. */
    public List query(String sql, Object[] params)
    {
        try
        {
            PreparedStatement ps = prepare(sql, params);
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            List rows = new ArrayList();
            while (rs.next())
            {
                Map row = new LinkedHashMap();
                for (int i = 1; i <= md.getColumnCount(); i++)
                {
                    row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            ps.close();
            return rows;
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    public int update(String sql, Object[] params)
    {
        try
        {
            PreparedStatement ps = prepare(sql, params);
            int count = ps.executeUpdate();
            ps.close();
            return count;
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    private PreparedStatement prepare(String sql, Object[] params) throws SQLException
    {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
        {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
