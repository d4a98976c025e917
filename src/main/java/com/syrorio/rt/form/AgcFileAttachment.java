package com.syrorio.rt.form;

import com.syrorio.rt.localaccess.LocalAccess;
import com.syrorio.rt.localaccess.SilverStreamLocalAccessor;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoData;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * This class makes an attachment saved in a table easy to access and to
 * transfer to and from the local disk.
 */
public class AgcFileAttachment extends PvInvisibleControlBase implements TableDataStoreUser
{

	/*==================== INSTANCE VARIABLES ====================*/

	private AgoData	m_dataHelper			= new AgoData();

	/**
	 * Set by tableDataStoreQuery and only run lazily by doQuery; m_lastQuery lets identical
	 * queries skip a reload.
	 */
	private String			m_nextQuery;							// current/next query
	private String			m_lastQuery;							// last query issued
	private Object[] 		m_queryValues;							// values to use in a query to get the attachment
	private boolean			m_contentsAreByteArray;					// true if the attachment is a byte[]
	private AgfForm			m_form;									// the containing form object
	private LocalAccess		m_localAccess;							// the class used to access local files


	/*==================== METHODS ====================*/

	public void init(int queryValueCount, boolean byteArray)
    {
		// The array length fixes how many key values setContents writes into a newly inserted row,
		// so it must be called before setContents or upload.
		m_queryValues = new Object[queryValueCount];
		m_contentsAreByteArray = byteArray;
	}

	public boolean usingTableDataStore()
    {
        return true;
    }

