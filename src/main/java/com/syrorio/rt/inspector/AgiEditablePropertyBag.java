/*
 * Extends a property bag with what the property editor needs: metadata, titles, invalidation,
 * custom undo events and two sentinel values.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiPropertyBag;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Undoable;

import java.util.Vector;

public interface AgiEditablePropertyBag extends AgiPropertyBag
{
	
	/**
	 * These strings are passed in place of a real property value; AgfTypeList sends
	 * DELETE_PROPERTY when its delete button is pressed.
	 */
	public static final String DELETE_PROPERTY = "__Ag__[Delete]__";
	public static final String RESET_PROPERTY = "__Ag__[Reset]__";
	
	public void updateControlState(PropertyEditor pe, Object propName);
	
	public AgMetaData getPropertyMetaData() throws AgoException;
	
	public boolean propertyMetaDataHasChanged();
	
	public void invalidateProperties();
	
	public String getPropertyEditorTitle();
	
	public String getPropertyEditorPluralTitle();
	
	public String getPropertyEditorGenericTitle();
	
	public Undoable getCustomUndoEvent(String propertyName, Object value, Vector propertyBags, PropertyEditorHelper helper);
    
}
