/*
 * Text field for a typed value whose parsing and formatting are delegated to an AgoValueHelper.
 * The helper is built with the subclass's data type code and calls back into format, parse and
 * _setText. The bound property is "Value", and commits run the helper before the base field fires
 * its change.
 */
package com.syrorio.rt.jform;

import com.syrorio.rt.event.AgiValidationFailureListener;
import com.syrorio.rt.util.AgFormat;
import com.syrorio.rt.util.AgParse;
import com.syrorio.rt.util.AgiValueHelperCallback;
import com.syrorio.rt.util.AgoValueHelper;

/**
 * JComponent that displays a value as a String.
 */
public class AgcJValueField extends AgcJTextField implements AgiValueHelperCallback
{

    public AgcJValueField(char datatype)
    {
        // getValuePropertyName is overridden here, so the helper receives "Value" even though it
        // is called from the constructor.
        m_helper = new AgoValueHelper(this, datatype, getValuePropertyName());
    }

    public String getDisplayPattern()    { return m_helper.getDisplayPattern(); }
    public void setDisplayPattern(String pattern) { m_helper.setDisplayPattern(pattern); }

    public int getDisplayStyle()         { return m_helper.getDisplayStyle(); }
    public void setDisplayStyle(int style) { m_helper.setDisplayStyle(style); }

    protected void acceptText()
    {
        // The helper processes the typed text first, so the _getValue() read by super.acceptText
        // already reflects it.
        m_helper.acceptText();
        super.acceptText();
    }

    protected void _setValue(Object value)
    {
        m_helper._setValue(value,0);
    }

    protected Object _getValue()
    {
        return m_helper._getValue();
    }

    protected String getValuePropertyName()
    {
        return AgcJTextField.PROPNAME_VALUE;
    }

    public void addValidationFailureListener(AgiValidationFailureListener vfl)
    {
        m_helper.addValidationFailureListener(vfl);
    }

    public void removeValidationFailureListener(AgiValidationFailureListener vfl)
    {
        m_helper.removeValidationFailureListener(vfl);
    }

    // Methods from AgiValueHelperCallback

    /**
     * @sssw.ignore
     */
    public void _setText(String text, int changeSource)
    {
        // A change source of -1 passes a true flag, which defers reporting to the next commit; any
        // other source makes _setText fire at once.
        _setText(text,changeSource==-1);
    }

    /**
     * @sssw.ignore
     */
    public String format(Object value, String pattern, int style1, int style2)
    {
        return AgFormat.format(value,pattern,style1,style2);
    }

    /**
     * @sssw.ignore
     */
    public Object parse(int datatype, String parseStr, String pattern, int style1, int style2)
    throws IllegalArgumentException
    {
        return AgParse.parse(datatype,parseStr,pattern,style1,style2);
    }


    // public methods

    public String getValueString()
    {
        return m_helper.getValueString();
    }

    private AgoValueHelper m_helper;
}
