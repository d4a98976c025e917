/*
 * Carries text to and from the system clipboard. Writing wraps a char array in a TextTransfer,
 * which hands the text out either as a String or as a stream of two bytes per char, low byte
 * first. Each form is converted and cached the first time it is requested. Reading takes the
 * String flavor when it is offered and otherwise decodes that byte stream back into a String,
 * giving null on any failure.
 */
package com.syrorio.rt.textedit;

import com.syrorio.rt.atlas.AtClipboard;
import com.syrorio.rt.util.AgByteBuffer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes text available to the system clipboard as a string
 * or as a plain text stream of little-endian Unicode bytes.
 * Also provides static helper methods for accessing this
 * clipboard in various ways.
 */
public class TextTransfer
	implements
		Transferable
{
	private String	m_text;
	private char	m_chars[];
	private byte	m_unibytes[];
	
	public static void textToClipboard(char[] text)
	{
		Transferable t = new TextTransfer(text);
		AtClipboard.getSystemClipboard().setContents(t, null);
	}

	public static String textFromClipboard()
	{
		return textFromTransferable(AtClipboard.getSystemClipboard().getContents(null));
	}

	public static String textFromTransferable(Transferable t)
	{
		String text= null;
		
		if (t == null)
		{
			return null;
		}
		try
		{
			if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				text= (String) t.getTransferData(DataFlavor.stringFlavor);
			}
			else
			{
				if (t.isDataFlavorSupported(DataFlavor.plainTextFlavor))
				{
					InputStream in= (InputStream) t.getTransferData(DataFlavor.plainTextFlavor);
					AgByteBuffer bb = new AgByteBuffer(in);
					in.close();
					byte[] bytes=  bb.toByteArray();

					int len = bytes.length;
					// The writer below ends its stream with two zero bytes, so a trailing zero
					// pair is dropped: "Hi" arrives as 48 00 69 00 00 00, len 6 becomes 4, and two
					// chars result. A stream shorter than two bytes throws here, and the catch
					// turns that into null.
					if (bytes[len-1] == 0 && bytes[len-2] == 0)
					{
						// if the last 2 bytes are null,
						// correct by decrementing the length 
						// as below
						len = len -2;
					}
					char[] chars= new char[len/2];
					int out= 0;
					
					for (int i= 0; i < len; i += 2)
					{
						// combine a little-endian byte pair into one char
						chars[out++]= (char) (((bytes[i + 1] & 0xff) << 8) + (bytes[i] & 0xff));
					}
					text= new String(chars);
				}
			}
		}
		catch (Exception ex)
		{
			text= null;
		}
		return text;
	}

	/**
	 * Looks only for the string flavor, so contents that offer just the plain-text stream report
	 * false.
	 */
	public static boolean canPaste()
	{
		Transferable t = AtClipboard.getSystemClipboard().getContents(null);

		if (t != null)
		{
			return t.isDataFlavorSupported(DataFlavor.stringFlavor);
		}
		return false;
	}

	private DataFlavor[] m_Flavors= {DataFlavor.stringFlavor,
          DataFlavor.plainTextFlavor};

	public TextTransfer(String text)
	{
		m_text= text;
	}

	public TextTransfer(char[] text)
	{
		m_chars= text;
	}

	public synchronized Object getTransferData(DataFlavor flavor)
					throws UnsupportedFlavorException, IOException
	{
		String value_string= "";

		// return the transferable object based on the mime type
		if (flavor.equals(m_Flavors[0]))
		{
			if (m_text == null)
			{
				m_text= new String(m_chars);
			}
			return m_text;
		}
		else if (flavor.equals(m_Flavors[1]))
		{
			if (m_chars == null)
			{
				m_chars= m_text.toCharArray();
			}
			if (m_unibytes == null)
			{
				if (m_chars == null)
				{
					m_chars= m_text.toCharArray();
				}
				// Two bytes per char, plus two extra that Java leaves zero to form the terminator
				// textFromTransferable strips; for example 'A' becomes 41 00, then 00 00.
				m_unibytes= new byte[m_chars.length * 2 + 2];

				for (int i= 0; i < m_chars.length; i++)
				{
					char c= m_chars[i];
					m_unibytes[i * 2]= (byte) c;
					m_unibytes[i * 2 + 1]= (byte) (c >> 8);
				}
			}
			// Each call builds a fresh stream over the cached bytes, so every request reads from
			// the start.
			return new ByteArrayInputStream(m_unibytes);
		}

		throw new UnsupportedFlavorException(flavor);
	}

	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		return m_Flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		if (flavor == null)
		{
			return false;
		}
		for (int i= 0; i < m_Flavors.length; i++)
		{
			if (flavor.equals(m_Flavors[i]))
			{
				return true;
			}
		}
		return false;
	}
}
