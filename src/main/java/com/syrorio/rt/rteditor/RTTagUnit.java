/*
 * Represents one editor unit built from parsed HTML, where the first tag in the parsed vector, the
 * head tag, sets the unit's tag code, name, programmable flag and how it is measured and drawn.
 * Applet, embed and object heads become a grey box sized from their WIDTH and HEIGHT attributes,
 * and other heads draw as a labelled hexagon that takes no space on read-only pages. Property
 * edits are written into the head tag, which is itself an element of m_Vector. Each edit advances
 * m_VersionID and clears the cached HTML, so getRawHTML rebuilds it from m_Vector on its next
 * call.
 */
package com.syrorio.rt.rteditor;

import java.util.Vector;

class RTTagUnit extends RTUnit
{
 /**
  * Incremented by setRawHTML, resize, setProperty and onAutoRenamed, that is, on every change to
  * the unit's HTML or tag attributes.
  */
 int m_VersionID;

 /**
  * Parsed content holding RTTag objects and word Strings in document order; it stays null until
  * setRawHTML or the first addTag.
  */
 Vector m_Vector = null;
 int m_TagCode = 0;

 //  cached string representation of this tag unit
 private String m_RawHTML = null;

 //  pointer to the tag
 private RTTag m_Tag = null;

 //  cached tag name
 private String m_TagName = "";

 RTTagUnit(RTFontStyle font_style)
 {
	 super(font_style);
	 m_Type = 6;
	 m_Attributes = 4;
 }
 
 RTUnit cloneUnit(RTBlock block)
 {
	 RTTagUnit tag_unit = new RTTagUnit(m_FontStyle);

	 tag_unit.m_Alignment	   = m_Alignment;
	 // Alignment has to be copied before setRawHTML, whose measuring step resets values other than
	 // 1, 2 or 3 to 0. The name is copied after it, because head-tag processing inside setRawHTML
	 // overwrites the name from $NAME.
	 tag_unit.m_Attributes = m_Attributes;

	 //  copy the tag content through its HTML
	 tag_unit.setRawHTML(this.getRawHTML());

	 //  preserve the unit's name
	 tag_unit.m_Name = m_Name;

	 tag_unit.m_Extender = m_Extender;

	 //  notify the extender of the clone
	 if (m_Extender != null)
		 m_Extender.notifyBuiltInTypeClone(this, tag_unit);

	 return tag_unit;
 }

 //  generate the HTML once and cache it
 //
 String getRawHTML()
 {
	 // A null cache means stale; it is rebuilt here from the current m_Vector.
	 if (m_RawHTML == null)
		m_RawHTML = HTMLHelper.generateHTMLBreakTags(m_Vector);

	 return m_RawHTML;
 }

 /**
  * A null argument leaves an empty vector and skips head-tag processing, so m_Tag and m_TagCode
  * keep their earlier values.
  */
 void setRawHTML(String html)
 {
	 if (html != null)
	 {
		m_Vector  = HTMLHelper.parseHTML(html);
		m_RawHTML = null;

		this.processTags();
	 }
	 else
	 {
		 m_RawHTML = null;
		 m_Vector  = new Vector();
	 }

	 //  mark this unit as changed
	 m_VersionID++;
 }

 /**
  * Only a tag added while m_Vector is still null becomes the head tag; every later tag is simply
  * appended.
  */
 void addTag(RTTag tag)
 {
	 if (m_Vector == null)
	 {
		 m_Vector = new Vector();
		 this.processHeadTag(tag);
	 }

	 m_Vector.addElement(tag);
 }

 /**
  * Words are dropped until a tag has created the vector, so content must begin with a tag.
  */
 void addWord(String word)
 {
	 if (m_Vector == null)
		 return;

	 m_Vector.addElement(word);
 }

 /**
  * Every head tag resets the name and the programmable flag from its $NAME and $PROGRAMMABLE
  * attributes, and clears them when those attributes are missing.
  */
 private void processHeadTag(RTTag tag)
 {
	 m_Tag = tag;
	 m_TagName = tag.getName();
	 m_TagCode = tag.getTagCode();

	 switch (m_TagCode)
	 {
		case 2035:
			m_Type = 12;
			break;

		case 2036:
			m_Type = 13;
			break;
	 }

	 if (tag.hasProperty("$NAME"))
		this.setName(tag.getProperty("$NAME"));
	 else
		this.setName(null);

	 if (tag.hasProperty("$PROGRAMMABLE"))
		this.setProgrammable(true);
	 else
		this.setProgrammable(false);
 }

