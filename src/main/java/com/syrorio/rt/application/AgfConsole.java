package com.syrorio.rt.application;

import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.jform.AgcJTextArea;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JScrollPane;

/**
 * This form is a console for displaying redirected output, optionally copied to a log file.
 */
public class AgfConsole extends AgfForm implements ActionListener
{
	public JScrollPane m_texteditScrollPane;
	/**
	 * This text area holds all of the console output.
	 */
	public AgcJTextArea m_textedit;

	public JScrollPane Text1ScrollPane;

	/**
	 * Private event id fired when the console is closed.
	 */
	public static final int CONSOLE_CLOSED = 20;

	/**
	 * This object contains the actual frame that the console is showing in
	 */
	private AgaFrame m_frame;

	/**
	 * The Print Stream you can use
	 */
	private AgoTextAreaPrintStream m_consolePrintStream;

	/**
	 * This is the text to use for the frame's title.
	 */
	private String m_title;

	/** This is a print writer for output on this output stream. This is used when you
	 * wish to copy the text written to this console to a log file.
	 *
	 */
	private PrintWriter m_logOutputWriter;

	/** The Object which owns this console dialog.
	 */
	private Object m_ownerdata;

	/**
	 * The frame's icon image, cached here in case the frame isn't built
	 */
	private Image m_frameicon;

	/**
	 * Button used to clear the console of text.
	 */
	public AgcButtonImage Clear;

	/**
	 * Button which allows the user to write the console data to a file
	 */
	public AgcButtonImage Save;

	/**
	 * Closes the console without exiting
	 */
	public AgcButtonImage Close;

	/**
	 * This puts a border at the base of the form
	 */
	public AgcRectangle ButtonRect;

	/**
	 * Constructor
	 */
	public AgfConsole()
	{
		try
		{
			setTransparent(false);
			setBackground(AgoColorManager.getColor(224, 224, 224));
			setBackgroundImageMode(2);
			agData.setDataMode(3);
			agDataMgr.setAutomaticValidationUI(true);

			setName("AgfConsole");
			setBounds(10, 10, 635, 340);
			m_textedit = new AgcJTextArea() ;
			m_textedit.setName("m_textedit") ;
			m_texteditScrollPane = new JScrollPane(m_textedit) ;
			m_texteditScrollPane.setBounds(10, 10, 605, 285);

			m_textedit.setFont(new java.awt.Font("SansSerif", 0, 11));
			m_textedit.setLineWrap(false);
			m_textedit.setWrapStyleWord(true) ;
			m_textedit.setMargin(new java.awt.Insets(1,1,1,1));
			m_textedit.setEditable(false);
			m_textedit.setForeground(Color.black);
			m_textedit.setBackground(Color.white);

			Clear = new AgcButtonImage();
			Clear.setName("Clear");
			Clear.setBounds(10, 320, 75, 20);
			Clear.setText("Clear");
			Clear.setFont(new java.awt.Font("Helvetica", 1, 16));
			Clear.setHoverMode(true);
			Clear.setBezeled(false);
			Clear.setButtonGroup("DefaultButtonGroup");
			Clear.setTransparent(true);

			Save = new AgcButtonImage();
			Save.setName("Save");
			Save.setBounds(85, 320, 140, 20);
			Save.setText("Save to File");
			Save.setFont(new java.awt.Font("Helvetica", 1, 16));
			Save.setHoverMode(true);
			Save.setBezeled(false);
			Save.setButtonGroup("DefaultButtonGroup");
			Save.setTransparent(true);

			Close = new AgcButtonImage();
			Close.setName("Close");
			Close.setBounds(510, 320, 110, 20);
			Close.setText("Close");
			Close.setFont(new java.awt.Font("Helvetica", 1, 16));
			Close.setHoverMode(true);
			Close.setBezeled(false);
			Close.setButtonGroup("DefaultButtonGroup");
			Close.setTransparent(true);

			ButtonRect = new AgcRectangle();
			ButtonRect.setName("ButtonRect");
			ButtonRect.setBounds(0, 319, 635, 21);
			ButtonRect.setColor(com.syrorio.rt.gui.AgoColorManager.getColor(141, 191, 243));
			ButtonRect.setBorderStyle(0);
			ButtonRect.setText("");
			ButtonRect.setFont(new java.awt.Font("Helvetica", 0, 12));
			ButtonRect.setForeground(Color.black);
			ButtonRect.setTransparent(false);
		}
		catch(Exception except)
		{
			AGC.printStackTrace(except);
		}
		addControls();
		addBindings();

		// Tab order skips the button bar rectangle, which is decoration only.
		setUserDefinedTabOrder(new Component[] { m_textedit, Clear, Save, Close});
		formLoaded();
	}

