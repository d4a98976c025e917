/*
 * Shows a modal dialog that asks for a file path and a password, and hands them back only when OK
 * closed it. promptForCertificate builds the panel, puts it in a dialog and blocks until a button
 * hides that dialog. actionPerformed records the outcome in fields that the static method then
 * reads. Every edit to the path field re-runs updateButtonState, which enables OK only for paths
 * longer than three characters. Escape is routed to Cancel and Enter to OK, and both buttons show
 * a blurred shadow of their text drawn into an icon.
 */
package com.syrorio.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

/**
 * Acts as its own listener for all three buttons and for the path field's document, so every click
 * and edit arrives in the methods below.
 */
public class ClientCertPanel extends JPanel implements ActionListener, DocumentListener
{
	private JTextField   m_certFile;
	private JLabel       m_certLabel;
	/**
	 * Opens a file chooser; a confirmed choice is written into m_certFile.
	 */
	private JButton      m_certBrowse;
	private JPasswordField       m_pass;
	private JLabel       m_passLabel;
	private JButton      m_ok;
	private JButton      m_cancel;
	/**
	 * Set by promptForCertificate after construction; actionPerformed hides it, so the buttons
	 * expect it to be non-null by the time they are pressed.
	 */
	private JDialog      m_dialog;
	/**
	 * Set only by the OK branch of actionPerformed; it stays false after Cancel, Escape or closing
	 * the window.
	 */
	private boolean      m_confirmed;
	
	
	public ClientCertPanel()
	{
		initUI();
	}

	public static void main(String[] args)
	{
		// Opens the dialog once and ignores the result.
		promptForCertificate();
	}
	
	/**
	 * Blocks until the dialog closes, then returns the entered values, or null when OK was not
	 * pressed or the file text has three characters or fewer. Cancel clears both fields, so a
	 * cancelled dialog returns null.
	 */
	public static ClientCertStruct promptForCertificate()
	{
		// A frame that is never shown serves as the dialog's owner and is disposed right after it.
		JFrame f = new JFrame();
		ClientCertPanel pnl = new ClientCertPanel();

		// The third argument makes the dialog modal, so setVisible(true) below does not return
		// until actionPerformed or the window close hides it.
		pnl.m_dialog = new JDialog(f, PvrApp.getString(20), true);
		pnl.m_dialog.getContentPane().setLayout(new BorderLayout());
		pnl.m_dialog.getContentPane().add(pnl, BorderLayout.CENTER);
		pnl.m_dialog.setLocationRelativeTo(f);
		// Sizes the dialog to the panel's preferred size, which includes the 150-pixel width given
		// to the path field.
		pnl.m_dialog.pack();

		pnl.m_dialog.setVisible(true);

		// Both windows are released once the dialog is hidden; the panel's fields can still be
		// read afterwards.
		pnl.m_dialog.dispose();
		f.dispose();
		
		// This matches updateButtonState, which needs more than three characters, and only
		// values confirmed with OK are returned.
		if(pnl.m_confirmed && pnl.m_certFile.getText() != null && pnl.m_certFile.getText().length() > 3)
		{
			return new ClientCertStruct(pnl.m_pass.getText(), pnl.m_certFile.getText());
		}
		return null;
	}
	
	/**
	 * Lays out a two-row grid: path label, path field and browse button in row 0, and password
	 * label and field in row 1.
	 */
	private void initUI()
	{
		JPanel main = new JPanel();
		main.setBackground(Color.lightGray);
		main.setOpaque(true);
		GridBagLayout gbl = new GridBagLayout();
		main.setLayout(gbl);

		setLayout(new BorderLayout());
		
		// createButtonBar must run before updateButtonState, since that method reads m_ok and the
		// bar is what creates it.
		add(createButtonBar(),BorderLayout.SOUTH);
		add(main, BorderLayout.CENTER);
		
		m_certLabel  = createLabel(PvrApp.getString(18), main, 0, 0, gbl);
		m_certFile   = createTextField(main, 0, 1, gbl);
		// Registered before the first updateButtonState call, so later edits keep the OK state
		// current, including setText from Browse and Cancel.
		m_certFile.getDocument().addDocumentListener(this);
		// Passing the path field as the neighbour makes the browse button exactly as tall as that
		// field.
		m_certBrowse = createButton("...", main, 0, 2, gbl, m_certFile);
		
		m_passLabel = createLabel(PvrApp.getString(19), main, 1, 0, gbl);
		m_pass      = createPasswordField(main, 1, 1, gbl);

		// The field starts empty, so OK starts disabled.
		updateButtonState();
	}

