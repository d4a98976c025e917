/*
 * Cell navigation by row and column, plus access to its unit.
 */
package com.syrorio.rt.rteditor;

public interface AgiHTMLTable {
	public void gotoCell(int nRow,int nCol);
	public AgiHTMLUnit getHTMLUnit();
}
