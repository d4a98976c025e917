/*
 * Block contract: copying into a container, plus a visibility flag and a position string.
 */
package com.syrorio.rt.rteditor;

public interface AgiHTMLBlock {
	public AgiHTMLBlock cloneBlock(AgiHTMLUnitContainer container, AgiHTMLBlock block);
    public boolean getVisible();
    public void setVisible(boolean flag);
    public String getPositionString();
    public void setPositionString(String s);
}