	/**
	 * This method adds all of the components of the form to the form instance.
	 */
	protected void addAllFormControls()
	{
		add(m_texteditScrollPane);
		add(Clear);
		Clear.addActionListener(this);
		add(Save);
		Save.addActionListener(this);
		add(Close);
		Close.addActionListener(this);
		add(ButtonRect);
	}

	/**
	 * This method adds bindings to the controls on the form.
	 */
	protected void addBindings()
	{
		addExpDependencies();
	}

	/**
	 * This is the Java Event Handler for all form controls.
	 */

	public void actionPerformed(java.awt.event.ActionEvent event)
	{
		Object o = event.getSource() ;
		if(o == Save)
			handle_Save_actionPerformed(event) ;
		else if(o == Close)
			handle_Close_actionPerformed(event) ;
		else if(o == Clear)
			handle_Clear_actionPerformed(event) ;
		else
			super.actionPerformed(event) ;
	}

	/**
	 * Handles clicking on the close button, which hides the console.
	 */
	private void handle_Close_actionPerformed(java.awt.event.ActionEvent event)
	{
		closeConsole() ;
	}

	/**
	 * Brings up a file dialog and allows the user to save the current console
	 * output to a file.
	 */
	private void handle_Save_actionPerformed(java.awt.event.ActionEvent event)
	{
		PrintWriter writer = null;
		try
		{
			FileDialog dialog = new FileDialog(getFrame(), "Save As...", FileDialog.SAVE);
			dialog.show();
			String file = dialog.getFile();
			// A null file name means the user cancelled the dialog; nothing is written.
			if(file == null)
				return;
			String dir = dialog.getDirectory();
			// Saving overwrites any existing file with the full text area contents.
			writer = new PrintWriter(new FileWriter(dir + File.separator + file));
			writer.write(m_textedit.getText());
		}
		catch(Exception e)
		{
			agDialog.displayError(e);
		}
		finally
		{
			try
			{
				if(writer != null)
					writer.close();
			}
			catch(Exception e)
			{
				;
			}
		}
	}

	/**
	 * Clears the current output in the console.
	 */
	private void handle_Clear_actionPerformed(java.awt.event.ActionEvent event)
	{
		m_textedit.setText("");
	}

	protected void formLoaded()
	{
		// Set the system colors on all the buttons in the form
		agDialog.setDialogSystemColors(ButtonRect, Clear, Save);
		// Close is passed in a second call because it is not part of the first call's button pair.
		agDialog.setDialogSystemColors(null, Close, null);

		// Need to realize all the layouts
		validate() ;
	}

	/**
	 * Lays out the button bar at the bottom edge and fills the rest with the text area.
	 */
	public void doLayout()
	{
		Dimension d = getSize() ;
		Rectangle r = ButtonRect.getBounds() ;
		Rectangle r1 = Clear.getBounds() ;
		Rectangle r2 = Save.getBounds() ;
		Rectangle r3 = Close.getBounds() ;

		int pad = 2;	// Padding around the text area

		// Top of the button bar; all vertical positions below are taken relative to the bar's old
		// top, so the buttons keep their offsets inside it.
		int y = d.height - r.height ;

		// Anchor the button bar and its buttons to the bottom; the close button also follows the right edge
		ButtonRect.setBounds(0, y, d.width, r.height) ;
		Clear.setLocation(r1.x, y + (r1.y - r.y)) ;
		Save.setLocation(r2.x, y + (r2.y - r.y)) ;
		// The close button keeps its distance from the right edge: its x grows by however much the
		// form is wider than the button bar was. With the initial 635-wide bar and a 835-wide
		// form, x moves from 510 to 710.
		Close.setLocation(r3.x + (d.width - r.width), y + (r3.y - r.y)) ;

		y -= pad ;
		// Text area fills the space above the bar with a 2-pixel margin on every side; its height
		// is the bar top minus twice the pad.
		m_texteditScrollPane.setBounds(pad, pad, d.width - pad*2, y - pad) ;
	}

	/** Creates the AgoTextAreaPrintStream that writes to this console's text area.
	 * @param logfilename the name of the file to initialize as where we send data as well (can be null).
	 */
	public final synchronized PrintStream init(String ok, String logfilename, String title)
	{
		// The print stream is given the text area and a size of 65536; each call replaces the
		// previous stream without closing it.
		m_consolePrintStream = new AgoTextAreaPrintStream(m_textedit, 65536);
		m_title = title;
		// The close button's label comes from the caller, so hosts can name it.
		Close.setText(ok);
		setLogFile(logfilename);
		return m_consolePrintStream;
	}

