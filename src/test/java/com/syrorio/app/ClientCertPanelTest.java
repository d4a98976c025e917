/*
 * Opens the certificate prompt on a background thread and finds its dialog by title. It then fills
 * the fields and clicks the button on the event thread, and checks the returned struct.
 */
package com.syrorio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.syrorio.rt.atlas.DialogTestSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The client certificate prompt returns the PKCS12 file and password entered in it. */
public class ClientCertPanelTest
{
	@Test
	public void returnsTheFileAndPasswordEntered() throws Exception
	{
		final ClientCertStruct[] result = new ClientCertStruct[1];
		// promptForCertificate blocks until the dialog closes, so it runs off the test thread.
		Thread prompt = new Thread(() -> result[0] = ClientCertPanel.promptForCertificate());
		prompt.start();

		JDialog dlg = null;
		// Polls up to 200 times every 50 ms, ten seconds in all, for a showing dialog with the
		// prompt's title.
		for (int i = 0; i < 200 && dlg == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && PvrApp.getString(20).equals(((JDialog) w).getTitle()))
					dlg = (JDialog) w;
			}
		}
		assertNotNull("no certificate prompt", dlg);
		// A click made before the modal loop starts would be lost.
		DialogTestSupport.awaitModalLoop(prompt);
		final Container c = dlg.getContentPane();
		SwingUtilities.invokeAndWait(() ->
		{
			((JPasswordField) find(c, JPasswordField.class, null)).setText("p12pass");
			((JTextField) find(c, JTextField.class, null)).setText("certs/client.p12");
			((JButton) find(c, JButton.class, PvrApp.getString(16))).doClick();
		});
		prompt.join(10000);

		assertNotNull(result[0]);
		assertEquals("certs/client.p12", result[0].m_file);
		assertEquals("p12pass", result[0].m_pass);
	}

	/** The first component of exactly class cls (with the text, for buttons). */
	private static Component find(Component c, Class cls, String text)
	{
		// Matching the exact class keeps a JPasswordField from being taken for the JTextField.
		// Text is passed only when cls is JButton, which the cast needs.
		if (c.getClass() == cls && (text == null || text.equals(((JButton) c).getText())))
			return c;
		if (c instanceof Container)
		{
			for (Component k : ((Container) c).getComponents())
			{
				Component found = find(k, cls, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
