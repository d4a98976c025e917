package com.syrorio.srv.ambry;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.DriverManager;

/**
 * JDBC driver logging of the server.
 */
public class Debug
{
	/** Starts the process with JDBC driver logging off. */
	public static void init()
	{
		// Clears any driver log writer set before.
		DriverManager.setLogWriter(null);
	}

	/** Appends the JDBC driver log to the file. */
	public static void setDriverManagerLogOn(String fileName) throws IOException
	{
		// Appends rather than truncates, and the writer flushes on every println.
		DriverManager.setLogWriter(new PrintWriter(new FileWriter(fileName, true), true));
	}
}