	/** Closes the frame that this console is in and frees up any resources.
	 */
	public final synchronized void quit()
	{
		hide();
		if(m_frame != null)
		{
			m_frame.dispose();
		}
		if(m_consolePrintStream != null)
		{
			// The writer is detached from the print stream before both are closed, so the stream
			// never writes to a closed log.
			if(m_logOutputWriter != null)
			{
				m_consolePrintStream.setLogWriter(null);
				m_logOutputWriter.close();
				m_logOutputWriter = null;
			}
			m_consolePrintStream.close();
			m_consolePrintStream = null;
		}
	}

	/** Sets the log file that console output is copied to.
	 *
	 * @param logfilename the name of the file to initialize as where we send data as well (can be null).
	 */
	public final synchronized void setLogFile(String logfilename)
	{
		// Any earlier log file is closed first, so switching files or passing null always ends
		// logging to the old one.
		if(m_logOutputWriter != null)
		{
			m_logOutputWriter.close();
			// Detach the writer from the print stream before dropping it so no further output
			// reaches a closed writer. This assumes init has already created the print stream.
			m_consolePrintStream.setLogWriter(null);
			m_logOutputWriter = null;
		}
		if(logfilename == null)
			return;
		try
		{
			File logfile = new File(logfilename);
			String parent = logfile.getParent();
			FileWriter writer;
			if(parent != null)
			{
				File dir = new File(parent);
				if(!dir.exists())
					dir.mkdirs();
			}
			// An existing log is appended to, not overwritten. A read-only file only produces an
			// error display; opening it afterwards still throws, which the IOException handler
			// below turns into no logging.
			if(logfile.exists())
			{
				try
				{
					if(!logfile.canWrite())
						throw new AgoException("Can't write to file " + logfile);
				}
				catch(Exception e)
				{
					AgaApplication.displayError(getComponent(), e, "Unable to write to the log file " + logfilename);
				}
				writer = new FileWriter(logfilename, true);
			}
			else
				writer = new FileWriter(logfilename);
			// The marker line is flushed at once so each session's start shows in the file even if
			// nothing else is written.
			m_logOutputWriter = new PrintWriter(writer);
			m_logOutputWriter.println();
			m_logOutputWriter.print("------ BEGIN LOG ");
			m_logOutputWriter.print(new Date());
			m_logOutputWriter.println(" ------");
			m_logOutputWriter.flush();
			m_consolePrintStream.setLogWriter(m_logOutputWriter);
		}
		catch(IOException e)
		{
			;	// Logging to the file just stays off.
		}
	}

	public final synchronized void setIconImage(Image image)
	{
		if(m_frame != null)
			m_frame.setIconImage(image);
		// The icon is kept even when no frame exists yet, so show can apply it once the frame is
		// built.
		m_frameicon = image;
	}

	/**
	 * Hides the console from view.
	 */
	public final synchronized void hide()
	{
		if(m_frame != null)
			m_frame.hide();
	}

	/**
	 * Returns whether the interface is currently showing.
	 */
	public final synchronized boolean isShowing()
	{
		return ((m_frame != null) && m_frame.isShowing());
	}

	/**
	 * Shows the console to the user, creating its frame on first use.
	 */
	public final synchronized void show()
	{
		// If no title was set by init, use the default one.
		if(m_title == null)
			m_title = "Console";
		// The frame is built only on first show; windowClosed clears it, so a closed console gets
		// a fresh frame next time.
		if(m_frame == null)
		{
			m_frame = AgaFrame.showForm(this, m_title);
		}
		else
			m_frame.show();
		// Reapplied on every show so an icon set before the frame existed still appears.
		if(m_frameicon != null)
			m_frame.setIconImage(m_frameicon);
	}

	/** This will send the console closed event when the console is closed.
	 */
	public final void windowClosing(WindowEvent e)
	{
		closeConsole();
	}

	/** Returns the owner data object for this object.
	 * @return the owner data object for this console dialog.
	 */
	public final Object getOwnerData()
	{
		return m_ownerdata;
	}

	/** Sets the Owner data for this dialog.
	 * @param ownerdata the owner data for this console dialog.
	 */
	public final void setOwnerData(Object ownerdata)
	{
		m_ownerdata = ownerdata;
	}

	/**
	 * Closing only hides the frame and notifies listeners; the print stream and log stay open
	 * until quit.
	 */
	private void closeConsole()
	{
		hide();
		firePrivateEvent(CONSOLE_CLOSED, null);
	}

	public final void windowClosed(WindowEvent e)
	{
		// The frame is gone after this event, so the reference is dropped to make show create a
		// new one.
		m_frame = null;
		super.windowClosed(e);
	}
}