    public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix) throws AgoException
    {
        m_dataHelper.initTableDataStore(topLevel, dataSource, rowKeyPrefix);
    }

    public TableDataStore getTableDataStore()
    {
        return m_dataHelper.getTableDataStore();
    }

    public String getTableDataStoreName()
    {
        return getName();
    }

	public String getTableDataStoreDatabase()
	{
		return getForm().getTableDataStoreDatabase();
	}

    public Vector getTableDataStoreChildren()
    {
        return null;
    }

    public void tableDataStoreQuery(String queryString, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        m_nextQuery = queryString;
    }

    public void fixupTableDataStoreException(Exception e)
    {
        // no fixup needed
    }

	public void close()
    {
		// required by TableDataStoreUser; nothing to release
    }

	/**
	 * Return the attachment contents from the database.
	 * 
	 * @return The attachment contents from the database.
	 */
	public Object getContents()
    {
        // Any failure to run the query or read the row, including no query set yet, is reported as
        // a missing attachment by returning null rather than as an error.
        try
        {
            doQuery();
        }
        catch (AgoApiException exx)
        {
			return null;		// no attachment - throw away this exception
		}

        try
        {
            if (!m_dataHelper.gotoFirst())
                return null;
            return m_dataHelper.getProperty(0);
        }
        catch (AgoApiException exx)
        {
			return null;		// no attachment - throw away this exception
        }
    }

	/**
	 * Set the attachment contents into the database.
	 * 
	 * @param contents The attachment contents to set in the database.
	 */
    public void setContents(Object contents) throws AgoSecurityException,
						                            AgoTransientSystemException, AgoUnrecoverableSystemException,
						                            AgoInvalidDataException, AgoMissingDataException,
						                            AgoDataConcurrencyException, AgoApplicationException
	{
		// check the data type
		if (!(contents instanceof byte[]) && !(contents instanceof String))
			throw new AgoApplicationException(null, FormRsrc.getIC(), 10);

		// The query only runs when its text differs from the last one issued, so a repeat call
		// reuses the rows already loaded; an unset query throws here, before any row is touched.
		doQuery();
		// With no existing row a new one is inserted, and the query values go into properties 1..n
		// in order; property 0 is always the contents, so the query values must line up with the
		// columns after it.
		if (!m_dataHelper.gotoFirst())
		{
			m_dataHelper.insertAfter();
			for (int i=0; i<m_queryValues.length; ++i)
			{
				m_dataHelper.setProperty(i+1, m_queryValues[i]);
			}
		}
		m_dataHelper.setProperty(0, contents);
		m_dataHelper.updateRows();
	}

	/**
	 * Download the attachment to the local file system and optionally start
	 * the executable associated with the file.
	 * 
	 * @param localFile The local file to write.
	 * @param launch true to launch the file, false just to save the file.
	 */
	public void download(File localFile, boolean launch) throws AgoSecurityException, IOException
	{
		OutputStream out = null;
		PrintWriter pw = null;
		try
		{
			// The output stream is opened before the contents are fetched, so the local file is
			// created even when there is no attachment and nothing is written to it.
			if (!launch)
				out = writeFile(localFile);
			else
				out = writeAndLaunchFile(localFile);
			
			// get the attachment contents
			Object c = getContents();
			if (c == null)
				return;
			if (c instanceof byte[])
				out.write((byte[])c);
			else
			{
				// String contents go through a PrintWriter using the platform default encoding;
				// closing pw in the inner try also flushes the text into out before out is closed.
				pw = new PrintWriter(out);
				pw.print(c);
			}
		}
		finally
		{
			try
			{
				if (pw != null)
					pw.close();
			}
			finally
			{
				if (out != null)
					out.close();
			}
		}
	}

	/**
	 * Upload the attachment to the database, optionally deleting the file
	 * after uploading it.
	 * 
	 * @param localFile The local file to upload.
	 * @param delete true to delete the file, false to just upload the file.
	 */
	public void upload(File localFile, boolean delete) throws AgoSecurityException,
													          AgoTransientSystemException, AgoUnrecoverableSystemException,
													          AgoInvalidDataException, AgoMissingDataException,
													          AgoDataConcurrencyException, IOException
	{
		InputStream in = null;
		ByteBufferOutputStream out = null;
		try
		{
			if (!delete)
				in = readFile(localFile);
			else
				in = readAndDeleteFile(localFile);

			// m_contentsAreByteArray decides whether the file is stored as raw bytes or as text
			// decoded with the platform default encoding, so it has to match the column's type.
			if (m_contentsAreByteArray)
			{
				out = new ByteBufferOutputStream();
				StreamHelper.copyOut(in, out);
				Object c = out.toByteArray();
				setContents(c);
			}
			else
			{
				InputStreamReader reader = new InputStreamReader(in);
				StringWriter writer = new StringWriter();
				StreamHelper.copyOut(reader, writer);
				Object c = writer.toString();
				setContents(c);
			}
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			finally
			{
				if (in != null)
					in.close();
			}
		}
	}

	/**
	 * Write contents to the specified local file.
	 * 
	 * @param file The local file to write.
	 */
	public OutputStream writeFile(File file) throws AgoSecurityException, IOException
	{
		return getLocalAccess().writeFile(file);
	}

	/**
	 * Read contents from the specified local file.
	 * 
	 * @param file The local file to read.
	 */
	public InputStream readFile(File file) throws AgoSecurityException, IOException
	{
		return getLocalAccess().readFile(file);
	}

	/**
	 * Delete the specified local file.
	 * 
	 * @param file The local file to delete.
	 */
	public void deleteFile(File file) throws AgoSecurityException, IOException
	{
		getLocalAccess().deleteFile(file);
	}

	/**
	 * Launch the specified local file.
	 * 
	 * @param file The local file to launch.
	 */
	public void launchFile(File file) throws AgoSecurityException, IOException
	{
		getLocalAccess().launchFile(file);
	}

	/**
	 * Prompt the user to choose a file.
	 *
	 * @param caption the message to display in the dialog box
	 * @param defaultFile the default local file to display in the dialog box
	 * @param forSaving true to let the user choose a file location for writing, false to let the user choose an existing file location for reading
	 * @return the file selected or null if none selected
	 */
    public File chooseFile(String caption, File defaultFile, boolean forSaving) throws AgoSecurityException
    {
		return getLocalAccess().chooseFile(caption, defaultFile, forSaving);
	}

	/**
	 * Write contents to the specified local file then launch the file, returning
	 * the OutputStream that can be used to write the file.
	 * 
	 * @param file The local file to write and launch.
	 */
	public OutputStream writeAndLaunchFile(File file) throws AgoSecurityException, IOException
	{
		return getLocalAccess().writeAndLaunchFile(file);
	}

	/**
	 * Read contents from the specified local file then delete the file, returning
	 * the InputStream that can be used to read the file.
	 * 
	 * @param file The local file to read and delete.
	 */
	public InputStream readAndDeleteFile(File file) throws AgoSecurityException, IOException
	{
		return getLocalAccess().readAndDeleteFile(file);
	}


	/*==================== INTERNAL METHODS ====================*/

    private void doQuery() throws AgoSecurityException,
								  AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        if (m_nextQuery == null)
            throw new AgoApplicationException(null, FormRsrc.getIC(), 14);

        // String equality, not identity, decides reuse; after setContents changes the data, the
        // same query text will not re-read it.
        if (m_nextQuery.equals(m_lastQuery))
            return;

        m_dataHelper.tableDataStoreQuery(m_nextQuery, null);
        m_lastQuery = m_nextQuery;
    }

	private LocalAccess getLocalAccess() throws AgoSecurityException
	{
		// Created once on first use and then reused; any failure while building it, including a
		// missing frame, surfaces as a security exception.
		if (m_localAccess == null)
		{
			try
			{
				m_localAccess = new SilverStreamLocalAccessor(getForm().getFrame());
			}
			catch (Exception exx)
			{
                throw new AgoSecurityException(exx, FormRsrc.getIC(), 9);
			}
		}
		return m_localAccess;
	}

	private AgfForm getForm()
	{			
		// The form is looked up once and cached; if findForm returns null the lookup is tried
		// again on the next call.
		if (m_form == null)
		{			
			m_form = m_helper.findForm();
		}
		return m_form;			
	}

}
