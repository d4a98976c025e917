package com.syrorio.rt.form;

import java.awt.Event;
import java.math.BigDecimal;

/**
 * Field Control holding a BigDecimal value.
 */
public class AgcBigDecimalField extends AgcValueField
{
    /**
     * Default constructor.
     */
    public AgcBigDecimalField() {
        // 78 is passed to AgcValueField as this field's value type code.
        super( 78 );
    }

    /**
     * Convenience constructor. Creates and initializes a BigDecimal Field Control.
     *
     * @param name Name of the Control
     * @param x Horizontal (X) offset of upper left corner of the Control.
     * @param y Vertical (Y) offset of upper left corner of the Control.
     * @param width Width of the Control.
     * @param height Height of the Control.
     */
    public AgcBigDecimalField(String name, int x, int y, int width, int height) {
        super( name, x, y, width, height, 78 );
    }

    /**
     * Returns the value as a BigDecimal.
     */
    public BigDecimal getValue() {
        Object value = _getValue();
        // A non-BigDecimal value must be a Number, or the cast throws. Going through double can
        // add binary rounding, so 0.1 becomes 0.1000000000000000055511151231257827...
        if ( value != null && !(value instanceof BigDecimal) )
            return( new BigDecimal(((Number)value).doubleValue()) );
        else
            return( (BigDecimal)value );
    }

    /**
     * Sets the value.
     */
    public void setValue( BigDecimal newvalue ) {
        _setValue( newvalue, 2 );
    }

    /**
     * Accepts digits, sign, separators and exponent characters.
     */
    protected boolean acceptKey( char key, int keycode, int modifiers ) {
        if ( key == '\uffff' )
            return( true );
        // Control and non-ASCII characters pass through unchecked.
        if ( key < 32 || key > 126 )
            return( true );
        /*
         * If the Control, Meta or Alt Key is pressed, let the key through (could be a menu accelerator).
         */
        if ( (modifiers & (Event.CTRL_MASK|Event.META_MASK|Event.ALT_MASK)) != 0 )
            return( true );
        /*
         * Exponent is allowed in the number.
         */
        return( "-+0123456789., eE".indexOf(key) >= 0 );
    }
}
