/*
 * Immutable record of which property changed and whether the user, the program or the system
 * changed it, given as a SOURCE_ constant that the constructor does not check.
 */
package com.syrorio.rt.form;

public class AgoValueChangedInfo {

    public static final int SOURCE_USER = 1;
    public static final int SOURCE_PROG = 2;
    public static final int SOURCE_SYS = 3;

    private int m_propertyID;
    private int m_changeSource;

    public AgoValueChangedInfo(int property, int source) {
        super();
        m_propertyID = property;
        m_changeSource = source;
    }

    public int getProperty() {
        return m_propertyID;
    }

    public int getSource() {
        return m_changeSource;
    }

}
