package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

/** The RTSubPagePropertyBag class is a property bag for sub page element.
*/
public class RTSubPagePropertyBag extends RTPropertyBag {

	/** Constructor.
		@param the RTEditor to which the property bag belongs
	*/
	public RTSubPagePropertyBag(RTEditor editor) {
		super(editor);
	}

	/** Returns the property meta data for this property bag.
		@return the meta data for the properties
	*/
	public AgMetaData getPropertyMetaData() throws AgoException {
		// The superclass result is discarded; the metadata returned comes from the custom unit
		// property bag.
		super.getPropertyMetaData();
		AgMetaData metadata = getEditor().m_Page.m_CommandHandler.getCustomUnitPropertyBag().getPropertyMetaData();
		return metadata;
	}

	/** Returns the information ID of the property bag.
		@return the property bag information ID
	*/
	protected int getDescInfoID() {
		return getEditor().getEnvironment().getDescInfoID(15);
	}

	/** Returns the property editor title for the properties.
		@return the property editor title
	*/
	public String getPropertyEditorTitle(){
		return RTResources.getString(127);
	}

	/** Returns the property value for the given property name.
		@param the property name
		@return the property value
	*/
	public Object getProperty(String name){
		// Only the two internal names are served from RTSubPageInfo; every other name, including
		// Name, is delegated to the command handler.
		if(!isInternalProperty(name)) {
			return m_Editor.m_Page.m_CommandHandler.getCustomUnitProperty(name);
		}

		if(name.equals("EmbedHTMLInTable")) {
			RTSubPageInfo info= m_Editor.getSubPageInfo();
			return new Boolean(info.m_EmbedHTMLInTable);
		}

		if(name.equals("EnableHTMLGeneration")) {
			RTSubPageInfo info= m_Editor.getSubPageInfo();
			return new Boolean(info.m_EnableHTMLGeneration);
		}

		return null;
	}

	/** Sets the property value for the given property name.
		@param the property name
		@param the property value
		@return true if it is updated successfully
	*/
	public boolean setProperty(String name, Object value){
		if(name.equals("Name")) {
			// An unchanged Name is reported as success without writing anything; a Name that fails
			// checkName is refused.
			if(RTPage.equalStrings((String)value, (String)getProperty(name))) {
				System.out.println("internal error, setProperty invoked with identical value");
				return true;
			}

			if(!checkName((String)value)) {
				return false;
			}
		}

		if(!isInternalProperty(name)) {
			boolean ok= m_Editor.m_Page.m_CommandHandler.setCustomUnitProperty(name, value);
			if(ok && name.equals("Name")) {
				// update the name of the unit itself.
				m_Editor.m_Page.m_CommandHandler.m_Cursor.m_Unit.m_Name = (String) value;
			}
			return ok;

		} else {
			if(name.equals("EmbedHTMLInTable")) {
				// A modified copy is sent through doCommand rather than mutating the live info in
				// place. The value must be a Boolean or the cast throws.
				RTSubPageInfo info= new RTSubPageInfo();
				info.copyFrom(m_Editor.getSubPageInfo());
				info.m_EmbedHTMLInTable= ( (Boolean) value).booleanValue();
				m_Editor.doCommand(1812, 0, 0, info);
			}

			if(name.equals("EnableHTMLGeneration")) {
				RTSubPageInfo info= new RTSubPageInfo();
				info.copyFrom(m_Editor.getSubPageInfo());
				info.m_EnableHTMLGeneration= ( (Boolean) value).booleanValue();
				m_Editor.doCommand(1812, 0, 0, info);
			}
		}

		// Internal properties report success whatever doCommand does.
		return true;
	}

	/** Return true if the specified property is the internal property.
		@param the property name to check
		@return true if the specified property is the internal property
	*/
	private boolean isInternalProperty(String name) {
		if(name.equals("EmbedHTMLInTable")) {
			return true;
		}
		if(name.equals("EnableHTMLGeneration")) {
			return true;
		}
		return false;
	}

	/** Returns true if the property metadata for the property bag has changed since the last call to getPropertyMetaData().
		@return true if the property meta data has changed
	*/
	public boolean propertyMetaDataHasChanged(){
		return getEditor().m_Page.m_CommandHandler.getCustomUnitPropertyBag().propertyMetaDataHasChanged();
	}
}
