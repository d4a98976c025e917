package com.syrorio.srv.mail;

import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A mail message the server builds (recipients, sender, subject, text parts) and sends
 * through an SMTP server.
 */
public class AgoMailSend {
	private Vector m_to = new Vector();
	private InternetAddress m_from;
	private String m_subject;
	private MimeMultipart m_parts = new MimeMultipart();

	/** Adds a recipient; personal is the display name and may be null. */
	public void addToAddress(String personal, String address) throws UnsupportedEncodingException {
		// The recipient order here is the order of the TO header. Encoding the display name can
		// throw UnsupportedEncodingException.
		m_to.addElement(new InternetAddress(address, personal));
	}

	public void setSubject(String subject) {
		m_subject = subject;
	}

	/** Sets the sender; an address without '@' is taken as the sender's host. */
	public void setFrom(String personal, String address) throws UnsupportedEncodingException {
		// address must not be null. For example, a host name h becomes server@h.
		if (address.indexOf('@') < 0)
			address = "server@" + address;
		m_from = new InternetAddress(address, personal);
	}

	public void addPlainTextPart(String text) throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setText(text);
		m_parts.addBodyPart(part);
	}

	/** Sends the message through the SMTP server of that host. */
	public void submitMessage(String smtpHost) throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		// Each send gets a new session, so the message goes only through the host given here.
		MimeMessage msg = new MimeMessage(Session.getInstance(props));
		if (m_from != null)
			msg.setFrom(m_from);
		// All recipients added so far go into the TO header, in the order they were added.
		msg.setRecipients(Message.RecipientType.TO,
			(InternetAddress[]) m_to.toArray(new InternetAddress[m_to.size()]));
		msg.setSubject(m_subject);
		// The parts stay in this object after sending, so a second send repeats every part added
		// before it.
		msg.setContent(m_parts);
		Transport.send(msg);
	}
}
