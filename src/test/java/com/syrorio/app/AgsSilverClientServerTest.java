package com.syrorio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.form.AgcViewDownloadable;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnText;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.PresentationDataStoreEntry;
import com.syrorio.srv.resources.ClientJobsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The standalone client against the server, started as its users start it in a process of its
 * own: it shows the form CJPerson, which only the server's jar holds (through PvCache), in a
 * window of the presentation's size with its first row; with -b it loads the form from its own
 * class path and fetches no jar. A view run with -v shows the rows the server gives. An unknown
 * view gives the "cannot find" message.
 */
public class AgsSilverClientServerTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * The view CJRows of cj_person's names (the test stores it with its Table): shown, it prints
	 * "CJRows shown N rows first NAME" from the rows it shows.
	 */
	public static class RowsView extends AgcViewDownloadable
	{
		public RowsView()
		{
			AgoViewFormat vf = new AgoViewFormat();
			AgoBandFormat band = new AgoBandFormat("Main");
			AgoColumnText column = new AgoColumnText();
			column.setValueDesc(new TViewValueDescProperty("name"));
			band.appendColumnFormat(column);
			vf.appendBandFormat(band);
			init("CJRows", 0, 0, 300, 200, null, vf);
			Thread t = new Thread(() -> {
				try {
					for (int i = 0; i < 300 && !isShowing(); i++)
						Thread.sleep(100);
					DataCursor c = getRootDataCursor().copyCursor();
					String first = c.gotoFirstNT() ? (String) c.getProperty("name") : null;
					System.out.println("CJRows shown " + getRootDataCursor().getChildEntryCount() + " rows first " + first);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.setDaemon(true);
			t.start();
		}

		protected PresentationDataStoreEntry[] getDataSetEntries()
		{
			return null;
		}

		public Object ag_getValue(DataCursor cursor, int column, Object rowKey, Object tag)
		{
			return null;
		}

		public boolean ag_setValue(DataCursor cursor, int column, Object rowKey, Object tag, Object value)
		{
			return false;
		}
	}

	/** Runs the client; the line the form or view prints once its window shows (null if none came). */
	private static String runClient(boolean withTestClasses, String... args) throws Exception
	{
		List<String> cp = new ArrayList<String>();
		for (String e : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
				.split(File.pathSeparator)) {
			if (withTestClasses || !e.replace('\\', '/').replaceAll("/$", "").endsWith("test-classes"))
				cp.add(e);
		}
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
			String.join(File.pathSeparator, cp), "com.syrorio.app.AgsSilverClient"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			long end = System.currentTimeMillis() + 60000;
			for (String line; System.currentTimeMillis() < end && (line = r.readLine()) != null;) {
				System.out.println("[client] " + line);
				if (line.startsWith("CJPerson shown") || line.startsWith("CJRows shown"))
					return line;
			}
			return null;
		} finally {
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void showsTheServersFormInAWindowOfItsSize() throws Exception
	{
		ClientJobsServer server = ClientJobsServer.shared();
		ClientJobsServer.resetPeople();
		File root = m_tmp.newFolder();
		assertEquals("CJPerson shown 400x300 first Ann", runClient(false, server.url(), "[Silvermaster]", "CJPerson",
			"-c", "2MB", "-AS_ROOT=" + root, "-AS_NOCONSOLE"));
		String index = new String(Files.readAllBytes(new File(root, "lib/cache/jrunner_cache.txt").toPath()), "UTF-8");
		assertTrue(index, index.contains("cjforms.jar"));

		File local = m_tmp.newFolder();
		assertEquals("CJPerson shown 400x300 first Ann", runClient(true, server.url(), "Silvermaster", "CJPerson",
			"-b", "-AS_ROOT=" + local, "-AS_NOCONSOLE"));
		assertFalse(new File(local, "lib/cache").exists());
	}

	@Test
	public void aViewRunWithVShowsTheServersRows() throws Exception
	{
		ClientJobsServer server = ClientJobsServer.shared();
		ClientJobsServer.resetPeople();
		server.put("/Silvermaster/SilverStream/Meta/Views/CJRows", "text/x-silver-metadata", ("ClassName = \""
			+ RowsView.class.getName() + "\"\nBounds = [0, 0, 300, 200]\nTable = \"cj_person\"\n")
			.getBytes(StandardCharsets.UTF_8));
		assertEquals("CJRows shown 3 rows first Ann", runClient(true, server.url(), "[Silvermaster]", "CJRows", "-v",
			"-b", "-AS_ROOT=" + m_tmp.newFolder(), "-AS_NOCONSOLE"));
	}

	@Test
	public void anUnknownViewCannotBeFound() throws Exception
	{
		ClientJobsServer server = ClientJobsServer.shared();
		CookieHandler cookies = ClientJobsServer.freshCookies();
		try {
			new AgsSilverClientMain().processArguments(new String[] { server.url(), "[Silvermaster]", "CJPerson", "-v" });
			fail();
		} catch (AgoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("CJPerson") && e.getMessage().contains("Silvermaster"));
		} finally {
			CookieHandler.setDefault(cookies);
		}
	}
}
