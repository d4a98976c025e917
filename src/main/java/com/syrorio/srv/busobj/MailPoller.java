/*
 * Polls the POP3 accounts listed by DBRegistry on a daemon timer. Each account's messages go
 * through the "mailReceived" event of that account's holder. A message that no listener refuses is
 * flagged deleted and is then expunged when the inbox closes.
 */
package com.syrorio.srv.busobj;

import com.syrorio.rts.rtsutil.DBRegistry;
import com.syrorio.rts.rtsutil.POP3User;
import com.syrorio.srv.http.httpd;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Reads the server's POP3 mail accounts every POP.Poll.Interval minutes (none when 0) and
 * hands each message to the account's business objects (event "mailReceived"); a message
 * they all accept is deleted.
 */
public class MailPoller {
	private httpd m_server;
	private Timer m_timer;

	public MailPoller(httpd server) {
		m_server = server;
	}

	/** (Re)starts the polling with the server's current interval. */
	public synchronized void scheduleReadMail() {
		// Cancelling the old timer first makes each call replace the schedule; a zero or negative
		// interval leaves polling stopped.
		if (m_timer != null)
			m_timer.cancel();
		m_timer = null;
		long minutes = m_server.getPopPollInverval();
		if (minutes <= 0)
			return;
		// The first poll comes one interval after scheduling: 5 minutes gives a delay and a period
		// of 300000 ms.
		m_timer = new Timer("MailPoller", true);
		m_timer.schedule(new TimerTask() {
			public void run() {
				readMail();
			}
		}, minutes * 60000, minutes * 60000);
	}

	private void readMail() {
		Vector users = DBRegistry.getMailUsers();
		for (int i = 0; users != null && i < users.size(); i++) {
			POP3User user = (POP3User) users.elementAt(i);
			ObjectHolder holder = m_server.getMailObjectHolder(user.getUser());
			// Accounts with no holder are skipped without connecting.
			if (holder == null)
				continue;
			try {
				Store store = Session.getInstance(new Properties()).getStore("pop3");
				store.connect(user.getHost(), user.getUser(), user.getPassword());
				try {
					Folder inbox = store.getFolder("INBOX");
					inbox.open(Folder.READ_WRITE);
					Message[] msgs = inbox.getMessages();
					for (int j = 0; j < msgs.length; j++) {
						// fireEvent is false when any listener refused or failed, so the message
						// stays on the server and is offered again at the next poll.
						if (holder.fireEvent(m_server.getSession(), "mailReceived", msgs[j]))
							msgs[j].setFlag(Flags.Flag.DELETED, true);
					}
					// close(true) expunges, so flagged messages are removed only here; a failure
					// before this leaves them all in place.
					inbox.close(true);
				} finally {
					store.close();
				}
			} catch (Exception e) {
				// A failing account is reported only with mail debugging on, and the loop goes on
				// to the next account.
				if (m_server.getMailDebug() > 0)
					System.out.println("MailPoller: " + user.getUser() + "@" + user.getHost() + ": " + e);
			}
		}
	}
}
