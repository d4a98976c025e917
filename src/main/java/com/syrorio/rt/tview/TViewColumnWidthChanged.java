/*
 * An immutable-by-convention record of one column width change, holding the band format, the
 * column index and the old and new widths in public fields.
 */
package com.syrorio.rt.tview;

public final class TViewColumnWidthChanged {
    public AgoBandFormat m_bandformatcolumnar;
    public int m_columnindex;
    public int m_oldwidth;
    public int m_newwidth;

    public TViewColumnWidthChanged(AgoBandFormat bandformatcolumnar, int index, int oldwidth, int newwidth) {
        m_bandformatcolumnar = bandformatcolumnar;
        m_columnindex = index;
        m_oldwidth = oldwidth;
        m_newwidth = newwidth;
    }
}
