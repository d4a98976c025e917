package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.AgiEditablePropertyBag;
import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

public class RTViewPropertyBag extends RTTablePropertyBag
{
    public RTViewPropertyBag( RTEditor e ) {super(e);}

    public AgMetaData getPropertyMetaData() throws AgoException
    {
	// The returned metadata comes from the custom table property bag, if there is one; otherwise from the base class.
	AgMetaData md = super.getPropertyMetaData();
	RTEditor e = getEditor();
	// Like the other methods, this one treats a missing custom bag as a normal case.
	AgiEditablePropertyBag tpb = e.m_Page.m_CommandHandler.getCustomTablePropertyBag();
	if (tpb != null) md = tpb.getPropertyMetaData();
	Object arg[] = new Object[]{ m_Editor.getBaseWebbaseURL(), Boolean.TRUE, Boolean.TRUE };
	// Gives the background image property the editor's base web URL and two true flags.
	setPropertyArg( md, "TableBGImage", arg );
	return md;
    }

    public boolean propertyMetaDataHasChanged()
    {
	AgiEditablePropertyBag tpb  = getEditor().m_Page.m_CommandHandler.getCustomTablePropertyBag();
	// With no custom table property bag, the metadata is reported as unchanged.
	return tpb != null ? tpb.propertyMetaDataHasChanged() : false;
    }

    protected int getDescInfoID()
    {
	return getEditor().getEnvironment().getDescInfoID( 12 );
    }

    public String getPropertyEditorTitle()
    {
	return RTResources.getString( 125 );
    }

    public void updateControlState( PropertyEditor e, Object cookie )
    {
 	// The base class updates controls first, then the custom bag, if there is one.
 	super.updateControlState( e, cookie );
	AgiEditablePropertyBag tpb = getEditor().m_Page.m_CommandHandler.getCustomTablePropertyBag();
	if (tpb != null) tpb.updateControlState( e, cookie );
    }
}
