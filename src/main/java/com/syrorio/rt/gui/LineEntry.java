/*
 * Pairs a line of text with a width; toString yields only the text.
 */
package com.syrorio.rt.gui;

class LineEntry
{
    String m_line;
    int    m_width;
	
    public LineEntry(String line, int width)
    {
    	m_line  = line;
	m_width = width;
    }

    public String toString()
    {
	return(m_line);
    }
};
