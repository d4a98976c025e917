/*
 * Connects page-level inspector properties to the editor's page info. getProperty looks a name up
 * in a static name-to-code table and reads the matching field of the live page info. Names not in
 * the table go to the command handler's custom page properties. setProperty edits a copy of the
 * page info and submits it through doCommand, then calls waitForCommand. updateControlState
 * enables or disables controls from the same page info, and the metadata methods defer to a custom
 * page property bag when the command handler supplies one.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.AgiEditablePropertyBag;
import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.awt.Color;
import java.util.Hashtable;

public class RTPagePropertyBag extends RTPropertyBag
{

	/**
	 * Each ID is a switch label in getProperty and setProperty and must match exactly one
	 * PropTable entry, so values have to stay distinct.
	 */
	public final static int PAGE_TITLE_ID           =  0;
	public final static int PAGE_SPECIFYBG_ID       =  1;
	public final static int PAGE_BGCOLOR_ID         =  2;
	public final static int PAGE_BGIMAGE_ID		 =  3;
	public final static int PAGE_TEXTCOLOR_ID		 =  4;
	public final static int PAGE_LINKCOLOR_ID		 =  5;
	public final static int PAGE_VLINKCOLOR_ID		 =  6;
	public final static int PAGE_ALINKCOLOR_ID		 =  7;
	public final static int PAGE_BGSOUND_ID		 =  8;
	public final static int PAGE_BGSOUND_LOOPCOUNT_ID		=  9;
	public final static int PAGE_BGSOUND_CONTINUOUS_ID		= 10;
	public final static int PAGE_EXTENDEDATTR_ID	= 11;
	public final static int PAGE_TRANSPARENT_ID	= 12;
	public final static int PAGE_INSTALL_CLASSES_ID= 13;
	public final static int PAGE_STYLESHEET_ID		= 14;
	public final static int PAGE_JAVASCRIPT_ID		= 15;
	public final static int PAGE_HEADERTAGS_ID		= 16;
	public final static int PAGE_STATE_ID			= 17;
	public final static int PAGE_PROCESSOR_ACTION_ID = 18;
	public final static int PAGE_PROCESSOR_TYPE_ID   = 19;
	public final static int PAGE_PROCESSOR_TARGET_ID = 20;
	public final static int PAGE_PROCESSOR_METHOD_ID = 21;

	/**
	 * Static and shared by every instance; filled once by the static block below. A name missing
	 * here is not an error: it is treated as a custom page property.
	 */
	private static Hashtable PropTable = new Hashtable();

	/**
	 * Tag and attribute names for the background sound tag; its LOOP attribute holds either a
	 * count as a string, such as "1", or the literal "infinite".
	 */
	private static final String BGSOUND_TAG      = "BGSOUND";
	private static final String BGSOUND_SRC      = "SRC";
	private static final String BGSOUND_LOOP     = "LOOP";
	private static final String BGSOUND_INFINITE = "infinite";


	/**
	 * Registers 22 inspector names, one per ID constant, so every switch case below is reachable
	 * by name.
	 */
	static
	{
		PropTable.put( "PageTitle", new Integer( PAGE_TITLE_ID ) );
		PropTable.put( "PageSpecifyBG", new Integer( PAGE_SPECIFYBG_ID ) );
		PropTable.put( "PageBGColor", new Integer( PAGE_BGCOLOR_ID ) );
		PropTable.put( "PageBGImage", new Integer( PAGE_BGIMAGE_ID ) );
		PropTable.put( "PageTextColor", new Integer( PAGE_TEXTCOLOR_ID ) );
		PropTable.put( "PageLinkColor", new Integer( PAGE_LINKCOLOR_ID ) );
		PropTable.put( "PageVLinkColor", new Integer( PAGE_VLINKCOLOR_ID ) );
		PropTable.put( "PageALinkColor", new Integer( PAGE_ALINKCOLOR_ID ) );
		PropTable.put( "PageBGSound", new Integer( PAGE_BGSOUND_ID ) );
		PropTable.put( "PageBGSoundLoopCount", new Integer( PAGE_BGSOUND_LOOPCOUNT_ID ) );
		PropTable.put( "PageBGSoundContinuous", new Integer( PAGE_BGSOUND_CONTINUOUS_ID ) );
		PropTable.put( "PageExtendedAttr", new Integer(PAGE_EXTENDEDATTR_ID) );
		PropTable.put( "PageTransparent", new Integer(PAGE_TRANSPARENT_ID) );
		PropTable.put( "PageInstallClasses", new Integer(PAGE_INSTALL_CLASSES_ID) );
		PropTable.put( "PageStyleSheet", new Integer(PAGE_STYLESHEET_ID) );
		PropTable.put( "PageJavaScript", new Integer(PAGE_JAVASCRIPT_ID) );
		PropTable.put( "PageHeaderTags", new Integer(PAGE_HEADERTAGS_ID) );
		PropTable.put( "PageProcessorType", new Integer(PAGE_PROCESSOR_TYPE_ID) );
		PropTable.put( "PageProcessorTarget", new Integer(PAGE_PROCESSOR_TARGET_ID) );
		PropTable.put( "PageProcessorAction", new Integer(PAGE_PROCESSOR_ACTION_ID) );
		PropTable.put( "PageProcessorMethod", new Integer(PAGE_PROCESSOR_METHOD_ID) );
		PropTable.put( "PageState", new Integer(PAGE_STATE_ID) );

	}
	public RTPagePropertyBag( RTEditor editor )
	{
		super(editor);
	}

	protected int getDescInfoID()
	{
		RTiEnvironment env = m_Editor.getEnvironment();
		return env.getDescInfoID( 0 );
	}

	/**
	 * When a custom bag exists its metadata replaces the superclass metadata outright rather than
	 * merging with it. The URL argument is then attached to PageBGImage always, and to PageBGSound
	 * only when the environment mode is 0.
	 */
	public AgMetaData getPropertyMetaData() throws AgoException
	{
		AgMetaData metadata = super.getPropertyMetaData();
		AgiEditablePropertyBag editablepropbag = m_Editor.m_Page.m_CommandHandler.getCustomPagePropertyBag();
		if ( editablepropbag != null )
		{
			metadata = editablepropbag.getPropertyMetaData();
		}

		// The same array object is passed for both URL properties.
		Object[] arg = new Object[] { m_Editor.getBaseWebbaseURL(), Boolean.TRUE, Boolean.TRUE };
		setPropertyArg( metadata, "PageBGImage", arg );

		RTiEnvironment env = m_Editor.getEnvironment();
		if (env.getEnvMode() == 0 )
		{
			setPropertyArg( metadata, "PageBGSound", arg );
		}

		return metadata;
	}

	/**
	 * Reads the live page info directly. Stylesheet, JavaScript and header tags return null,
	 * because setProperty handles those names by opening separate editors.
	 */
	public Object getProperty( String key )
	{
		RTPageInfo pageinfo = m_Editor.getPageInfo();

		Object retobj = null;

		Integer propcode = (Integer) PropTable.get( key );
		if ( propcode == null )
		{
			return m_Editor.m_Page.m_CommandHandler.getCustomPageProperty( key );
		}

		int code = propcode.intValue();
		switch( code )
		{
		case PAGE_TITLE_ID:
			retobj = pageinfo.m_Title;
			break;

		case PAGE_SPECIFYBG_ID:
			// PageSpecifyBG and PageTransparent are complements of one field. Type 0 gives
			// SpecifyBG false and Transparent true; types 1 and 2 give the opposite.
			retobj = ( pageinfo.m_BackgroundType == 0 ) ? Boolean.FALSE : Boolean.TRUE;
			break;

		case PAGE_BGCOLOR_ID:
			retobj = pageinfo.m_BackgroundColor.m_ColorInstance;
			break;

		case PAGE_BGIMAGE_ID:
			retobj = pageinfo.m_BackgroundImage;
			break;

		case PAGE_TEXTCOLOR_ID:
			retobj = pageinfo.m_BaseFontColor.m_ColorInstance;
			break;

		case PAGE_LINKCOLOR_ID:
			retobj = pageinfo.m_LinkColor.m_ColorInstance;
			break;

		case PAGE_VLINKCOLOR_ID:
			retobj = pageinfo.m_VLinkColor.m_ColorInstance;
			break;

		case PAGE_ALINKCOLOR_ID:
			retobj = pageinfo.m_ALinkColor.m_ColorInstance;
			break;

		case PAGE_BGSOUND_ID:
			// Without a sound tag all three sound properties return null.
			if ( pageinfo.m_BackgroundSound != null )
			{
			   	retobj = pageinfo.m_BackgroundSound.getProperty( BGSOUND_SRC );
			}
			break;

		case PAGE_BGSOUND_LOOPCOUNT_ID:
			if ( pageinfo.m_BackgroundSound != null )
			{
				int loop = pageinfo.m_BackgroundSound.getIntProperty( BGSOUND_LOOP );
				retobj = new Integer( loop );
			}
			break;

		case PAGE_BGSOUND_CONTINUOUS_ID:
			if ( pageinfo.m_BackgroundSound != null )
			{
				String loop = pageinfo.m_BackgroundSound.getProperty( BGSOUND_LOOP );
				// Continuous is true only when LOOP equals "infinite" exactly; String.equals is
				// case-sensitive.
				retobj = ( loop.equals( BGSOUND_INFINITE ) ) ? Boolean.TRUE : Boolean.FALSE;
			}
			break;

		case PAGE_EXTENDEDATTR_ID:
			// Returns the custom tag's existing store, or a new empty store when there is none.
			// Either way this bag is attached to the store before it is returned.
			RTAttributeStore attrstore = null;

			if ( pageinfo.m_CustomAttributes != null )
			{
				attrstore = pageinfo.m_CustomAttributes.getAttributeStore();
			}
			else
			{
				attrstore = new RTAttributeStore();
			}
			attrstore.setPropertyBag( this );
			retobj = attrstore;

			break;

		case PAGE_TRANSPARENT_ID:
			retobj = ( pageinfo.m_BackgroundType == 0 ) ? Boolean.TRUE : Boolean.FALSE;
			break;

		case PAGE_INSTALL_CLASSES_ID:
			retobj = ( pageinfo.m_InstallClasses ) ? Boolean.TRUE : Boolean.FALSE;
			break;

		case PAGE_JAVASCRIPT_ID:
			break;

		case PAGE_STYLESHEET_ID:
			break;

		case PAGE_HEADERTAGS_ID:
			break;

		case PAGE_STATE_ID:
			retobj = new Integer( pageinfo.m_State );
			break;

		case PAGE_PROCESSOR_ACTION_ID:
			retobj = pageinfo.m_ProcessorAction;
			break;

		case PAGE_PROCESSOR_METHOD_ID:
			retobj = new Integer( pageinfo.m_ProcessorMethod );
			break;

		case PAGE_PROCESSOR_TARGET_ID:
			retobj = pageinfo.m_ProcessorTarget;
			break;

		case PAGE_PROCESSOR_TYPE_ID:
			retobj = new Integer( pageinfo.m_ProcessorType );
			break;
		}

		return retobj;
	}

	/**
	 * Returns whether the key was handled. For names outside PropTable, the command handler's
	 * answer is returned after the properties are refreshed.
	 */
	public boolean setProperty( String key, Object value )
	{
		boolean handled = true;
		boolean forceupdate = false;
		PropertyValueEditorInfo edinfo = null;

	    // Changes go to this copy; the live page info only changes through the command sent at the
	    // end. Every early return below discards the copy without sending a command.
	    RTPageInfo pageinfo = new RTPageInfo();
		pageinfo.copyFrom( m_Editor.getPageInfo() );

		// A PropertyValueEditorInfo means the inspector is asking for a value editor rather than
		// supplying a value. Only the image and sound cases check for it.
		if ( value instanceof PropertyValueEditorInfo )
		{
			edinfo = (PropertyValueEditorInfo) value;
		}

		Integer propcode = (Integer) PropTable.get( key );

		if ( propcode == null )
		{
			boolean updated = m_Editor.m_Page.m_CommandHandler.setCustomPageProperty( key, value );
			m_Editor.updateProperties(true, true);

			return updated;
		}

		int code = propcode.intValue();
		switch( code )
		{
		case PAGE_TITLE_ID:
			pageinfo.m_Title = (String) value;
			break;

		case PAGE_SPECIFYBG_ID:
			// Turning the background on picks type 2 if an image is set, else type 1. For example,
			// image "bg.gif" gives 2 and no image gives 1.
			if ((Boolean) value )
			{
				if ( pageinfo.m_BackgroundImage != null )
				{
					pageinfo.m_BackgroundType = 2;
				}
				else
				{
					pageinfo.m_BackgroundType =	1;
				}
			}
			else
			{
				pageinfo.m_BackgroundType =	0;
			}
			forceupdate = true;
			break;

		case PAGE_BGCOLOR_ID:
			// Choosing a color forces type 1 and drops the image, so color and image are never
			// both set by this path.
			pageinfo.m_BackgroundType = 1;
			pageinfo.m_BackgroundColor = new RTColor( (Color) value );
			pageinfo.m_BackgroundImage = null;
			break;

		case PAGE_BGIMAGE_ID:
			if ( edinfo != null )
			{
				// Opens the value editor and returns without sending a command.
				editPropertyValue( 1, key, edinfo );
				return true;
			}
			// A non-empty URL selects type 2 and resets the color to the default. A null or empty
			// URL falls back to type 1 and keeps the current color.
			String imageurl = (String) value;
			if ( imageurl != null &&
				 imageurl.length() > 0 )
			{
				pageinfo.m_BackgroundType = 2;
				pageinfo.m_BackgroundImage = imageurl;
				pageinfo.m_BackgroundColor = RTPageInfo.DEFAULT_BACKGROUND_COLOR;
			}
			else
			{
				pageinfo.m_BackgroundType = 1;
				pageinfo.m_BackgroundImage = null;
				/* keep the color */
			}
			break;

		case PAGE_TEXTCOLOR_ID:
			pageinfo.m_BaseFontColor = new RTColor( (Color) value );
			break;

		case PAGE_LINKCOLOR_ID:
			pageinfo.m_LinkColor = new RTColor( (Color) value );
			break;

		case PAGE_VLINKCOLOR_ID:
			pageinfo.m_VLinkColor = new RTColor( (Color) value );
			break;

		case PAGE_ALINKCOLOR_ID:
			pageinfo.m_ALinkColor = new RTColor( (Color) value );
			break;

		case PAGE_BGSOUND_ID:
			if ( edinfo != null )
			{
				editPropertyValue( 3, key, edinfo );
				return true;
			}
			String soundurl = (String) value;
			// Any new source resets LOOP to "1", so an earlier count or "infinite" is lost. An
			// empty URL removes the tag, which disables both loop controls in updateControlState.
			if ( soundurl != null && soundurl.length() > 0 )
			{
				if ( pageinfo.m_BackgroundSound == null )
				{
					pageinfo.m_BackgroundSound = new RTTag();
					pageinfo.m_BackgroundSound.setName( BGSOUND_TAG );
				}
				pageinfo.m_BackgroundSound.setProperty( BGSOUND_SRC, soundurl );
				pageinfo.m_BackgroundSound.setProperty( BGSOUND_LOOP, "1" );
			}
			else
			{
				pageinfo.m_BackgroundSound = null;
			}
			forceupdate = true;
			break;

		case PAGE_BGSOUND_LOOPCOUNT_ID:
			if ( pageinfo.m_BackgroundSound != null )
			{
				// Edits a clone, so the tag the copy started with is left unchanged. For example,
				// a count of 3 is stored as "3". With no sound tag nothing changes, but the
				// command is still sent.
				pageinfo.m_BackgroundSound = pageinfo.m_BackgroundSound.cloneTag();
				Integer count = (Integer) value;
				pageinfo.m_BackgroundSound.setProperty( BGSOUND_LOOP, count.toString() );
			}
			break;

		case PAGE_BGSOUND_CONTINUOUS_ID:
			if ( pageinfo.m_BackgroundSound != null )
			{
				pageinfo.m_BackgroundSound = pageinfo.m_BackgroundSound.cloneTag();
				// Turning continuous off stores "1", not the earlier count.
				if ( (Boolean)value )
				{
					pageinfo.m_BackgroundSound.setProperty( BGSOUND_LOOP, BGSOUND_INFINITE );
				}
				else
				{
					pageinfo.m_BackgroundSound.setProperty( BGSOUND_LOOP, "1" );
				}
			}
			break;

		case PAGE_EXTENDEDATTR_ID:
			// The new tag keeps the name of the old custom tag, if any, and takes the store that
			// was passed in.
			RTTag customtag = new RTTag();
			if ( pageinfo.m_CustomAttributes != null )
			{
				customtag.setName( pageinfo.m_CustomAttributes.getName() );
			}
			customtag.setAttributeStore( (RTAttributeStore) value );
			pageinfo.m_CustomAttributes = customtag;
			break;

		case PAGE_TRANSPARENT_ID:
			// Off picks 2 or 1 the same way PageSpecifyBG does. Unlike that case, forceupdate
			// stays false here, so command 1808 is used.
			if ( (Boolean) value )
			{
				pageinfo.m_BackgroundType = 0;
			}
			else
			{
				if ( pageinfo.m_BackgroundImage != null )
				{
					pageinfo.m_BackgroundType = 2;
				}
				else
				{
					pageinfo.m_BackgroundType = 1;
				}

			}
			break;

		case PAGE_INSTALL_CLASSES_ID:
			pageinfo.m_InstallClasses = ( (Boolean) value ).booleanValue();
			break;

		case PAGE_STYLESHEET_ID:
			// These three cases only launch an editor; the page-info copy is not submitted.
			m_Editor.launchStyleSheetEditor();
			return true;

		case PAGE_JAVASCRIPT_ID:
			m_Editor.launchJavaScriptEditor( null, null );
			return true;

		case PAGE_HEADERTAGS_ID:
			m_Editor.launchHeaderTagsEditor();
			return true;

		case PAGE_STATE_ID:
		    pageinfo.m_State = ((Integer) value).intValue();
		    handled = true;
		    break;
		    
		case PAGE_PROCESSOR_ACTION_ID:
		    pageinfo.m_ProcessorAction = (String) value;
		    handled = true;
		    break;
		    
		case PAGE_PROCESSOR_METHOD_ID:
		    pageinfo.m_ProcessorMethod = ((Integer) value).intValue();
		    handled = true;
		    break;
		    
		case PAGE_PROCESSOR_TARGET_ID:
		    pageinfo.m_ProcessorTarget = (String) value;
		    handled = true;
		    break;
		    
		case PAGE_PROCESSOR_TYPE_ID:
		    pageinfo.m_ProcessorType = ((Integer) value).intValue();
		    // Any type other than 2 clears action, target and method. For example, changing 2 to 1
		    // drops the action string; updateControlState enables these three controls only for
		    // type 2.
		    if ( pageinfo.m_ProcessorType != 2 )
		    {
		        pageinfo.m_ProcessorAction = null;
		        pageinfo.m_ProcessorTarget = null;
		        pageinfo.m_ProcessorMethod = 0;
		    }
		    handled = true;
		    break;

		default:
			// Reached only if a code is added to PropTable without a matching case. Nothing is
			// submitted and false is returned.
			handled = false;
			break;
		}

		if ( handled )
		{
		    int cmd;
		    
		    // forceupdate is set only by the PageSpecifyBG and PageBGSound cases, which pick
		    // command 1309; all other handled cases use 1808.
		    if ( forceupdate )
		        cmd = 1309; 
		    else
		        cmd = 1808;
		    
			// The id returned by doCommand is passed to waitForCommand before setProperty returns.
			int cmdid = m_Editor.doCommand( cmd, 0, 0, pageinfo );
			m_Editor.waitForCommand( cmdid );
		}

		return handled;
	}



	/**
	 * Sets three independent groups of controls from the live page info, then lets the custom bag
	 * adjust its own controls last.
	 */
	public void updateControlState( PropertyEditor editor, Object cookie )
	{
		RTPageInfo pageinfo = m_Editor.getPageInfo();

		// Background type 0 disables the background color, background image, text color and all
		// three link colors.
		if ( pageinfo.m_BackgroundType == 0 )
		{
			editor.enableControl( cookie, "PageBGColor", false );
			editor.enableControl( cookie, "PageBGImage", false );
			editor.enableControl( cookie, "PageTextColor", false );
			editor.enableControl( cookie, "PageLinkColor", false );
			editor.enableControl( cookie, "PageVLinkColor", false );
			editor.enableControl( cookie, "PageALinkColor", false );
		}
		else
		{
			editor.enableControl( cookie, "PageBGColor", true );
			editor.enableControl( cookie, "PageBGImage", true );
			editor.enableControl( cookie, "PageTextColor", true );
			editor.enableControl( cookie, "PageLinkColor", true );
			editor.enableControl( cookie, "PageVLinkColor", true );
			editor.enableControl( cookie, "PageALinkColor", true );
		}
		
		if ( pageinfo.m_ProcessorType == 2 )
		{
		    editor.enableControl( cookie, "PageProcessorAction", true );
		    editor.enableControl( cookie, "PageProcessorTarget", true );
		    editor.enableControl( cookie, "PageProcessorMethod", true );
		}
		else
		{
		    editor.enableControl( cookie, "PageProcessorAction", false );
		    editor.enableControl( cookie, "PageProcessorTarget", false );
		    editor.enableControl( cookie, "PageProcessorMethod", false );
		}

		// Without a sound tag both loop controls are off. With one, Continuous is on, and the loop
		// count is on only when LOOP is not "infinite".
		if ( pageinfo.m_BackgroundSound == null )
		{
			editor.enableControl( cookie, "PageBGSoundLoopCount", false );
			editor.enableControl( cookie, "PageBGSoundContinuous", false );
		}
		else
		{
			editor.enableControl( cookie, "PageBGSoundContinuous", true );

			String loop = pageinfo.m_BackgroundSound.getProperty( BGSOUND_LOOP );
			if ( loop.equals( BGSOUND_INFINITE ) )
			{
				editor.enableControl( cookie, "PageBGSoundLoopCount", false );
			}
			else
			{
				editor.enableControl( cookie, "PageBGSoundLoopCount", true );
			}
		}

		AgiEditablePropertyBag editablepropbag = m_Editor.m_Page.m_CommandHandler.getCustomPagePropertyBag();
		if ( editablepropbag != null )
		{
			editablepropbag.updateControlState( editor, cookie );
		}
	}
	public String getPropertyEditorTitle()
	{
		return RTResources.getString( 0 );
	}

	/**
	 * Extended attributes are those of the BODY tag. The reserved names come from RTTag's body
	 * list.
	 */
	public String getExtendedAttributeTag()
	{
		return "BODY";
	}

	public boolean isReservedAttribute( String name )
	{
		return isStringInList(name, RTTag.m_ReservedBodyAttributes );
	}

	/**
	 * Always false when there is no custom bag.
	 */
	public boolean propertyMetaDataHasChanged()
	{
		AgiEditablePropertyBag editablepropbag = m_Editor.m_Page.m_CommandHandler.getCustomPagePropertyBag();
		if ( editablepropbag != null )
		{
			return editablepropbag.propertyMetaDataHasChanged();
		}
		return false;
	}
}
