/*
 * Supplies the run mode environment for the editor. Resources are read straight from their URL,
 * writes are refused with false, and the instantiate, change and draw hooks do nothing. Controls
 * are created by loading a class by name and calling its no-argument constructor, with any failure
 * printed and returned as null. getDescInfoID translates control subtypes into RTRunModeProperties
 * ids, which are used together with the descriptor directory and file name given here. The editor
 * handed to onEditorCreated is kept in m_Editor.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.inspector.AgiEditablePropertyBag;
import com.syrorio.rt.rteditor.RTControl;
import com.syrorio.rt.rteditor.RTEditor;
import com.syrorio.rt.rteditor.RTGraphics;
import com.syrorio.rt.rteditor.RTPage;
import com.syrorio.rt.rteditor.RTiEnvironment;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ByteBufferOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RTRunModeEnvironment implements RTiEnvironment {
	
	/**
	 * Stays null until onEditorCreated runs, and each later call replaces it.
	 */
	public RTEditor m_Editor = null;
	
	public RTRunModeEnvironment() {
	}

	/**
	 * Returns the constant 1 whatever the state of this object.
	 */
	public int getEnvMode() {
		return 1;
	}

	public URL getAppURL() {
		return AGC.getProgramContext().getContextBase();
	}

	public URL computeAppRelativeURL(String relative_url) {
		return AGC.getRsrcUrlFromPath("/com.syrorio.rt.rteditor");
	}

	/**
	 * Resolution follows java.net.URL rules, so an absolute relative_url replaces the base
	 * entirely. A malformed combination returns null instead of throwing, so callers must check
	 * for null.
	 */
	public URL computeAbsoluteURL(URL context_base, String relative_url) {
		try {
			URL url = new URL(context_base, relative_url);
			return url;
		}
		catch (MalformedURLException exception) {
			return null;
		}
	}

	/**
	 * The page argument is not read. The returned stream comes straight from url.openStream(), and
	 * the caller must close it.
	 */
	public InputStream getResource(RTPage page, URL url) throws IOException, AgoUnrecoverableSystemException, AgoSecurityException {
		return url.openStream();
	}

	/**
	 * Returns false for every input and writes nothing, so run mode never stores a resource.
	 */
	public boolean putResource(RTPage page, URL url, String mime_type, ByteBufferOutputStream stream) throws AgoHTTPStatusException, IOException {
		return false;
	}

	/**
	 * This hook and the next two are empty, so run mode does no work when a control is
	 * instantiated, changed or drawn.
	 */
	public void instantiateControl(RTControl control) {
	}

	public void onControlChanged(RTControl control) {
	}

	public void drawControl(RTControl control, RTGraphics graphics, int x, int y, int width, int height) {
	}

	/**
	 * Returns the control's stored m_Substitution field as it is, with nothing computed.
	 */
	public String getSubstitution(RTControl control) {
		return control.m_Substitution;
	}

	/**
	 * Despite its name, the argument is used as a fully qualified class name. Each failure is
	 * printed to standard output and yields null rather than an exception, so callers must check
	 * for null.
	 */
	public Object instantiateObjectByClassName(String relative_url) {
		computeAppRelativeURL(relative_url);
		Class c;
		try {
			c = Class.forName(relative_url);
		}
		catch (ClassNotFoundException exception) {
			System.out.println("fail to load control "+relative_url);
			return null;
		}
		Object sub_page;
		try {
			// Needs an accessible no-argument constructor. An abstract class or interface ends in
			// InstantiationException, and a non-public constructor ends in IllegalAccessException.
			sub_page = c.newInstance();
		}
		catch (InstantiationException exception) {
			System.out.println("fail to instantiate "+relative_url);
			return null;
		}
		catch (IllegalAccessException exception) {
			System.out.println("illegal access in "+relative_url);
			return null;
		}
		return sub_page;
	}

	public String getDescFileDirectory() {
		// The directory comes from an ini key, while getDescFileName supplies a fixed file name;
		// the two together locate the descriptor file.
		return AGC.getStringFromIni("CodeGen.RTRunModeDescFiles");
	}

	public String getDescFileName() {
		return "RTRunModeProperties.meta";
	}

	// maps a control subtype to its run mode property id
	public int getDescInfoID(int subtype) {
		int desc_ID;
		// Subtype 10 has no case and, like any other unlisted value, falls to default and yields
		// -1. For example, subtype 11 gives Layout, which is 17 here, and subtype 20 gives
		// FontStyle, which is 26.
		switch (subtype) {
			case 0:
				desc_ID = RTRunModeProperties.Page;
				break;
			case 1:
				desc_ID = RTRunModeProperties.Paragraph;
				break;
			case 2:
				desc_ID = RTRunModeProperties.Text;
				break;
			case 3:
				desc_ID = RTRunModeProperties.Table;
				break;
			case 4:
				desc_ID = RTRunModeProperties.TableCell;
				break;
			case 5:
				desc_ID = RTRunModeProperties.Line;
				break;
			case 6:
				desc_ID = RTRunModeProperties.Image;
				break;
			case 7:
				desc_ID = RTRunModeProperties.ImageHotspot;
				break;
			case 8:
				desc_ID = RTRunModeProperties.Frameset;
				break;
			case 9:
				desc_ID = RTRunModeProperties.Frame;
				break;
			case 11:
				desc_ID = RTRunModeProperties.Layout;
				break;
			case 12:
				desc_ID = RTRunModeProperties.View;
				break;
			case 13:
				desc_ID = RTRunModeProperties.TabPanel;
				break;
			case 14:
				desc_ID = RTRunModeProperties.Block;
				break;
			case 15:
				desc_ID = RTRunModeProperties.SubPage;
				break;
			case 16:
				desc_ID = RTRunModeProperties.Applet;
				break;
			case 17:
				desc_ID = RTRunModeProperties.ActiveX;
				break;
			case 18:
				desc_ID = RTRunModeProperties.PlugIn;
				break;
			case 19:
				desc_ID = RTRunModeProperties.Tag;
				break;
			case 20:
				desc_ID = RTRunModeProperties.FontStyle;
				break;
			default:
				desc_ID = -1;
				break;
		}
		return desc_ID;
	}

	/**
	 * Always returns null, so run mode offers no property bag for any id.
	 */
	public AgiEditablePropertyBag getPropertyBagFor(int id, RTEditor editor) {
		return null;
	}

	public void onEditorCreated(RTEditor editor) {
		m_Editor = editor;
	}
}