	private void updateButtonState()
	{
		// Example: "a.p" (3 characters) leaves OK disabled, while "a.pk" (4) enables it.
		m_ok.setEnabled(m_certFile.getText().length() > 3);	
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		updateButtonState();
	}
	
	public void removeUpdate(DocumentEvent e)
	{
		updateButtonState();
	}

	/**
	 * Fires for attribute changes, which leave the text as it is, so re-checking keeps the same
	 * state.
	 */
	public void changedUpdate(DocumentEvent e)
	{
		updateButtonState();
	}
	
	/**
	* Handles the OK, Cancel and browse buttons.
	*/
	public void actionPerformed(ActionEvent e)
	{
		// Sources are compared by identity; all three buttons have this panel as their listener.
		if (e.getSource() == m_ok)
		{
			m_confirmed = true;
			// Hiding the modal dialog releases the setVisible(true) call waiting in
			// promptForCertificate.
			m_dialog.setVisible(false);
		}
		else if (e.getSource() == m_cancel)
		{
			// Clearing the file field is what makes promptForCertificate return null after a cancel.
			m_pass.setText("");
			m_certFile.setText("");
			m_dialog.setVisible(false);
		}
		else if (e.getSource() == m_certBrowse)
		{
			JFileChooser chooser = new JFileChooser();
			// The chooser is parented to the dialog so it opens over it; a cancelled chooser
			// leaves the field unchanged.
			if(chooser.showOpenDialog(m_dialog) == JFileChooser.APPROVE_OPTION)
			{
				// Concatenating with "" turns the File into its path string. setText fires the
				// document listener, so OK may become enabled here.
				m_certFile.setText("" + chooser.getSelectedFile());
			}
		}
	}

