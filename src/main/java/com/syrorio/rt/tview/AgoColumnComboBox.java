/*
 * Configures a combo-box column on top of the text column. It keeps the list of choices both as a
 * row cursor and as a constant descriptor wrapping that cursor, and it creates TViewCellComboBox
 * cells. Choices come either from a caller's AgiRowCursor or from parallel text and value arrays.
 * The arrays are packed into a two-column AgoVectorRowCursor whose columns are named by
 * DISPLAY_VALUE and STORAGE_VALUE.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoVectorRowCursor;

import java.util.Vector;

public class AgoColumnComboBox extends AgoColumnText
{
 /**
  * Column names of the generated list cursor: the shown text goes under DISPLAY_VALUE and the
  * stored value under STORAGE_VALUE.
  */
 public static final String DISPLAY_VALUE = "Msg";
 public static final String STORAGE_VALUE = "Value";

 public AgoColumnComboBox()
 {
  super();

  setWidth(50);

  setTabstop(true);
  setSelectable(true);
 }

 /**
  * A null propertyName keeps the current binding, while the list and the editable flag are always
  * replaced.
  */
 public void initColumnComboProperty(String propertyName, AgiRowCursor rc, boolean editable)
 {
  if (propertyName != null) {
   TViewValueDescProperty valueDesc = new TViewValueDescProperty(propertyName);
   setValueDesc(valueDesc);
   setPropertyName(propertyName);
  }

  setListValues(rc);
  setEditable(editable);
 }

 public void initColumnComboProperty(String propertyName, String[] text, Object[] values, boolean editable)
 {
  if (propertyName != null) {
   TViewValueDescProperty valueDesc = new TViewValueDescProperty(propertyName);
   setValueDesc(valueDesc);
   setPropertyName(propertyName);
  }

  setListValues(text, values);
  setEditable(editable);	
 }

 public boolean getEditWhenSelected() {
  return m_editWhenSelected;
 }

 public void setEditWhenSelected(boolean editWhenSelected) {
  m_editWhenSelected = editWhenSelected;
 }
	public void setShowDisplayValueWhenInactive(boolean showDisplayValueWhenInactive){
		m_showDisplayValueWhenInactive = showDisplayValueWhenInactive;
	}
	
	public boolean getShowDisplayValueWhenInactive	()
	{
		return m_showDisplayValueWhenInactive;
	}
	
 public final void setListValues(AgiRowCursor rc)
 {

  // setListValueDesc later replaces only this descriptor, not m_listValues.
  m_listvaluedesc = new TViewValueDescConstant(rc);

  m_listValues = rc;
 }

 public final void setListValues(String[] text, Object[] values)

 {
  // text must be non-null, and its length sets the row count. Example: text {"Red","Blue"} with
  // values {1,2} gives rows ["Red",1] and ["Blue",2]. With values {1} the lengths differ, so the
  // rows become ["Red","Red"] and ["Blue","Blue"].
  int count = text.length;
  AgoVectorRowCursor comboData;
  Vector        data;
  Object[]     rowData;
  int i;

  // Without a matching value per entry, the display texts double as stored values
  if (values == null || values.length != count)
   values = text;
  comboData = new AgoVectorRowCursor();

  String[] colNames = new String[2];

  colNames[0] = DISPLAY_VALUE;
  colNames[1] = STORAGE_VALUE;

  comboData.setRowDescription(colNames);
  data = new Vector();
  for (i = 0; i < count; i++) {
   rowData = new Object[2];
   rowData[0] = text[i];
   rowData[1] = values[i];
   data.addElement(rowData);
  }
  comboData.setResultSet(data);
  setListValues(comboData);
 }

 public final TViewValueDesc getListValueDesc()
 {
  return m_listvaluedesc;
 }

 public final void setListValueDesc(TViewValueDesc listvaluedesc)
 {
  m_listvaluedesc = listvaluedesc;
 }

 public final boolean getEditable()
 {
  return m_editable;
 }

 public final void setEditable(boolean editable)
 {
  m_editable = editable;
 }


 public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row, int cellindex)
 {
  return new TViewCellComboBox((AgoColumnComboBox)columnformat, row, cellindex);
 }

 private TViewValueDesc m_listvaluedesc;
 private boolean    m_editable;
 private AgiRowCursor m_listValues;
 /**
  * Fresh columns edit on selection, while m_editable and m_showDisplayValueWhenInactive default to
  * false.
  */
 private boolean    m_editWhenSelected = true;
 private boolean		m_showDisplayValueWhenInactive;
}
