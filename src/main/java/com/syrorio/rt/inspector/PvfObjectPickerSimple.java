/*
 * Embeds a list subform in a picker with OK and Cancel buttons on a bar along the bottom, and
 * hands the chosen object back through closeDialog. A caller passes a three-element Object[]
 * context to init, which forwards a URL, two flags and getMode() to the list. A selection ends in
 * ok(), reached either from the OK button or from a DOUBLE_CLICK event sent by the list. ok()
 * closes the dialog only when the list's return value is non-null, while Cancel closes it with
 * null.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.util.AGC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public class PvfObjectPickerSimple extends PropertyValueEditor
                                   implements ActionListener {
    public AgcButtonImage OK;
    public AgcButtonImage Cancel;
    public AgcRectangle ButtonRect;
    /**
     * Its type is PvcObjectList, yet its double-click id is compared against
     * PvfObjectList.DOUBLE_CLICK in otherPrivateEvents.
     */
    public PvcObjectList ObjectList;



    public PvfObjectPickerSimple() {
        //{{INIT_CONTROLS
        try {
            setTransparent(false);
            setBackground(AgoColorManager.getColor(224,224,224));
            setBackgroundImageMode(2);
            agData.setDataMode(3);
            agDataMgr.setAutomaticValidationUI(true);
            setName("PvfObjectPickerSimple");
            setBounds(10,10,360,410);
            OK = new AgcButtonImage();
            OK.setName("OK");
            // OK spans x 240-290 and Cancel spans 290-360, so the two meet edge to edge at the
            // right end of the bar.
            OK.setBounds(240,390,50,21);
            OK.setText("OK");
            OK.setFont(new Font("Helvetica", Font.BOLD, 16));
            OK.setHoverMode(true);
            OK.setBezeled(false);
            OK.setButtonGroup("DefaultButtonGroup");
            OK.setTransparent(true);
            Cancel = new AgcButtonImage();
            Cancel.setName("Cancel");
            Cancel.setBounds(290,390,70,21);
            Cancel.setText("Cancel");
            Cancel.setFont(new Font("Helvetica", Font.BOLD, 16));
            Cancel.setHoverMode(true);
            Cancel.setBezeled(false);
            Cancel.setButtonGroup("DefaultButtonGroup");
            Cancel.setTransparent(true);
            ButtonRect = new AgcRectangle();
            ButtonRect.setName("ButtonRect");
            // The bar covers y 389 to 410 on the 410-high form, while the list subform reaches
            // down to y 395, so the two overlap by six pixels.
            ButtonRect.setBounds(0,389,360,21);
            ButtonRect.setColor(AgoColorManager.getColor(192,192,0));
            ButtonRect.setBorderStyle(0);
            ButtonRect.setText("");
            ButtonRect.setFont(new Font("Helvetica", Font.PLAIN, 12));
            ButtonRect.setForeground(Color.black);
            ButtonRect.setTransparent(false);
            ObjectList = new PvcObjectList();
            ObjectList.initAsSubform(this, null);
            ObjectList.setName("ObjectList");
            ObjectList.setBounds(0,0,360,395);
        }
        catch (Exception e) {
            AGC.printStackTrace(e);
        }
        //}}

        addControls();
        addBindings();

        Component [] order = { OK,
                               Cancel,
                               ObjectList };

        setUserDefinedTabOrder(order);
        setDefaultButton(OK);
        setCancelButton(Cancel);
        formLoaded();

    }

    protected void addAllFormControls() {
        //{{INIT_CONTROLS1
        add(OK);
        // Listeners are attached as the buttons are added, so clicks on either button arrive in
        // actionPerformed.
        OK.addActionListener(this);
        add(Cancel);
        Cancel.addActionListener(this);
        add(ButtonRect);
        add(ObjectList);
        //}}
    }
    protected void addBindings() {
        addExpDependencies();
    }
    /**
     * Sends Cancel to closeDialog(null) and OK to ok(); events from any other source go to the
     * superclass handler.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        //{{ATTACH
        if (source == Cancel)
            handle_Cancel_actionPerformed(e);
        else if (source == OK)
            handle_OK_actionPerformed(e);
        else
            super.actionPerformed(e);
        //}}
    }


    /**
     * The constructor calls this override last, so the bar and both buttons already exist when
     * their colours are set.
     */
    protected void formLoaded() {
        // Apply the dialog system colors to the button bar and its buttons
        agDialog.setDialogSystemColors(ButtonRect, OK, Cancel);
    }

    /**
     * Returns true when the event is handled. A DOUBLE_CLICK from the list counts as handled even
     * when getReturnValue is null, and in that case nothing closes. Any other id or source returns
     * false.
     */
    protected boolean otherPrivateEvents(Object source, int id, Object value) {
        if (source == ObjectList)
            switch (id) {
                case PvfObjectList.DOUBLE_CLICK:
                    if (ObjectList.getReturnValue() != null)
                        ok();
                    return true;
            }
        return false;
    }
    private void handle_Cancel_actionPerformed(ActionEvent e) {
       closeDialog(null);
    }

    private void handle_OK_actionPerformed(ActionEvent e) {
       ok();
    }

    public boolean init(String propName, Object value, Object ctx) {
       // ctx must be an Object[] with a URL at index 0 and Boolean values at indexes 1 and 2; a
       // shorter array, other types or a null Boolean throw an exception instead of making init
       // return false. When it returns, it always returns true.
       Object[] params = (Object[])ctx;
       ObjectList.init((URL)params[0],
                        ((Boolean)params[1]).booleanValue(),
                        ((Boolean)params[2]).booleanValue(),getMode());
       return true;
    }

    // Default mode; subclasses may override.
    protected int getMode() {
       // This value is passed to ObjectList.init as its last argument.
       return -1;
    }

    /**
     * Shared by the OK button and double-click. A null return value keeps the dialog open, so OK
     * does nothing until the list yields a selection.
     */
    public void ok() {
        Object ret = ObjectList.getReturnValue();
        if (ret != null)
            closeDialog(ret);
    }
}