	/**
	 * Runs when the panel joins a displayable window, which is the first point at which a root
	 * pane exists; super.addNotify must come first.
	 */
	public void addNotify()
	{
		super.addNotify();

		JRootPane rootPane = SwingUtilities.getRootPane(this);
		// Enter now presses OK, but only while OK is enabled.
		rootPane.setDefaultButton(m_ok);
 		CancelAction action = new CancelAction(this);
 		// Escape pressed anywhere in the window runs CancelAction.
 		registerKeyboardAction(action,
                               KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                               JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

 	/**
 	 * Escape handler that delegates to the Cancel button, so it takes the same path as clicking
 	 * Cancel and clears both fields.
 	 */
 	private static class CancelAction extends AbstractAction
 	{
 		private final ClientCertPanel panel;

 		private CancelAction(ClientCertPanel panel)
 		{
 			this.panel = panel;
 		}

 		public void actionPerformed(ActionEvent e)
 		{
 			panel.m_cancel.doClick();
 		}

 		/**
 		 * Escape is disabled whenever the Cancel button is.
 		 */
 		public boolean isEnabled()
 		{
 			return panel.m_cancel.isEnabled();
 		}
 	}
	
 	/**
 	 * Places a small plain label in the given grid cell; its tiny weights keep it from taking
 	 * spare space.
 	 */
 	private JLabel createLabel(String s, Container parent, int row, int col, GridBagLayout gbl)
   	{
    	GridBagConstraints gbclbl;

 		JLabel l = new JLabel(s);
 		l.setFont(new FontUIResource("SansSerif", Font.PLAIN, 11));
 		l.setForeground(Color.black);
 		l.setOpaque(false);

		gbclbl = new GridBagConstraints();
		gbclbl.anchor = GridBagConstraints.NORTHWEST;
		gbclbl.fill   = GridBagConstraints.HORIZONTAL;
		gbclbl.weighty = 0.0001;
		gbclbl.weightx = 0.0001;
		gbclbl.gridy = row;
		gbclbl.gridx = col;
		gbclbl.gridheight = 1;
		gbclbl.gridwidth = 1;
		gbclbl.insets = new Insets(1,1,1,1);
		gbl.setConstraints(l, gbclbl);
		parent.add(l);

 		return l;
   	}
 	
 	/**
 	 * Same placement as createLabel; the field fills its cell horizontally.
 	 */
 	private JPasswordField createPasswordField(Container parent, int row, int col, GridBagLayout gbl)
   	{
    	GridBagConstraints gbclbl;

 		JPasswordField l = new JPasswordField();

		gbclbl = new GridBagConstraints();
		gbclbl.anchor = GridBagConstraints.NORTHWEST;
		gbclbl.fill   = GridBagConstraints.HORIZONTAL;
		gbclbl.weighty = 0.0001;
		gbclbl.weightx = 0.0001;
		gbclbl.gridy = row;
		gbclbl.gridx = col;
		gbclbl.gridheight = 1;
		gbclbl.gridwidth = 1;
		gbclbl.insets = new Insets(1,1,1,1);
		gbl.setConstraints(l, gbclbl);
		parent.add(l);

 		return l;
   	}	
 	
 	/**
 	 * The 150-pixel preferred width keeps the empty field from collapsing. Its weightx of 0.3,
 	 * against 0.0001 for the other cells, gives this column nearly all spare width when the dialog
 	 * grows.
 	 */
 	private JTextField createTextField(Container parent, int row, int col, GridBagLayout gbl)
   	{
    	GridBagConstraints gbclbl;

 		JTextField l = new JTextField();
 		l.setPreferredSize(new Dimension(150, l.getPreferredSize().height));

		gbclbl = new GridBagConstraints();
		gbclbl.anchor = GridBagConstraints.NORTHWEST;
		gbclbl.fill   = GridBagConstraints.HORIZONTAL;
		gbclbl.weighty = 0.0001;
		gbclbl.weightx = 0.3;
		gbclbl.gridy = row;
		gbclbl.gridx = col;
		gbclbl.gridheight = 1;
		gbclbl.gridwidth = 1;
		gbclbl.insets = new Insets(1,1,1,1);
		gbl.setConstraints(l, gbclbl);
		parent.add(l);

 		return l;
   	}
 	
 	/**
 	 * Adds a button in the given cell with this panel as its action listener.
 	 */
 	private JButton createButton(String s, Container parent, int row, int col, GridBagLayout gbl, Component left)
   	{
    	GridBagConstraints gbclbl;

 		JButton l = new JButton(s);
 		l.addActionListener(this);

 		if( left != null )
 		{
 			// Preferred, minimum and maximum all get the neighbour's height, and fill is NONE, so
 			// GridBag can neither stretch nor shrink it.
 			l.setPreferredSize(new Dimension(l.getPreferredSize().width, left.getPreferredSize().height));
 			l.setMinimumSize(new Dimension(l.getPreferredSize().width, left.getPreferredSize().height));
 			l.setMaximumSize(new Dimension(l.getPreferredSize().width, left.getPreferredSize().height));
 		}
 		
		gbclbl = new GridBagConstraints();
		gbclbl.anchor = GridBagConstraints.NORTHWEST;
		gbclbl.fill   = GridBagConstraints.NONE;
		gbclbl.weighty = 0.0001;
		gbclbl.weightx = 0.0001;
		gbclbl.gridy = row;
		gbclbl.gridx = col;
		gbclbl.gridheight = 1;
		gbclbl.gridwidth = 1;
		gbclbl.insets = new Insets(1,1,1,1);
		gbl.setConstraints(l, gbclbl);
		parent.add(l);

 		return l;
   	}
   	
	/**
	 * Builds the bottom bar: a stretching spacer in column 0 pushes OK and Cancel, in columns 1
	 * and 2, to the right edge.
	 */
	private JPanel createButtonBar()
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(new Color(165,182,198));
		buttonPanel.setOpaque(true);
		GridBagLayout gbl = new GridBagLayout();
		buttonPanel.setLayout(gbl);

		// Two one-pixel top lines in two greys form a double separator above the bar.
		Border one = BorderFactory.createMatteBorder(1,0,0,0,new Color(132,134,132));
		Border two = BorderFactory.createMatteBorder(1,0,0,0,new Color(90,93,90));
		Border topborder = BorderFactory.createCompoundBorder(two, one);
		buttonPanel.setBorder(topborder);

		JPanel spacer = new JPanel();
		spacer.setOpaque(false);
		GridBagConstraints gbcspace = new GridBagConstraints();
		gbcspace.anchor = GridBagConstraints.EAST;
		gbcspace.fill   = GridBagConstraints.HORIZONTAL;
		gbcspace.weighty = 0.0001;
		// weightx 0.9, against 0.0001 on the buttons, sends nearly all spare width to the spacer.
		gbcspace.weightx = 0.9;
		gbcspace.gridy = 0;
		gbcspace.gridx = 0;
		gbcspace.gridheight = 1;
		gbcspace.gridwidth = 1;
		gbcspace.insets = new Insets(1,5,1,1);
		gbl.setConstraints(spacer, gbcspace);
		buttonPanel.add(spacer);

		m_ok = new JButton(PvrApp.getString(16));
		m_ok.setForeground(new ColorUIResource(Color.white));
		m_ok.setFont(new FontUIResource("SansSerif", Font.PLAIN, 18));
		m_ok.setBorderPainted(false);
		m_ok.setOpaque(false);
		// The icon is rendered from the same text and the same 18-point font the button uses.
		m_ok.setIcon(createShadowIcon(m_ok.getText(), m_ok));
		m_ok.setHorizontalTextPosition(JButton.CENTER);
		m_ok.setVerticalTextPosition(JButton.CENTER);
		// The text is drawn over the separately rendered shadow icon, aligned to the top.
		m_ok.setHorizontalAlignment(JButton.CENTER);
		m_ok.setVerticalAlignment(JButton.TOP);
		m_ok.setMargin(new Insets(0,0,0,0));
		m_ok.addActionListener(this);
		GridBagConstraints gbcok = new GridBagConstraints();
		gbcok.anchor = GridBagConstraints.EAST;
		gbcok.fill   = GridBagConstraints.NONE;
		gbcok.weighty = 0.0001;
		gbcok.weightx = 0.0001;
		gbcok.gridy = 0;
		gbcok.gridx = 1;
		gbcok.gridheight = 1;
		gbcok.gridwidth = 1;
		gbcok.insets = new Insets(1,5,1,1);
		gbl.setConstraints(m_ok, gbcok);
		buttonPanel.add(m_ok);

		m_cancel = new JButton(PvrApp.getString(17));
		m_cancel.setForeground(new ColorUIResource(Color.white));
		m_cancel.setFont(new FontUIResource("SansSerif", Font.PLAIN, 18));
		m_cancel.setBorderPainted(false);
		m_cancel.setOpaque(false);
		m_cancel.setIcon(createShadowIcon(m_cancel.getText(), m_cancel));
		m_cancel.setHorizontalTextPosition(JButton.CENTER);
		m_cancel.setVerticalTextPosition(JButton.CENTER);
		// The text is drawn over the separately rendered shadow icon, aligned to the top.
		m_cancel.setHorizontalAlignment(JButton.CENTER);
		m_cancel.setVerticalAlignment(JButton.TOP);
		m_cancel.setMargin(new Insets(0,0,0,0));
		m_cancel.addActionListener(this);
		GridBagConstraints gbccancel = new GridBagConstraints();
		gbccancel.anchor = GridBagConstraints.EAST;
		gbccancel.fill   = GridBagConstraints.NONE;
		gbccancel.weighty = 0.0001;
		gbccancel.weightx = 0.0001;
		gbccancel.gridy = 0;
		gbccancel.gridx = 2;
		gbccancel.gridheight = 1;
		gbccancel.gridwidth = 1;
		gbccancel.insets = new Insets(1,5,1,1);
		gbl.setConstraints(m_cancel, gbccancel);
		buttonPanel.add(m_cancel);

		return buttonPanel;
	}
	
	/**
	 * Renders text as a soft shadow image: the glyph outline is filled black into a transparent
	 * image and then blurred with a box filter.
	 */
	private Icon createShadowIcon(String text, JButton button)
	{
		Font font = new FontUIResource("SansSerif", Font.PLAIN, 18);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		// trim drops surrounding spaces, so padding in the label does not widen the shadow.
		TextLayout layout = new TextLayout(text.trim(), font, frc);
		Shape shape = layout.getOutline(null);
		Rectangle bounds = shape.getBounds();
		bounds.y = 0;
		bounds.x = 0;

		int blursize = 4;
		int offset = 1;
		// Example: an outline 30 pixels wide gives 30 + 2·4 + 1 = 39 pixels, leaving room for the
		// blur to spread on both sides.
		int w = bounds.width + (blursize * 2) + offset;
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		// The height adds the font's ascent and descent to the button's current height.
		int h = button.getHeight() + fm.getAscent() + fm.getDescent();
		BufferedImage image = new BufferedImage(w,
		                                        h,
		                                        BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2 = image.createGraphics();
		g2.setPaint(Color.black);
		// The outline is placed relative to a baseline at y = 0, so moving down by ascent plus
		// descent minus 3 brings the glyphs inside the image; the 6-pixel x shift offsets the
		// shadow.
		g2.translate(6, fm.getAscent()+fm.getDescent()-3);
		g2.fill(shape);

		// A 4×4 kernel has 16 cells, each 1/16, so every output pixel becomes the mean of a 4×4
		// neighbourhood.
		float[] k = new float[blursize*blursize];
		for (int i=0; i<k.length; i++)
			k[i] = (float)(1) / (float)(k.length);

		Kernel kernel = new Kernel(blursize, blursize, k);
		ConvolveOp blur = new ConvolveOp(kernel);
		// Passing null lets ConvolveOp create the destination image.
		image = blur.filter(image, null);

		return new ImageIcon(image);
	}
	
}
