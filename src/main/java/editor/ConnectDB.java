/*
 * Opens a SQLite database at a file path through JDBC and keeps one connection and one statement
 * that callers share. closeDataSource releases the statement and then the connection.
 */
package editor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectDB
{
	private Connection conn = null;
	private Statement stmt = null;
		
	public ConnectDB(String sDbPath)
	{
		try
		{
			// Loads the SQLite JDBC driver before the connection is opened. Any failure here ends
			// the process with status 1.
			Class.forName("org.sqlite.JDBC").newInstance();
			// The path is appended to the "jdbc:sqlite:" prefix, so "data.db" becomes
			// "jdbc:sqlite:data.db".
			conn = DriverManager.getConnection("jdbc:sqlite:" + sDbPath);
			stmt = conn.createStatement();
		}
		catch (SQLException error)
		{
			System.out.println("Program aborted. Connection to the database could not be stablished: " + error);
			System.exit(1);
		}
		catch (Exception error)
		{
			System.out.println("Program aborted. Could not access the data source: " + error);
			System.exit(1);
		}
	}
	
	/**
	 * Every call hands back the same Statement, and running a new query on it closes the ResultSet
	 * of the previous one.
	 */
	public Statement getStatement() throws SQLException
	{
		return stmt;
	}

	public void closeDataSource() throws SQLException
	{
		stmt.close();
		conn.close();
	}
}
