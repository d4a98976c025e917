package com.syrorio.srv.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.form.AgcData;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.form.PvHelperDialog;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.TableDataStoreHTTP;
import com.syrorio.shr.aghttp.AgoHttpManager;

import java.awt.Window;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Data-bound forms against the server: the form CJPerson's agData reads cj_person from the
 * database's download URL with filter and order, its inserts, updates and deletes reach the
 * table (as the administrator, whom the server asks for), and popup and dialog forms the server
 * names (agDialog.getForm, agDialog.showForm) read their rows with their own query.
 */
public class DataBoundFormTest
{
	/**
	 * JUnit makes a new instance per test, so each test starts with fresh cookies; tearDown
	 * restores the old handler.
	 */
	private CookieHandler m_cookies = ClientJobsServer.freshCookies();

	@After
	public void tearDown()
	{
		// Removes any authenticator a test installed so the next test starts without it.
		Authenticator.setDefault(null);
		CookieHandler.setDefault(m_cookies);
	}

	/** The form CJPerson as a main form of the server's master database. */
	static AgfForm mainForm(ClientJobsServer server, String user, String password) throws Exception
	{
		// Every login prompt gets the same user and password.
		AgoHttpManager.setUserLogin((title, error, name, masks) -> new AgoUserLoginInfo(user, password));
		String db = server.url() + "/Silvermaster";
		AgfForm form = new ClientJobsForm();
		form.initAsMainForm(new PvIC(new URL(db + "/")), null, null, db);
		return form;
	}

	@Test
	public void agDataReadsQueriesAndSavesRows() throws Exception
	{
		ClientJobsServer server = ClientJobsServer.shared();
		// The shared server keeps rows between tests, and this test changes them.
		ClientJobsServer.resetPeople();
		AgfForm form = mainForm(server, "admin", "admin");
		AgcData data = form.agData;
		assertTrue(data.gotoFirst());
		assertEquals("Ann", data.getProperty("Name"));
		assertEquals(Integer.valueOf(31), data.getProperty("Age"));

		// Age > 30 gives Ann and Cy; the name filter drops Ann.
		data.query("Age > 30 and not (Name like 'A%')", "Age desc");
		assertTrue(data.gotoFirst());
		assertEquals("Cy", data.getProperty("Name"));
		assertFalse(data.gotoNext());
		// A null filter drops the earlier filter; Name desc gives Cy, Bo, Ann.
		data.query(null, "Name desc");
		assertTrue(data.gotoFirst());
		assertEquals("Cy", data.getProperty("Name"));
		data.setProperty("Age", Integer.valueOf(41));
		// After Cy comes Bo, who is deleted.
		assertTrue(data.gotoNext());
		data.delete();
		data.gotoLast();
		data.insertAfter();
		data.setProperty("Name", "Dee");
		data.setProperty("Age", Integer.valueOf(22));
		// All changes are sent at once; the table shows Cy 41, Bo gone and Dee 22.
		data.updateRows();
		assertFalse(data.haveRowsChanged());
		assertEquals("Ann 31;Cy 41;Dee 22;", table());

		// a control's store, named after the form's
		AgMetaData rows = new TableDataStoreHTTP(server.url() + "/Silvermaster")
			.getRows("CJPerson/List", "age < 30", null, "name", null);
		assertEquals("Dee", rows.getFirstChild().getNextMetaData().getProperty("name"));

		// Age < 40 now gives Ann 31 and Dee 22, since Cy is 41.
		AgfForm popup = form.agDialog.getForm("CJPopup", "Age < 40", "Name", null);
		assertTrue(popup instanceof ClientJobsForm.Popup);
		assertTrue(popup.agData.gotoFirst());
		assertEquals("Ann", popup.agData.getProperty("Name"));
		assertTrue(popup.agData.gotoNext());
		assertEquals("Dee", popup.agData.getProperty("Name"));
		assertFalse(popup.agData.gotoNext());

		// a dialog form the server names, shown modeless
		AgfForm dialog = (AgfForm) form.agDialog.showForm("People", "CJPopup", "Age > 35", null, null,
			PvHelperDialog.FORM_MODELESS, false, -1, -1);
		Window w = SwingUtilities.getWindowAncestor(dialog);
		try {
			assertTrue(w.isShowing());
			assertTrue(dialog.agData.gotoFirst());
			assertEquals("Cy", dialog.agData.getProperty("Name"));
			assertFalse(dialog.agData.gotoNext());
		} finally {
			// Disposed in finally so the window does not stay open after a failure.
			w.dispose();
		}
	}

	private static String table() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		try (Connection conn = ClientJobsServer.connect(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT name, age FROM cj_person ORDER BY name")) {
			while (rs.next())
				sb.append(rs.getString(1)).append(' ').append(rs.getInt(2)).append(';');
		}
		return sb.toString();
	}
}
