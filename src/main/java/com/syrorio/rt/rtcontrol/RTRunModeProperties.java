/*
 * Holds the run mode property ids as consecutive int constants from 0 to 26, and these are the
 * values RTRunModeEnvironment.getDescInfoID returns. Unlike RTDesignProperties, the set has no
 * Presentation or TabImage, so Layout and every id after it are one lower than their design mode
 * namesakes.
 */
package com.syrorio.rt.rtcontrol;

public class RTRunModeProperties {

	// run mode property ids
	public static final int Page= 0;
	public static final int Paragraph= 1;
	public static final int ParagraphStyle= 2;
	public static final int BulletStyle= 3;
	public static final int BulletStyleList= 4;
	public static final int NumberStyle= 5;
	public static final int NumberStyleList= 6;
	public static final int Text= 7;
	public static final int TextFontName= 8;
	public static final int TextStyle= 9;
	public static final int Table= 10;
	public static final int TableCell= 11;
	public static final int Line= 12;
	public static final int Image= 13;
	public static final int ImageHotspot= 14;
	public static final int Frameset= 15;
	public static final int Frame= 16;
	/**
	 * Layout is 17 here, whereas 17 is Presentation in the design set.
	 */
	public static final int Layout= 17;
	public static final int Block= 18;
	public static final int TabPanel= 19;
	public static final int View= 20;
	public static final int SubPage= 21;
	public static final int Applet= 22;
	public static final int ActiveX= 23;
	public static final int PlugIn= 24;
	public static final int Tag= 25;
	public static final int FontStyle= 26;
}
