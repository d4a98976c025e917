package com.syrorio.rt.rteditor;

import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.util.AGC;

public class RTCommandHandler
{
    public RTPage m_Page = null;
    public RTCursor m_Cursor = null;
    public RTCursor m_SelectTo = null;
    public RTCursor m_TempCursor = null;
    public RTFontStyleInfo m_CurrentFontStyleInfo = null;
    public int m_Selecting = 0;
    public int m_RelayoutScope = 0;
    public boolean m_SmartIndenting = false;

    private void unindentCode()
    {
        RTUnit  firstp,lastp;
        // Swap the ends through m_TempCursor so that m_Cursor is the earlier end. This overwrites
        // m_TempCursor.
        if (m_SelectTo.m_UnitIndex<m_Cursor.m_UnitIndex) {
            m_TempCursor.copyFrom(m_SelectTo);
            m_SelectTo.copyFrom(m_Cursor);
            m_Cursor.copyFrom(m_TempCursor);
        }
        firstp = m_Cursor.getParagraph();
        lastp = m_SelectTo.getParagraph();
        RTUnit unit;
        // first loop through and make sure it can be unindented.
        // then if ok, group all these together as one big action
        for (unit=firstp;unit!=lastp;unit=(RTUnit)unit.next) {
            if (unit.m_Type==2) {
                RTUnit next_unit = (RTUnit)unit.next;
                if (next_unit.m_Type==10)
                    continue;
                else
                    return;
            }
        }
        // The loop stops before lastp, so the last paragraph is checked here.
        RTUnit next_unit = (RTUnit)unit.next;
        if (next_unit.m_Type!=10)
            return;
        m_TempCursor.copyFrom(m_Cursor);
        // All the deletions run inside one command 1117, so they undo as a single step.
        beginCommand(1117);
        for (unit=firstp;unit!=lastp;unit=(RTUnit)unit.next) {
            if (unit.m_Type==2) {
                m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit)unit.next,0);
                deleteUnit();
            }
        }
        m_Cursor.gotoLocation(m_Cursor.m_Block, (RTUnit)unit.next,0);
        deleteUnit();
        endCommand();
        // Deleting units moves the cursor, so it is put back at the start of the first paragraph.
        m_Cursor.gotoLocation(m_Cursor.m_Block, firstp,0);
    }

    private void insertTabUnit()
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1117);
        if (m_Selecting!=0)
            deleteSelection();

        // insert the character
        splitWord();
        RTTabUnit tabunit = new RTTabUnit(
            m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo));
        insertUnit(tabunit);
        endCommand();
    }

    private void insertShiftTab()
    {
        // In mode 3, shift-tab only unindents a selection with m_Selecting equal to 1. Otherwise
        // it does nothing.
        if (m_Page.m_Mode==3) {
            if (m_Selecting==1) {
                unindentCode();
                return;
            }
            return;
        }

        if (m_Cursor.m_Block!=null && 
            m_Cursor.m_Block.m_Type==2)
        {
            // Moving between cells or removing an indent needs a wider relayout. Flags are OR'd
            // into the scope so that ones already set are kept.
            m_RelayoutScope|=6;
            m_Cursor.gotoPrevCell();
        }
        else
        {
            RTUnit unit = (RTUnit)m_Cursor.m_Unit.prev;
            if (unit!=null && unit.m_Type==2) 
            {
                unindent();
                m_RelayoutScope|=6;
            }
        }
    }

    private void insertParagraphBreak()
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1103);
        if (m_Selecting!=0)
            deleteSelection();

        // insert the character
        splitWord();
        RTParagraphBreak prev_paragraph = m_Cursor.getParagraph();
        RTParagraphBreak paragraph = new RTParagraphBreak(
            m_Page.getFontStyle(prev_paragraph,m_CurrentFontStyleInfo));
        insertUnit(paragraph);

        if (prev_paragraph.m_ParagraphStyle.m_CarryOver)
        {
            // keep using same paragraph style
            RTParagraphStyleInfo info = new RTParagraphStyleInfo(m_Page);
            info.copy(prev_paragraph.m_ParagraphStyle);
            info.m_Name=null;
            info.m_Programmable=false;
            paragraph.setParagraphProperties(m_Cursor.m_Block, info);
        } else {
            // make a copy of the paragraph style,
            RTParagraphStyleInfo info = new RTParagraphStyleInfo(m_Page);
            info.copy(prev_paragraph.m_ParagraphStyle);
            info.m_Name=null;
            info.m_Programmable=false;
            // Only the bits in 0x7800 are kept. For example, 0x0801 becomes 0x0800; because bit
            // 0x800 is set, bit 1 is added back, giving 0x0801.
            info.m_Properties&=0x7800;
            // if copyback, put original template back
            if ((info.m_Properties&0x800)!=0)
            {
                info.m_Properties|=1;
                // A list type outside 0-8 keeps the template copied from the previous paragraph.
                switch (info.m_ListType)
                {
                  case 0:
                    info.m_Template = "BLOCKQUOTE";
                    break;
                  case 1:
                    info.m_Template = "OL";
                    break;
                  case 2:
                    info.m_Template = "UL";
                    break;
                  case 3:
                    info.m_Template = "DIR";
                    break;
                  case 4:
                    info.m_Template = "MENU";
                    break;
                  case 5:
                    info.m_Template = "COLLAPSABLE";
                    break;
                  case 6:
                    info.m_Template = "COLLAPSABLEBODY";
                    break;
                  case 7:
                    info.m_Template = "DT";
                    break;
                  case 8:
                    info.m_Template = "DD";
                    break;
                }
            }
            info.reset();
            paragraph.setParagraphProperties(m_Cursor.m_Block, info);
            setParagraphStyleOnNextParagraph(info);
        }

        // if in def-term or def-defn, handle this specially.
        int list_type = prev_paragraph.m_ParagraphStyle.m_ListType;
        if (prev_paragraph.m_ParagraphStyle.m_ListType!=0) {
            if (list_type==7) {
                // set next paragraph as dd
                paragraph.m_ParagraphStyle.m_Template="DD";
                paragraph.m_ParagraphStyle.m_ListType=8;
                paragraph.m_ParagraphStyle.m_ListLevel++;
            } else if (list_type==8) {
                paragraph.m_ParagraphStyle.m_Template="DT";
                paragraph.m_ParagraphStyle.m_ListType=7;
                // The level goes down but never below 1. For example, level 1 drops to 0 and is
                // reset to 1.
                paragraph.m_ParagraphStyle.m_ListLevel--;
                if (paragraph.m_ParagraphStyle.m_ListLevel<=1)
                    paragraph.m_ParagraphStyle.m_ListLevel=1;
            }
            if (list_type==5) {
                // set next paragraph as collapse body
                paragraph.m_ParagraphStyle.m_Template="COLLAPSABLEBODY";
                paragraph.m_ParagraphStyle.m_ListType=6;
                paragraph.m_ParagraphStyle.m_ListLevel++;
            }
        }

        if (m_SmartIndenting)
        {
            // if there any tab units at the beginning of original paragraph,
            // include them on the second paragraph.
            int tabcount = 0;
            RTUnit unit;
            // Counts the type 10 units that start the original paragraph. The scan stops at the
            // first unit of another type. Each insertTabUnit below opens its own nested 1117
            // command inside this 1103 command.
            for (unit=(RTUnit)prev_paragraph.next;
                 unit.m_Type==10;unit=(RTUnit)unit.next)
                tabcount++;
            for (int i=0;i<tabcount;i++)
                insertTabUnit();

            // if last character before caret is a '{',
            // insert an additional tab.
            unit = (RTUnit)paragraph.prev;
            if (unit.m_Type==8)
            {
                RTTokenUnit token_unit = (RTTokenUnit)unit;
                if (token_unit.m_Token=='{')
                    insertTabUnit();
            }
        }
        
        endCommand();
    }

    private void insertLineBreak()
    {
        // insertTagUnit leaves the cursor on the tag unit. This step moves it past the break.
        insertTagUnit("<BR>");
        m_Cursor.gotoNextPos();
    }

    // reset the font styles of the paragraph at the cursor to the page default
    // as one undoable change
    public void setParagraphStyleOnNextParagraph(RTParagraphStyleInfo info)
    {
        // select current paragraph rec
        RTUnit begin_unit = m_Cursor.getParagraph();
        RTUnit end_unit = m_Cursor.getEndOfParagraph();
        // end_unit is advanced one unit so the loop and both captures cover the whole paragraph,
        // end unit included.
        end_unit = (RTUnit)end_unit.next;
        RTFontStyleCollection oldstyles = captureFontStyles(begin_unit,end_unit);

        RTParagraphBreak paragraph = (RTParagraphBreak)begin_unit;

        // set every unit after the paragraph break to the default font style
        for (RTUnit unit=begin_unit;unit!=end_unit;unit=(RTUnit)unit.next)
            if (unit!=begin_unit)
                unit.setFontStyle(m_Page.m_DefaultFontStyle);

        // record the change and restore the cursor and selection
        int cursor_index = m_Cursor.m_UnitIndex;
        int cursor_wordpos = m_Cursor.m_WordPos;
        int selectto_index = m_SelectTo.m_UnitIndex;
        int selectto_wordpos = m_SelectTo.m_WordPos;
        m_Cursor.visitLocation(m_Cursor.m_Block, begin_unit, 0);
        RTFontStyleCollection newstyles = captureFontStyles(begin_unit,end_unit);
        doSetFontStyle(oldstyles,newstyles);
        m_Cursor.gotoLocation(m_Cursor.m_Block,cursor_index,cursor_wordpos);
        m_SelectTo.gotoLocation(m_Cursor.m_Block,selectto_index,selectto_wordpos);
    }

    private void insertImageUnit(RTImageInfo info)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1104);
        if (m_Selecting!=0)
            deleteSelection();

        // make sure it will have a leading unit, so doesnt mess up the backspace
        // practice: include leading unit as a single action when inserting image.
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTImageUnit image = new RTImageUnit(info,font_style,false);
        image.createImageBlock(m_Cursor.m_Block);
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(image);
        endCommand();
        // Steps back onto the image so it can be selected. initTab relies on the cursor being on
        // this image afterwards.
        m_Cursor.gotoPrevPos();
        selectImageUnit(image);
    }

    private void insertTableUnit(RTTableInfo info, AgiHTMLExtender extender)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1105);
        if (m_Selecting!=0)
            deleteSelection();

        // a table has to start a new paragraph.
        splitWord();
        // If the unit before the cursor is not a paragraph break, one is inserted so the table
        // starts its own paragraph.
        RTUnit prev_unit = (RTUnit)m_Cursor.m_Unit.prev;
        if (prev_unit.m_Type!=2)
        {
            RTParagraphBreak prev_paragraph = m_Cursor.getParagraph();
            RTParagraphBreak table_paragraph = new RTParagraphBreak(
                m_Page.getFontStyle(prev_paragraph,m_CurrentFontStyleInfo));
            insertUnit(table_paragraph);
        }
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        insertUnit(new RTTableLeadingUnit(font_style));

        RTTableUnit table = new RTTableUnit(m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo));
        table.createTableBlock(m_Cursor.m_Block, info);
        // The table unit is created with its block before insertion and gets attributes 4.
        table.setAttributes(4);
        insertUnit(table);
        endCommand();
    }

    private void insertTagUnit(String html)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1106);
        if (m_Selecting!=0)
            deleteSelection();

        // remember, there must always be one leading unit ahead of a
        // control unit, so the backspace key can back up to it.         
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTTagUnit tag_unit = new RTTagUnit(font_style);
        tag_unit.setRawHTML(html);
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(tag_unit);
        endCommand();
        // Steps back so the cursor sits on the tag unit rather than after it.
        m_Cursor.gotoPrevPos();
    }

    private void insertControlUnit(RTControlInfo info)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1107);
        if (m_Selecting!=0)
            deleteSelection();

        // remember, there must always be one leading unit ahead of a
        // control unit, so the backspace key can back up to it.         
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTControlUnit control_unit = new RTControlUnit(info,font_style);
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(control_unit);
        endCommand();
        m_Cursor.gotoPrevPos();
    }

    private void insertTokenUnit(char c)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1108);
        if (m_Selecting!=0)
            deleteSelection();
        // split word first before adding unit
        splitWord();
        // insert the token unit
        RTTokenUnit token_unit = new RTTokenUnit(c,
            m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo));
        insertUnit(token_unit);
        endCommand();
    }

	private void insertHR()
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1109);
        if (m_Selecting!=0)
            deleteSelection();
        // split word first before adding unit
        splitWord();
	
		RTParagraphBreak prev_paragraph = m_Cursor.getParagraph();
		RTParagraphBreak hr_paragraph = new RTParagraphBreak(
			m_Page.getFontStyle(prev_paragraph,m_CurrentFontStyleInfo));
		// The HR paragraph gets attributes 2 and template "HR". The paragraph after it uses the
		// page default style and gets attributes 7.
		hr_paragraph.setAttributes(2);
		insertUnit(hr_paragraph);
		// paragraph holding the hr tag
		RTParagraphStyleInfo hr_info=new RTParagraphStyleInfo(m_Page);
		hr_info.m_Template="HR";
		hr_info.m_Properties|=1;	
		hr_paragraph.setParagraphProperties(m_Cursor.m_Block,hr_info);
		// normal paragraph after it
		RTParagraphBreak paragraph = new RTParagraphBreak(
			m_Page.getFontStyle(hr_paragraph,m_CurrentFontStyleInfo));
		paragraph.setParagraphProperties(m_Cursor.m_Block,
		                    m_Page.m_DefaultParagraphStyle);
        paragraph.setAttributes(7);
		insertUnit(paragraph);
		endCommand();
		
	}

    private void insertString(String s)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1110);
        for (int i=0;i<s.length();i++)
        {
            char c = s.charAt(i);
            // '\n' and '\r' each start a paragraph, so "a\r\nb" gives two breaks. An empty string
            // opens and closes an empty command.
            if (c=='\n' || c=='\r' || c=='\n')
                insertParagraphBreak();
            else if (c=='\t')
                insertTabUnit();
            else
                insertChar(c);
        }
        endCommand();
    }

    private void insertFrame()
    {
        // The top-level units are trimmed to two before the noInsert check, so trimming happens
        // even when the insert is refused. It is also outside the command. For example, a count of
        // 5 passes 3. Removed units go to a local list that is dropped.
        RTList units = m_Page.m_ToplevelBlock.m_Units;
        if (units.count>2)
        {
            RTList garbages = new RTList();
            units.removeElementsAfter(units.first,units.count-2,garbages);
        }

        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        beginCommand(1111);
        if (m_Selecting!=0)
            deleteSelection();

        // split word first before adding unit
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTFrameUnit frame_unit = new RTFrameUnit(font_style);
        frame_unit.setExtender(m_Page.getDefaultHTMLExtender());
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(frame_unit);
        endCommand();
        m_Cursor.gotoPrevPos();
        selectFrameUnit((RTFrameUnit)m_Cursor.m_Unit);
        m_RelayoutScope|=6;
        // The undo history is cleared after the frame is in place.
        clearUndo();
    }

    private void insertReadOnlyParagraph(int mode, String s)
    {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }
        insertString(s);
        insertParagraphBreak();
        if (mode==1)
            m_Cursor.m_Unit.setAttributes(7);
        RTUnit unit = (RTUnit)m_Cursor.m_Unit.prev;
        unit.setAttributes(7);
        // Units are marked back to the nearest paragraph break. That break only gains bit 2, so
        // its other attribute bits are kept. If no break is found, the walk ends at the head of
        // the list.
        for (unit=(RTUnit)unit.prev;unit!=null;unit=(RTUnit)unit.prev)
            if (unit.m_Type==2) {
                unit.setAttributes(
                    unit.m_Attributes|2);
                break;
            } else
                unit.setAttributes(7);
    }

    private void insertTable(int row_count, int column_count)
    {
        RTTableInfo info = new RTTableInfo();
        info.constructDefaultInfo(row_count,column_count);
        insertTableUnit(info,null);
    }

    private void gotoLastTable()
    {
        // Walks back until it reaches a type 5 unit. Callers use this right after insertTableUnit,
        // so one exists before the cursor.
        while (m_Cursor.m_Unit.m_Type!=5)
        {
            m_Cursor.gotoPrevUnit();
        }
    }

    private void insertLayout()
    {
        RTTableInfo info = new RTTableInfo();
        int row_count=1, column_count=1;
        info.constructDefaultInfo(row_count,column_count);
        info.m_Type = 1;
        info.m_CellPadding = 0;
        info.m_CellSpacing = 0;
        info.m_BorderWidth = 0;
        info.m_TableMinWidth = 600;
        info.m_TableMinWidthUnit = 1;
        info.m_TableMinHeight = 200;
        info.m_TableMinHeightUnit = 1;
        info.m_Alignment = 0;
        info.m_SnapToGrid=false;
        info.m_ShowGrid=true;
        info.m_GridSize=20;
        insertTableUnit(info,null);
    }

    private void insertTabPanel()
    {
        // The table insert and the setup of every tab share command 1122 and undo together.
        beginCommand(1122);
        int tabcount = 3;

        RTTableInfo info = new RTTableInfo();
        
        // Creates 2 rows and one column per tab. Each column has a minimum width of 40.
        info.constructDefaultInfo(2,tabcount);
        for (int i=0;i<tabcount;i++)
        {
            info.m_ColumnMinWidths[i]=40;
            info.m_ColumnMinWidthUnits[i]=1;
        }

        info.m_Type = 2;
        info.m_TableMinWidth = 600;
        info.m_TableMinWidthUnit = 1;
        info.m_TableMinHeight = 200;
        info.m_TableMinHeightUnit = 1;
        info.m_Alignment = 0;

        // when inserting the table, the first cell selected is
        // the pos where the cursor was inserted.
        insertTableUnit(info,null);

        // go back to the table
        gotoLastTable();
        for (int i=0;i<tabcount;i++)
        {                           
            m_Cursor.gotoCell(0,i);
            // Each cell gets its own twistie, and only the first tab starts selected.
            initTab(i==0);
        }
        endCommand();
    }
    
    private void initTab(boolean selected)
    {
        RTTableCellBlock cell = (RTTableCellBlock)m_Cursor.m_Block;
        RTTableCellInfo cellinfo = cell.m_CellInfo;
        // Text in tab cells does not wrap. Flag 128 is passed along with the changed cell info.
        cellinfo.m_NoWrapText = true;
        cell.setTableCellProperties(cellinfo, 
            128);
        insertTwistie();
        if (selected) {
            // insertImageUnit left the cursor on the new image unit, so this cast holds.
            RTImageUnit image_unit = (RTImageUnit)m_Cursor.m_Unit;
            image_unit.selectImage(1);
        }
    }
    
    private void insertTwistie()
    {
        RTImageInfo info = new RTImageInfo();
        String S3ImagesPath = AGC.getImagesPath();
        // Both images are built as "/" + images path + file name: the normal image and the one
        // shown when selected.
        info.m_URL = "/"+S3ImagesPath+"tabicon1.gif";
        info.m_SelectedSrc = "/"+S3ImagesPath+"tabicon2.gif";
        info.m_NewInsert=false;
        insertImageUnit(info);
    }
    
    private void insertView(int columncount, AgiHTMLExtender extender)
    {
        RTTableInfo info = new RTTableInfo();
        
        if (columncount==0) {
            // A count of 0 means 3 columns. The minimum width is 80 per column, so 3 columns give
            // 240.
            columncount = 3;
        }

        info.constructDefaultInfo(2,columncount);

        info.m_Type = 4;
        info.m_Scrolling = true;
        for (int i=0;i<columncount;i++)
        {
            info.m_ColumnMinWidths[i]=80;
            info.m_ColumnMinWidthUnits[i]=1;
        }

        info.m_TableMinWidth = columncount*80;
        info.m_TableMinWidthUnit = 1;
        info.m_TableMinHeight = 200;
        info.m_TableMinHeightUnit = 1;
        info.m_Alignment = 0;

        // when inserting the table, the first cell selected is
        // the pos where the cursor was inserted.
        insertTableUnit(info,extender);

        // go back to the table
        gotoLastTable();
        RTTableUnit table_unit = (RTTableUnit)m_Cursor.m_Unit;

        // fetch the table properties, apply them again and make
        // the view programmable
        info = getTableProperties();
        setTableProperties(info);

        makeProgrammable();
        RTTableUnit tableunit = (RTTableUnit)m_Cursor.m_Unit;
        RTTableBlock table = tableunit.m_TableBlock;
        table.m_TableInfo.m_Name = tableunit.m_Name;
        table.m_TableInfo.m_Programmable = true;
    }
    
    private void insertParagraphBreakIfNotLayout() {}

    private void insertSubPage(RTSubPageInfo info) {
        if (m_Cursor.noInsert())
        {
            notifyError(7);
            return;
        }

        // A page cannot include itself. This is checked before loading, when the value type is
        // 1603 and the value equals this page's context base.
        if (info.m_ValueType==1603
            && info.m_Value.equals(m_Page.getContextBase()))
        {
            showErrorInsertSubPageRecursively();
            return;
        }

        info.m_Page = m_Page.loadSubPage(info.m_ValueType,info.m_Value);
        // A failed load is reported through error code 11 on the command handler, and nothing is
        // inserted.
        if (m_Page.m_CommandHandler.m_ErrorCode==11)
        {
            System.out.println("ERROR LOADING PAGE!!!");
            return;
        }

        // make sure that we dont end up with
        // recursive, circular reference to documents
        RTSubPageUnit recursive_unit = info.m_Page.getSubPageUnit(m_Page.getContextBase());
        if (recursive_unit!=null) {
            showErrorInsertSubPageRecursively();
            return;
        }

        beginCommand(1120);
        if (m_Selecting!=0)
            deleteSelection();

        // remember, there must always be one leading unit ahead of a
        // sub-page unit, so the backspace key can back up to it.
        splitWord();
        RTFontStyle font_style = m_Page.getFontStyle(m_Cursor.getParagraph(),m_CurrentFontStyleInfo);
        RTSubPageUnit subpage_unit = new RTSubPageUnit(info,font_style);
        insertUnit(new RTLeadingUnit(font_style));
        insertUnit(subpage_unit);
        endCommand();
        // Steps back onto the new sub-page unit so that makeProgrammable and
        // notifyParentBlockChange act on it.
        m_Cursor.gotoPrevPos();
        makeProgrammable();
        subpage_unit.notifyParentBlockChange(m_Cursor.m_Block);
    }

    private void showErrorInsertSubPageRecursively() {
        
        AgfAlert.showAlert(AtHelper.getWindow(m_Page.m_Container), RTResources.getString(132));
    }
}
