/*
 * Indexed access to blocks by position, and a hook for block resize notices.
 */
package com.syrorio.rt.rteditor;

public interface AgiHTMLUnitContainer {
	public AgiHTMLBlock getBlock(int i);
	public int getBlockCount();
	public void notifyBlockResize(AgiHTMLBlock theBlock);	
}
