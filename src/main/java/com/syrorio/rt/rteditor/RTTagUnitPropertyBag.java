/*
 * Gives the property editor access to the current custom tag unit by passing each read and write
 * on to the editor. Setting O_Details opens the raw-HTML dialog instead of storing a value, and a
 * new Name must differ from the current one and pass checkName before it is passed on.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.PropertyEditor;

//  this property bag is used to edit user/embedded objects on the screen
//
//
public class RTTagUnitPropertyBag extends RTPropertyBag
{
 public RTTagUnitPropertyBag(RTEditor editor)
 {
	 super(editor);
 }

 protected int getDescInfoID()
 {
 	return getEditor().getEnvironment().getDescInfoID(19);
 }
 
 public String getPropertyEditorTitle()
 {
	 return RTResources.getString(131);
 }

 public Object getProperty(String name)
 {
	 return this.getEditor().getCustomTagProperty(name);
 }

 public boolean setProperty(String name, Object value)
 {
	if (name.equals("O_Details"))
	{
		this.getEditor().launchEditRawHTMLDialog();
		return true;
	}

	if (name.equals("Name"))
	{
		// An unchanged name returns true without forwarding anything, so no edit takes place.
		if (RTPage.equalStrings((String) value, (String) this.getProperty(name)))
		{
			System.out.println("internal error, setProperty invoked with identical value");
			return true;
		}

		if (!this.checkName((String) value))
			return false;
	}

	return this.getEditor().setCustomTagProperty(name, value);
 }

 public void updateControlState(PropertyEditor editor, Object cookie)	{}
 public boolean propertyMetaDataHasChanged()	{	return false; }
}
