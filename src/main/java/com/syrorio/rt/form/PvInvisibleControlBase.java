package com.syrorio.rt.form;

/**
 * A canvas used as a container for non-visual components.
 */
public abstract class PvInvisibleControlBase extends PvBaseCanvas
{

	/**
	 * Create a 1 x 1 canvas positioned off-screen.
	 */
	public PvInvisibleControlBase()
	{
		super();
		setTransparent(true);
		// reshape is used because this class turns setBounds into a no-op. The canvas then stays 1
		// x 1 off-screen.
		reshape(-9999, -9999, 1, 1);
	}

	// Size and location stay fixed off-screen.
	public void setSize(int w, int h)
	{
		;
	}

	public void setLocation(int x, int y)
	{
		;
	}

	public void setBounds(int x, int y, int w, int h)
	{
		;
	}

}