 void setFontStyle(RTFontStyle font_style)
 {
	 m_FontStyle = font_style;
 }

 /**
  * Leading words are skipped up to the first tag. Measuring with a zero block size makes percent
  * sizes 0, so a 50% width stays 0 until measureUnit runs again with the real block size.
  */
 void processTags()
 {
	 int n = m_Vector.size();

	 for (int i=0; i<n; i++)
	 {
		 Object obj = m_Vector.elementAt(i);

		 if (obj instanceof RTTag)
		 {
			 this.processHeadTag((RTTag) obj);
			 break;
		 }
	 }

	 this.measureUnit(0, 0);
 }

 void measureUnit(int block_width, int block_height)
 {
	 switch (m_TagCode)
	 {
		case 5019:											//  applet
			this.measureAPPLET(block_width, block_height);
			break;

		case 5023:											//  embed
			this.measureEMBED(block_width, block_height);
			break;

		case 5025:											//  object
			this.measureOBJECT(block_width, block_height);
			break;

		default:
			this.measureHeadTag(block_width, block_height);
			break;
	}

	if (m_Alignment != 1 &&  
		m_Alignment != 2 &&
		m_Alignment != 3
	   )
	{
		m_Alignment = 0;
	}

	// The measured size and the normalized alignment are copied onto the unit's block when it has
	// one.
	if (m_UnitBlock != null)
	{
		m_UnitBlock.m_Width  = m_Width;
		m_UnitBlock.m_Height = m_Height;

		m_UnitBlock.m_Alignment = m_Alignment;
	}
 }

 void draw(RTGraphics graphics, int x, int y)
 {
	 switch (m_TagCode)
	 {
		case 5019:											//  applet
			this.drawAPPLET(graphics, x, y);
			break;

		case 5023:											//  embed
			this.drawEMBED(graphics, x, y);
			break;

		case 5025:											//  object
			this.drawOBJECT(graphics, x, y);
			break;

		default:
			this.drawHeadTag(graphics, x, y);
			break;
	}

	if (m_Selected)
		m_Line.drawInverseRect(graphics, x, m_Width);
 }

	/**
	 * Example: WIDTH="50%" in a 400-pixel block gives 50*400/100 = 200, while a non-percent width
	 * of 0 becomes 32.
	 */
	private void measureSizeByTag(int block_width, int block_height)
	{
		//  width and height units
		int width_unit = m_Tag.getIntPropertyUnit("WIDTH");
		int height_unit = m_Tag.getIntPropertyUnit("HEIGHT");

		m_Width = m_Tag.getWIDTH();
		m_Height = m_Tag.getHEIGHT();
		m_Descent = 0;

		m_Alignment = m_Tag.getALIGN();

		//  adjust width to rendered size (unit 2 is percent)
		if (width_unit == 2)
			m_Width = (m_Width * block_width)/100;	
		else if (m_Width == 0)
			m_Width = 32;

		//  adjust height
		if (height_unit == 2)
			m_Height = (m_Height * block_height)/100;
		else if (m_Height == 0)
			m_Height = 32;
	}

	//resize is called to update width and height for <applet>, <embed> and <object>
	//units to the given size
	public void resize(int width, int height, int full_width, int full_height)
	{
		// Each dimension is written back in the unit its attribute already uses, either percent or
		// pixels.
		if(m_Tag == null)
			return;
		
		//width and height units
		int width_unit = m_Tag.getIntPropertyUnit("WIDTH");
		int height_unit = m_Tag.getIntPropertyUnit("HEIGHT");

		//width and height values
		m_Tag.getWIDTH();
		m_Tag.getHEIGHT();
		
		//only applet, object and embed units are resized
		if(m_TagCode != 5019 && m_TagCode != 5025 && m_TagCode != 5023)
			return;
		
		int newwidth = 0;
		int newheight = 0;
		
		//set new values to either percent (2) or pixels (1) depending on old values
		if(width_unit == 2)
		{
			// Example: width 299 with full_width 400 gives 29900/400 = 74 after integer division,
			// stored as "74%".
			int percent_width = 100*width/full_width;
			//percentage values should never exceed 100%
			if(percent_width > 100)
				percent_width = 100;
			newwidth = percent_width;
		}
		else if(width_unit == 1)
			newwidth = width;

		if(height_unit == 2)
		{
			int percent_height = 100*height/full_height;
			//percentage values should never exceed 100%
			if(percent_height > 100)
				percent_height = 100;
			newheight = percent_height;
		}
		else if(height_unit == 1)
			newheight = height;
		
		String widthstr = String.valueOf(newwidth);
		if(width_unit == 2)
			widthstr = widthstr + "%";
		String heightstr = String.valueOf(newheight);
		if(height_unit == 2)
			heightstr = heightstr + "%";
		m_Tag.setProperty("WIDTH", widthstr);
		m_Tag.setProperty("HEIGHT", heightstr);

		// Only the cached HTML is dropped here; m_Width and m_Height change on the next
		// measureUnit.
		m_VersionID++;
		m_RawHTML = null;
	}
	
