// Stand-in for Windchill's wt.pom.Transaction: a transaction on the MethodContext's connection.
package wt.pom;

import java.sql.Connection;
import java.sql.SQLException;

public class Transaction
{
    private Connection connection = WTConnection.current().getConnection();

    public void start() throws SQLException
    {
        connection.setAutoCommit(false);
    }

    public void commit() throws SQLException
    {
        // Commits at once, even when nested, whereas Windchill defers a nested commit to the
        // outermost transaction.
        connection.commit();
        connection.setAutoCommit(true);
    }

    public void rollback()
    {
        try
        {
            connection.rollback();
            connection.setAutoCommit(true);
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }
}
