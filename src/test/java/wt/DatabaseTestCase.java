/*
 * Gives every test a fresh H2 in-memory database and its own log folder. Subclasses seed tables
 * with sql, call a utility, then check its result with count and its log files with log. The
 * system properties point the utilities at the same database and folder. JUnit runs openDatabase
 * before each test and closeDatabase after it, so connection is only valid between them.
 */
package wt;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import wt.util.WTProperties;

/**
 * Gives each test a stand-in database of its own (in memory, the URL of wt.properties otherwise) and a log
 * folder of its own, both handed to the utilities through the system properties that override wt.properties.
 */
public abstract class DatabaseTestCase
{
    /**
     * Counts databases across all subclasses in the JVM, so each test gets a new name (mem:test1,
     * mem:test2, ...) and never sees an earlier test's rows.
     */
    private static int databases;

    /**
     * JUnit fills this with a new temporary folder for every test method and deletes it
     * afterwards.
     */
    @TempDir
    protected File logs;

    protected Connection connection;

    @BeforeEach
    void openDatabase() throws Exception
    {
        // The class comment says the system property overrides wt.properties, so the previous
        // test's URL is cleared before the local settings are read.
        System.clearProperty("wt.db.url");
        Properties settings = WTProperties.getLocalProperties();
        // Replaces the driver prefix and database name up to the first ';' and keeps any options
        // after it. For example, jdbc:h2:./wt;MODE=Oracle in the third test becomes
        // jdbc:h2:mem:test3;MODE=Oracle. If wt.properties has no wt.db.url, getProperty gives null
        // and this line throws.
        String url = settings.getProperty("wt.db.url").replaceFirst("jdbc:h2:[^;]*", "jdbc:h2:mem:test" + (++databases));
        System.setProperty("wt.db.url", url);
        System.setProperty("wt.logs.dir", logs.getPath());
        // Under H2's rules, an in-memory database without DB_CLOSE_DELAY lives only while a
        // connection to it is open, so this connection keeps the test's database alive until
        // closeDatabase.
        connection = DriverManager.getConnection(url, settings.getProperty("wt.db.user"), settings.getProperty("wt.db.password"));
    }

    @AfterEach
    void closeDatabase() throws Exception
    {
        // Closing the last connection drops this test's in-memory database.
        connection.close();
    }

    /**
     * Runs the statements in the order given on one Statement. JDBC connections start in
     * auto-commit, so each change is committed and visible to other connections.
     */
    protected void sql(String... statements) throws Exception
    {
        Statement statement = connection.createStatement();
        for (int i = 0; i < statements.length; i++)
        {
            statement.execute(statements[i]);
        }
        statement.close();
    }

    /**
     * Returns the first column of the first row. Tests also use it to read single ids, not only
     * COUNT(*). A NULL value gives 0, and a query with no rows throws at getLong.
     */
    protected long count(String query) throws Exception
    {
        Statement statement = connection.createStatement();
        ResultSet rs = statement.executeQuery(query);
        rs.next();
        long count = rs.getLong(1);
        statement.close();
        return count;
    }

    protected String log(String name) throws Exception
    {
        // Reads the whole file as UTF-8 and throws if the utility never wrote a file of that name.
        return Files.readString(new File(logs, name).toPath());
    }
}