 //export the value of a particular property of this tag unit
 Object getProperty(String attrib)
 {
	 // Apart from Name and Programmable, the first character of attrib selects the value type and
	 // the attribute name starts at the third character. An unrecognized type letter returns null.
	 if (m_Tag == null)
		 return null;

	 if (attrib.equals("Name"))
		 return m_Tag.getProperty("$NAME");
	
	 if (attrib.equals("Programmable"))
		 return new Boolean(m_Tag.hasProperty("$PROGRAMMABLE"));

	 char c = attrib.charAt(0);
	 String prop = attrib.substring(2);

	 switch (c)
	 {
		case 'A':											//  align
			return new Integer(m_Tag.getALIGN());

		case 'B':											//  boolean
			return new Boolean(m_Tag.hasProperty(prop));

		case 'I':											//  integer
			return new Integer(m_Tag.getIntProperty(prop));

		case 'S':											//  string
			String svalue = m_Tag.getProperty(prop);
			return svalue;

		case 'U':											//  tag value length unit
			return new Integer(m_Tag.getIntPropertyUnit(prop));
	 }

	 return null;
 }

 /**
  * Returns the previous value. For Name and Programmable it comes through getProperty; otherwise
  * it is the raw attribute string, whatever the type letter.
  */
 Object setProperty(String attrib, Object value)
 {
	 //  import the value of a particular property into this tag unit

	 if (m_Tag == null)
		 return null;

	 if (attrib.equals("Name"))
	 {
		 Object oldvalue = this.getProperty(attrib);

		 // Writing both ID and $NAME puts the id into the HTML and lets later head-tag processing
		 // restore the same name.
		 m_Tag.setProperty("ID", (String) value);
		 m_Tag.setProperty("$NAME", (String) value);		//  remember the original name

		 this.setName((String) value);

		 m_VersionID++;
		 m_RawHTML = null;

		 return oldvalue;
	 }

	 if (attrib.equals("Programmable"))
	 {
		Object oldvalue = this.getProperty(attrib);
		boolean bvalue = ((Boolean) value).booleanValue();

		if (bvalue)
		{
			 m_Tag.setProperty("$CLASS", m_TagName);		//  unit -> original tag name
			 m_Tag.setProperty("$PROGRAMMABLE", "");		//  add meta-field attribute
		}
		else
		{
			 m_Tag.removeProperty("$CLASS");
			 m_Tag.removeProperty("$PROGRAMMABLE");
		}

		this.setProgrammable(bvalue);

		m_VersionID++;
		m_RawHTML = null;

		return oldvalue;
	 }

	 String svalue;
	 int ivalue;
	 boolean bvalue;
	 int unit;

	 char c = attrib.charAt(0);
	 String prop = attrib.substring(2);

	 Object oldvalue = m_Tag.getProperty(prop);

	 // A null value removes the attribute, whatever the type letter.
	 if (value == null)
	 {
		 m_Tag.removeProperty(prop);
		 m_VersionID++;
		 m_RawHTML = null;
		 return oldvalue;
	 }

	 switch (c)
	 {
		case 'A':										//  align
			ivalue = ((Integer) value).intValue();
			
			// Codes 1, 2 and 3 map to LEFT, RIGHT and CENTER, and 0 removes the attribute. Any
			// other code leaves the tag unchanged, though the version still advances.
			if (ivalue == 1)
				svalue = "LEFT";
			else if (ivalue == 2)
				svalue = "RIGHT";
			else if (ivalue == 3)
				svalue = "CENTER";
			else if (ivalue == 0)
			{
				m_Tag.removeProperty(prop);
				break;
			}
			else
				break;

			m_Tag.setProperty(prop, svalue);
			break;

		case 'B':										//  boolean
			bvalue = ((Boolean) value).booleanValue();
			
			if (bvalue)
				m_Tag.setProperty(prop, "");
			else
				m_Tag.removeProperty(prop);
			break;

		case 'I':										//  integer
			ivalue = ((Integer) value).intValue();
			// The new number keeps the attribute's current unit, so setting 40 on a WIDTH that is
			// in percent stores "40%".
			unit = m_Tag.getIntPropertyUnit(prop);
			svalue = value.toString();

			if (unit == 2)							//  percent
				svalue += "%";

			m_Tag.setProperty(prop, svalue);
			break;

		case 'S':										//  string
			svalue = (String) value;
			m_Tag.setProperty(prop, svalue);
			break;

		case 'U':										//  tag value length unit
			// Only the percent sign is added or dropped, so 200 pixels switched to unit 2 becomes
			// "200%".
			ivalue = m_Tag.getIntProperty(prop);		//  simply change the percent status
			unit = ((Integer) value).intValue();
			svalue = String.valueOf(ivalue);

			if (unit == 2)							//  percent
				svalue += "%";

			m_Tag.setProperty(prop, svalue);
			break;
	 }

	 m_VersionID++;
	 m_RawHTML = null;

	 return oldvalue;
 }

