/*
 * Builds a fixed-layout panel of labels, radio buttons, text fields, a divider and a view, each
 * given absolute bounds on a 357 by 395 form. The constructor creates and styles every control
 * inside one try block, then runs addControls and addBindings, sets the keyboard tab order and
 * calls formLoaded, so anything that relies on the control fields must come after that block. The
 * radio buttons fall into two independent groups: one chooses a source (database, file or URL) and
 * one chooses how an image is kept. The three public codes let other forms recognise private event
 * ids from a list, as PvfObjectPickerSimple does with DOUBLE_CLICK.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.form.AgcButtonRadio;
import com.syrorio.rt.form.AgcButtonText;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.form.AgcTextField;
import com.syrorio.rt.form.AgcView;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.util.AGC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

public class PvfObjectList extends AgfForm {
    // Constants for Operation values
    public static final int DOUBLE_CLICK = 20;

    /**
     * PREVIEW and KILL_PREVIEW follow DOUBLE_CLICK in sequence (20, 21, 22), so a receiver
     * switching on the id can tell all three apart; PvfObjectPickerSimple matches DOUBLE_CLICK to
     * accept the current selection.
     */
    public static final int PREVIEW = 21;
    public static final int KILL_PREVIEW = 22;

    /**
     * Starts with empty text in a 123-wide slot at the left of the row of source buttons.
     */
    public AgcLabel ButtonPrompt;
    public AgcButtonRadio ButtonDatabase;
    public AgcButtonRadio ButtonFile;
    public AgcButtonRadio ButtonURL;
    /**
     * A 340 by 2 bar at y 38, just below the source buttons that end at y 32 or 33, drawn as a
     * divider.
     */
    public AgcRectangle Rectangle2;
    /**
     * Shares its exact bounds with URLField (15,95, 321 by 25), so the two overlap completely and
     * whichever is drawn on top hides the other.
     */
    public AgcTextField FileNameField;
    public AgcButtonRadio CopyURL;
    public AgcButtonRadio ReferenceURL;
    public AgcButtonText Browse;
    public AgcLabel WarningMessage;
    public AgcLabel FileNameFieldLabel;
    public AgcTextField URLField;
    /**
     * Placed at 10,70 with size 331 by 311, this view covers the area from y 70 to 381 where the
     * file label, both fields, Browse, the disposition buttons and the warning also sit.
     */
    public AgcView ObjectList;

    public PvfObjectList() {
        //{{INIT_CONTROLS
        try {
            // Form-level settings come first; setBounds gives the form 357 by 395 at offset 10,10,
            // the area that all the control bounds below are laid out in.
            setTransparent(true);
            setBackground(AgoColorManager.getColor(224,224,224));
            setBackgroundImageMode(2);
            agData.setDataMode(3);
            agDataMgr.setAutomaticValidationUI(true);
            setName("PvfObjectList");
            setBounds(10,10,357,395);

            ButtonPrompt = new AgcLabel();
            ButtonPrompt.setName("ButtonPrompt");
            ButtonPrompt.setBounds(11,11,123,22);
            ButtonPrompt.setText("");
            ButtonPrompt.setBorderStyle(0);
            ButtonPrompt.setTransparent(true);
            ButtonPrompt.setTextStyle(0);
            ButtonPrompt.setForeground(Color.black);
            ButtonPrompt.setTextShadowColor(Color.darkGray);
            ButtonPrompt.setTextHighlightColor(Color.gray);
            ButtonPrompt.setBackground(Color.lightGray);
            ButtonPrompt.setJustification(0);
            ButtonPrompt.setWordWrap(false);
            ButtonPrompt.setFont(new Font("Helvetica", Font.PLAIN, 11));
            // All three source buttons use the group name DefaultButtonGroup, which makes them one
            // radio group; their x ranges of 140-225, 230-280 and 285-352 fit inside the 357-wide
            // form.
            ButtonDatabase = new AgcButtonRadio();
            ButtonDatabase.setName("ButtonDatabase");
            ButtonDatabase.setBounds(140,10,85,22);
            ButtonDatabase.setText("Database");
            ButtonDatabase.setFont(new Font("Helvetica", Font.PLAIN, 11));
            ButtonDatabase.setRadio();
            ButtonDatabase.setButtonGroup("DefaultButtonGroup");
            ButtonFile = new AgcButtonRadio();
            ButtonFile.setName("ButtonFile");
            ButtonFile.setBounds(230,10,50,22);
            ButtonFile.setText("File");
            ButtonFile.setFont(new Font("Helvetica", Font.PLAIN, 11));
            ButtonFile.setRadio();
            ButtonFile.setButtonGroup("DefaultButtonGroup");
            ButtonURL = new AgcButtonRadio();
            ButtonURL.setName("ButtonURL");
            ButtonURL.setBounds(285,10,67,22);
            ButtonURL.setText("URL");
            ButtonURL.setFont(new Font("Helvetica", Font.PLAIN, 11));
            ButtonURL.setRadio();
            ButtonURL.setButtonGroup("DefaultButtonGroup");
            Rectangle2 = new AgcRectangle();
            Rectangle2.setName("Rectangle2");
            Rectangle2.setBounds(11,38,340,2);
            Rectangle2.setColor(Color.lightGray);
            Rectangle2.setBorderStyle(4);
            Rectangle2.setText("");
            Rectangle2.setFont(new Font("Helvetica", Font.PLAIN, 11));
            Rectangle2.setForeground(Color.black);
            Rectangle2.setTransparent(true);
            FileNameField = new AgcTextField();
            FileNameField.setName("FileNameField");
            FileNameField.setBounds(15,95,321,25);
            FileNameField.setFont(new Font("Helvetica", Font.PLAIN, 11));
            FileNameField.setEditable(true);
            FileNameField.setForeground(Color.black);
            FileNameField.setBackground(Color.white);
            FileNameField.setMaxLength(Integer.MAX_VALUE);
            FileNameField.setMinLength(Integer.MAX_VALUE);
            // CopyURL and ReferenceURL form a separate group, ImageDisposition, so choosing
            // between them leaves the source choice above unchanged.
            CopyURL = new AgcButtonRadio();
            CopyURL.setName("CopyURL");
            CopyURL.setBounds(15,147,316,25);
            CopyURL.setText("Copy Image to Database");
            CopyURL.setFont(new Font("Helvetica", Font.PLAIN, 11));
            CopyURL.setRadio();
            CopyURL.setButtonGroup("ImageDisposition");
            ReferenceURL = new AgcButtonRadio();
            ReferenceURL.setName("ReferenceURL");
            ReferenceURL.setBounds(15,170,316,25);
            ReferenceURL.setText("Reference Original Image URL");
            ReferenceURL.setFont(new Font("Helvetica", Font.PLAIN, 11));
            ReferenceURL.setRadio();
            ReferenceURL.setButtonGroup("ImageDisposition");
            // Sits at 240,125, directly under the right end of the shared field slot that ends at
            // y 120.
            Browse = new AgcButtonText();
            Browse.setName("Browse");
            Browse.setBounds(240,125,93,22);
            Browse.setText("Browse...");
            Browse.setFont(new Font("Helvetica", Font.PLAIN, 11));
            // Uses bold 16-point text with word wrap in a 277 by 55 box, where the other labels
            // are single-line at 11 points; it starts empty.
            WarningMessage = new AgcLabel();
            WarningMessage.setName("WarningMessage");
            WarningMessage.setBounds(35,210,277,55);
            WarningMessage.setText("");
            WarningMessage.setBorderStyle(0);
            WarningMessage.setTransparent(true);
            WarningMessage.setTextStyle(0);
            WarningMessage.setForeground(AgoColorManager.getColor(165,182,199));
            WarningMessage.setTextShadowColor(Color.darkGray);
            WarningMessage.setTextHighlightColor(Color.gray);
            WarningMessage.setBackground(Color.lightGray);
            WarningMessage.setJustification(0);
            WarningMessage.setWordWrap(true);
            WarningMessage.setFont(new Font("Helvetica", Font.BOLD, 16));
            // Sits at y 75 with a height of 21, ending just above the field slot at y 95.
            FileNameFieldLabel = new AgcLabel();
            FileNameFieldLabel.setName("FileNameFieldLabel");
            FileNameFieldLabel.setBounds(15,75,111,21);
            FileNameFieldLabel.setText("File name:");
            FileNameFieldLabel.setBorderStyle(0);
            FileNameFieldLabel.setTransparent(true);
            FileNameFieldLabel.setTextStyle(0);
            FileNameFieldLabel.setForeground(Color.black);
            FileNameFieldLabel.setTextShadowColor(Color.darkGray);
            FileNameFieldLabel.setTextHighlightColor(Color.gray);
            FileNameFieldLabel.setBackground(Color.lightGray);
            FileNameFieldLabel.setJustification(0);
            FileNameFieldLabel.setWordWrap(false);
            FileNameFieldLabel.setFont(new Font("Helvetica", Font.PLAIN, 11));
            URLField = new AgcTextField();
            URLField.setName("URLField");
            URLField.setBounds(15,95,321,25);
            URLField.setFont(new Font("Helvetica", Font.PLAIN, 11));
            URLField.setEditable(true);
            URLField.setForeground(Color.black);
            URLField.setBackground(Color.white);
            URLField.setMaxLength(Integer.MAX_VALUE);
            URLField.setMinLength(Integer.MAX_VALUE);
            ObjectList = new AgcView();
            ObjectList.setName("ObjectList");
            ObjectList.setBounds(10,70,331,311);
        }
        catch (Exception e) {
            // An exception is only printed, so construction continues; any control after the
            // failing one is still null when it is added, bound and placed in the tab order.
            AGC.printStackTrace(e);
        }
        //}}

        addControls();
        addBindings();

        // The tab order lists only the input controls and leaves out the prompt, the divider, the
        // warning and the field label. It runs through the source buttons, the file field and
        // Browse, the URL field, the disposition buttons and then the view, which differs from the
        // order in addAllFormControls.
        Component [] order = { ButtonDatabase,
                               ButtonFile,
                               ButtonURL,
                               FileNameField,
                               Browse,
                               URLField,
                               CopyURL,
                               ReferenceURL,
                               ObjectList };

        setUserDefinedTabOrder(order);
        // Runs last, once the controls, bindings and tab order are all in place.
        formLoaded();
    }

    /**
     * Adds all thirteen control fields, including the ones that are not in the tab order.
     */
    protected void addAllFormControls() {
        //{{INIT_CONTROLS1
        add(ButtonPrompt);
        add(ButtonDatabase);
        add(ButtonFile);
        add(ButtonURL);
        add(Rectangle2);
        add(FileNameField);
        add(CopyURL);
        add(ReferenceURL);
        add(Browse);
        add(WarningMessage);
        add(FileNameFieldLabel);
        add(URLField);
        add(ObjectList);
        //}}
    }

    /**
     * Registers only expression dependencies; no field bindings are made here.
     */
    protected void addBindings() {
        addExpDependencies();
    }

}
