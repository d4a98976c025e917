/*
 * Holds the design mode property ids as consecutive int constants from 0 to 28. Compared with
 * RTRunModeProperties, it adds Presentation and TabImage. As a result, Layout and every id after
 * it carry values one higher than the same names in the run mode set.
 */
package com.syrorio.rt.rtcontrol;

public class RTDesignProperties {

	// design mode property ids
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
	 * Presentation takes 17 here, so Layout through FontStyle are shifted by one relative to
	 * RTRunModeProperties, and an id from one class cannot be passed where the other is expected.
	 */
	public static final int Presentation= 17;
	public static final int Layout= 18;
	public static final int Block= 19;
	public static final int TabPanel= 20;
	public static final int View= 21;
	public static final int SubPage= 22;
	public static final int Applet= 23;
	public static final int ActiveX= 24;
	public static final int PlugIn= 25;
	public static final int Tag= 26;
	public static final int FontStyle=27;
	public static final int TabImage=28;
}