 boolean isBlockMarker()
 {
	 return (this.isLineOpener() || this.isLineBreaker());
 }

 boolean isLineOpener()
 {
	 return (m_TagCode == 2013);
 }

 boolean isLineBreaker()
 {
	 return (m_TagCode == 2007 || m_TagCode == 2014);
 }

	/**
	 * The width is the tag name's text width plus 10, matching the 5-pixel text offset in
	 * drawHeadTag. On read-only pages the unit measures as zero size.
	 */
	private void measureHeadTag(int block_width, int block_height)
	{
		m_Width = RTFontStyle.getSystemFontWidth(m_TagName) + 10;	
		m_Height = RTFontStyle.getSystemFontHeight();

		if (m_FontStyle.m_Page.m_ReadOnly)
		{
			m_Width = 0;
			m_Height = 0;
		}
	}

 void drawHeadTag(RTGraphics graphics, int x, int y)
 {
	 if (m_FontStyle.m_Page.m_ReadOnly)
		 return;

	 graphics.draw3DHexagon(x, y,
		m_Width, m_Height,
		RTColor.LIGHTYELLOW,
		RTColor.LIGHTGREY,
		RTColor.BLACK
		);

	graphics.drawColoredSystemText(m_TagName, x+5, y+m_Height-3, RTColor.BLACK);
 }

 /**
  * Applies the new name the same way the Name branch of setProperty does, but returns no old
  * value.
  */
 void onAutoRenamed(String oldname, String newname)
 {
	 m_Tag.setProperty("ID", newname);
	 m_Tag.setProperty("$NAME", newname);		//  remember the original name

	 this.setName(newname);

	 m_VersionID++;
	 m_RawHTML = null;
 }

 private void measureAPPLET(int block_width, int block_height)
 {
	 this.measureSizeByTag(block_width, block_height);
 }

 /**
  * Applet, object and embed units all draw the same grey box with a black outline.
  */
 private void drawAPPLET(RTGraphics graphics, int x, int y)
 {
	graphics.fillColoredRect(x, y, m_Width-1, m_Height-1, RTColor.LIGHTGREY);
	graphics.drawColoredBox(x, y, m_Width-1, m_Height-1, RTColor.BLACK);
 }

 private void measureOBJECT(int block_width, int block_height)
 {
	 this.measureSizeByTag(block_width, block_height);
 }

 private void drawOBJECT(RTGraphics graphics, int x, int y)
 {
	graphics.fillColoredRect(x, y, m_Width-1, m_Height-1, RTColor.LIGHTGREY);
	graphics.drawColoredBox(x, y, m_Width-1, m_Height-1, RTColor.BLACK);
 }

 private void measureEMBED(int block_width, int block_height)
 {
	 this.measureSizeByTag(block_width, block_height);
 }

 private void drawEMBED(RTGraphics graphics, int x, int y)
 {
	graphics.fillColoredRect(x, y, m_Width-1, m_Height-1, RTColor.LIGHTGREY);
	graphics.drawColoredBox(x, y, m_Width-1, m_Height-1, RTColor.BLACK);
 }

}
