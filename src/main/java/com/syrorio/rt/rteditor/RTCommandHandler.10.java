package com.syrorio.rt.rteditor;

import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.AtHelper;
import java.util.Vector;

public class RTCommandHandler {
  public RTPage m_Page = null;
  public RTCursor m_Cursor = null;
  public RTCursor m_SelectTo = null;
  public RTFontStyleInfo m_CurrentFontStyleInfo = null;
  public RTOpStack m_OpStack = null;
  public int m_DraggingType = 0;
  public int m_Selecting = 0;
  public int m_RelayoutScope = 0;
  public int m_ErrorCode = 0;
  // Pairs of line number and draw object
  public Vector m_CustomLines = new Vector<>();
  private RTList m_Objects = new RTList();
  private char[] m_Buffer = new char[256];

  // Clipboard stuff
  private void copyCharsSelection(RTTransferable destination)
  {
    RTWordUnit word_unit = (RTWordUnit)m_Cursor.m_Unit.cloneUnit(m_Cursor.m_Block);
    m_Objects.addElement(word_unit);

    int begin_wordpos, end_wordpos;
    // The selection anchor may lie before or after the cursor, so the two positions are ordered
    // here.
    if (m_Cursor.m_WordPos < m_SelectTo.m_WordPos) {
      begin_wordpos = m_Cursor.m_WordPos;
      end_wordpos = m_SelectTo.m_WordPos;
    }
    else {
      begin_wordpos = m_SelectTo.m_WordPos;
      end_wordpos = m_Cursor.m_WordPos;
    }

    // The tail is cut first so that end_wordpos still counts from the unchanged start of the word.
    // For "abcdef", begin 2 and end 5, the result is "abcde" and then "cde".
    word_unit.cutTail(end_wordpos);
    word_unit.cutHead(begin_wordpos);

    destination.setUnitsClip(m_Page, m_Objects);
  }

  private void cloneCellsSelection()
  {
    RTTableBlock table = (RTTableBlock)m_Cursor.m_Block.m_ParentBlock;
    RTTableCellBlock cell = firstSelectedCell();
    while (cell != null) {
      RTTableCellBlock clone_cell = (RTTableCellBlock)cell.cloneBlock(table);
      m_Objects.addElement(clone_cell);
      cell = nextSelectedCell(cell);
    }
  }

  private void cloneUnitsSelection(RTBlock block, RTUnit begin_unit, int begin_wordpos, RTUnit end_unit, int end_wordpos)
  {
    m_Objects.releaseAllElements();

    RTUnit unit = begin_unit;
    while (unit != end_unit) {
      RTUnit clone_unit = unit.cloneUnit(block);
      m_Objects.addElement(clone_unit);
      unit = (RTUnit)unit.next;
    }

    // end_unit is included only when the selection reaches into it; units up to it are copied
    // whole.
    if (end_wordpos != 0) {
      RTUnit clone_unit = end_unit.cloneUnit(block);
      m_Objects.addElement(clone_unit);
    }
  }

  public void pasteSelection(RTTransferable source, int encoding)
  {
    // A cursor that allows no insert or no split rejects the paste with error 7, before any
    // command is begun.
    if (m_Cursor.noInsert()) {
      notifyError(7);
      return;
    }
    if (m_Cursor.noSplit()) {
      notifyError(7);
      return;
    }

    int type = source.getContentType();

    if (type == 2) {
      beginCommand(1403);
      pasteUnitsSelection(source, encoding);
      endCommand();
      return;
    }

    // Cells pasted inside a layout go to the layout as one command. Elsewhere the paste needs a
    // table cell under the cursor.
    if (type == 1) {
      if (m_Cursor.m_Block.m_ParentBlock != null && m_Cursor.m_Block.m_ParentBlock.m_Type == 6) {
        RTLayoutBlock layout = (RTLayoutBlock)m_Cursor.m_Block.m_ParentBlock;
        beginCommand(1403);
        layout.pasteMultipleSelections(this, source);
        endCommand();
      }
      else {
        pasteCellsSelection(source, true);
      }
      return;
    }
  }

  private void pasteSelectionNC(RTTransferable source)
  {
    if (m_Selecting != 0)
      endSelection();

    int type = source.getContentType();

    if (type == 2) {
      pasteUnitsSelection(source, 1);
      return;
    }

    if (type == 1) {
      pasteCellsSelection(source, false);
      return;
    }
  }

  private void pasteUnitsSelection(RTTransferable source, int encoding)
  {
    boolean intra_word = false;

    if (m_Selecting != 0)
      deleteSelection();

    RTBlock block = m_Cursor.m_Block;
    splitWord();
    int begin_index = m_Cursor.m_UnitIndex;

    source.getContent(m_Objects, m_Page, block, encoding);

    insertUnits();

    mergeWords();

    RTUnit end_unit = m_Cursor.m_Unit;
    int end_wordpos = m_Cursor.m_WordPos;
    // After the tail boundary is merged, the cursor goes back to where the paste began to merge
    // the head boundary. If that lands on end_unit, the whole paste became one word, and the merge
    // offset must be added to end_wordpos.
    m_Cursor.gotoLocation(block, begin_index, 0);
    if (m_Cursor.m_Unit == end_unit)
      intra_word = true;
    mergeWords();
    if (intra_word)
      m_Cursor.m_WordPos += end_wordpos;
    else
      m_Cursor.gotoLocation(block, end_unit, end_wordpos);
  }

  public void pasteCellsSelection(RTTransferable source, boolean command)
  {
    new RTList();

    if (m_Cursor.m_Block.m_Type != 2) {
      AgfAlert.showAlert(AtHelper.getWindow(m_Page.m_Container), RTResources.getString(133));
      return;
    }

    RTTableCellBlock cursor_cell = (RTTableCellBlock)m_Cursor.m_Block;
    RTTableBlock table = (RTTableBlock)cursor_cell.m_ParentBlock;
    int cursor_row = cursor_cell.m_RowIndex;
    int cursor_column = cursor_cell.m_ColumnIndex;
    RTTableCellBlock cell;

    // First pass only validates, and nothing is changed if any cell is missing or spans differ.
    for (cell = (RTTableCellBlock)source.getFirstCell(); cell != null; cell = (RTTableCellBlock)cell.next) {
      int row = cell.m_RowIndex + cursor_row;
      int column = cell.m_ColumnIndex + cursor_column;
      RTTableCellBlock old_cell = table.getCell(row, column);
      if (old_cell == null) {
        System.out.println("Warning: unmatch cell spanning");
        return;
      }
      if (old_cell.m_RowSpan != cell.m_RowSpan || old_cell.m_ColumnSpan != cell.m_ColumnSpan) {
        System.out.println("Warning: unmatch cell spanning.");
        return;
      }
    }

    if (command)
      beginCommand(1403);

    if (m_Selecting != 0)
      deleteSelection();

    // Second pass runs only after every target cell was found with matching spans, so a failed
    // paste leaves the table unchanged and records no command. Source cell (0,1) pasted with the
    // cursor in cell (2,3) lands in cell (2,4).
    for (cell = (RTTableCellBlock)source.getFirstCell(); cell != null; cell = (RTTableCellBlock)cell.next) {
      int row = cell.m_RowIndex + cursor_row;
      int column = cell.m_ColumnIndex + cursor_column;
      RTTableCellBlock old_cell = table.getCell(row, column);

      m_Cursor.m_Block = old_cell;
      m_Cursor.gotoBlockHome();
      // Existing content is cleared before the new units go in. The subtraction keeps the cell's
      // own BOL and EOL units.
      int count = old_cell.m_Units.count - 2; // 2 is for BOL and EOL
      if (count > 0) {
        deleteUnits(count);
      }

      if (m_Objects.count != 0)
        m_Objects.releaseAllElements();

      RTUnit unit = (RTUnit)cell.m_Units.first;
      while (unit != null) {
        RTUnit clone_unit = unit.cloneUnit(old_cell);
        m_Objects.addElement(clone_unit);
        unit = (RTUnit)unit.next;
      }
      // The cloned list includes the source cell's BOL and EOL, and both are dropped so the target
      // keeps its own.
      m_Objects.removeFirstElement();
      m_Objects.removeLastElement();

      insertUnits();

      old_cell.setTableCellProperties(cell.m_CellInfo, 16752639);
    }

    m_Cursor.m_Block = cursor_cell;
    m_Cursor.gotoBlockHome();

    if (command)
      endCommand();
  }

  private void pasteASCII()
  {
    pasteSelection(RTTransferable.getTransferable(), 2);
  }

  private void pasteHTML()
  {
    pasteSelection(RTTransferable.getTransferable(), 1);
  }

  // Searching stuff
  private void replaceAll(RTSearchInfo search_info)
  {
    beginCommand(1404);

    if (search_info.m_FoundMatch && m_Selecting != 0)
      replaceStringNC(search_info.m_ReplaceString);

    while (find(search_info))
      replaceStringNC(search_info.m_ReplaceString);

    endCommand();
  }

  private void replaceString(String replace_string)
  {
    beginCommand(1405);
    replaceStringNC(replace_string);
    endCommand();
  }

  private void replaceStringNC(String replace_string)
  {
    char c = (char)0;
    char[] buffer = m_Buffer;
    if (m_Selecting != 0)
      deleteSelection();
    splitWord();

    int begin_index = m_Cursor.m_Unit.getElementIndex();
    int wordlen = 0;
    for (int i = 0; i < replace_string.length(); ++i) {
      char prev_c = c;
      c = replace_string.charAt(i);
      // In mode 3, each character that is not a letter, digit or '_' becomes its own token unit,
      // and any word collected so far is flushed first.
      if (m_Page.m_Mode == 3 && !Character.isDigit(c) && !Character.isLowerCase(c) && !Character.isUpperCase(c) && c != '_') {
        if (wordlen > 0) {
          RTWordUnit new_word = RTWordUnit.newWordUnit(buffer, wordlen, m_Page.getFontStyle(m_Cursor.getParagraph(), m_Cursor.getFontStyle()));
          m_Objects.addElement(new_word);
          wordlen = 0;
        }
        m_Objects.addElement(new RTTokenUnit(c, m_Page.getFontStyle(m_Cursor.getParagraph(), m_Cursor.getFontStyle())));
      }
      else if (!((m_Page.m_Mode == 1 || m_Page.m_Mode == 2) && c == ' ' && prev_c == ' ')) {
        buffer[wordlen] = c;
        ++wordlen;
        if (c == ' ') {
          RTWordUnit new_word = RTWordUnit.newWordUnit(buffer, wordlen, m_Page.getFontStyle(m_Cursor.getParagraph(), m_Cursor.getFontStyle()));
          m_Objects.addElement(new_word);
          wordlen = 0;
        }
      }
    }
    if (wordlen > 0) {
      RTWordUnit new_word = RTWordUnit.newWordUnit(buffer, wordlen, m_Page.getFontStyle(m_Cursor.getParagraph(), m_Cursor.getFontStyle()));
      m_Objects.addElement(new_word);
    }

    insertUnits();

    mergeWords();

    RTUnit end_unit = m_Cursor.m_Unit;
    int end_wordpos = m_Cursor.m_WordPos;
    m_Cursor.gotoLocation(m_Cursor.m_Block, end_unit, end_wordpos);
    // The replacement spans several units, so the head boundary is merged at begin_index and the
    // cursor then returns to the end position.
    if (begin_index != m_Cursor.m_UnitIndex) {
      int index = m_Cursor.m_Unit.getElementIndex();
      m_Cursor.gotoLocation(m_Cursor.m_Block, begin_index, 0);
      mergeWords();
      m_Cursor.gotoLocation(m_Cursor.m_Block, index, end_wordpos);
    }
    else {
      // The replacement ended in a single unit, so the merge is done from its start and the merge
      // offset is added to end_wordpos.
      m_Cursor.m_WordPos = 0;
      mergeWords();
      m_Cursor.m_WordPos += end_wordpos;
    }

    m_Cursor.m_Block.invalidate();
  }

  // Undo/redo stuff
  public void undo()
  {
    int command_code = getLastUndoCommandType();
    undoHelper();
    // Consecutive combinable commands are undone as one step, judged against the type of the first
    // one undone.
    while (m_Page.areCombinableCommands(getLastUndoCommandType(), command_code))
      undoHelper();
    m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
    m_CurrentFontStyleInfo.reset();
  }

  private void undoHelper()
  {
    int selection;
    if (m_Selecting != 0)
      endSelection();
    selection = m_OpStack.undo(m_Cursor, m_SelectTo);
    // Codes 1 and 2 restore a marked selection. Code 5 restores selecting state 5.
    if (selection == 1 || selection == 2)
      markSelection();
    else if (selection == 5)
      m_Selecting = 5;
  }

  public void redo()
  {
    int command_code = getLastRedoCommandType();
    redoHelper();
    while (m_Page.areCombinableCommands(getLastRedoCommandType(), command_code))
      redoHelper();
    m_CurrentFontStyleInfo.copy(m_Cursor.getFontStyle());
    m_CurrentFontStyleInfo.reset();
  }

  private void redoHelper()
  {
    int selection;
    if (m_Selecting != 0)
      endSelection();
    selection = m_OpStack.redo(m_Cursor, m_SelectTo);
    if (selection == 1 || selection == 2)
      markSelection();
    else if (selection == 5)
      m_Selecting = 5;
  }

  private void clearUndo()
  {
    m_OpStack.clear();
  }

  private void canUndo(RTReturnArg retarg)
  {
    // A command type of 0 means the stack has nothing to undo.
    if (m_OpStack.getLastUndoCommandType() != 0)
      retarg.m_BooleanValue = true;
    else
      retarg.m_BooleanValue = false;
  }

  private void canRedo(RTReturnArg retarg)
  {
    if (m_OpStack.getLastRedoCommandType() != 0)
      retarg.m_BooleanValue = true;
    else
      retarg.m_BooleanValue = false;
  }

  public void notifyUndoableChange(AgiHTMLUndoable undoable)
  {
    beginCommand(1347);
    newOp().doExtendedUnitAction(m_Cursor, undoable);
    endCommand();
  }

  private void setErrorLine(boolean state)
  {
    RTUnit unit = m_Cursor.m_Unit;
    if (!state) {
      unit = (RTUnit)m_Cursor.m_Block.m_Units.first;
      while (unit != null) {
        unit.m_Error = state;
        unit = (RTUnit)unit.next;
      }
    }
    else {
      // true marks only the cursor's line, walking back to its first unit and then forward until a
      // type 2 unit or the block end. false clears the whole block.
      while (unit != unit.m_Line.m_FirstUnit)
        unit = (RTUnit)unit.prev;
      while (unit != null && unit.m_Type != 2) {
        unit.m_Error = state;
        unit = (RTUnit)unit.next;
      }
    }

    // The error flags change how units are drawn, so a relayout of scope 6 is requested.
    m_RelayoutScope |= 6;
  }

  private void removeAllCustomLines()
  {
    m_CustomLines.removeAllElements();
  }

  private void addCustomLine(int linenum, Object drawobj)
  {
    m_CustomLines.addElement(new Integer(linenum));
    m_CustomLines.addElement(drawobj);
  }

  /**
   * Pairs are stored flat, so the draw object sits at index + 1. It is removed before its line
   * number, because removing index first would shift the draw object down to index. The loop drops
   * every pair for this line number.
   */
  private void removeCustomLine(int linenum)
  {
    int index;
    Integer lineobj = new Integer(linenum);
    while ((index = m_CustomLines.indexOf(lineobj)) != -1) {
      m_CustomLines.removeElementAt(index + 1);
      m_CustomLines.removeElementAt(index);
    }
  }

  public boolean canMakeProgrammable()
  {
    RTUnit unit = m_Cursor.m_Unit;
    if (unit == null)
      return false;
    // A unit that already has an extender cannot be made programmable again.
    if (unit.getExtender() != null)
      return false;
    if (m_Page.getHTMLExtender(unit.m_Type) != null)
      return true;
    return false;
  }

  private void makeProgrammable()
  {
    RTUnit unit = m_Cursor.m_Unit;
    if (unit == null)
      return;
    AgiHTMLExtender extender = m_Page.getHTMLExtender(unit.m_Type);
    unit.setExtender(extender);
  }

  public void alignLayoutSelection(int command)
  {
    RTUnit unit = m_Cursor.m_Unit;
    // Acts only when the cursor is on a table unit whose block is a layout. Unknown command codes
    // do nothing.
    if (unit.m_Type != 5)
      return;
    RTTableBlock table_block = ((RTTableUnit)unit).m_TableBlock;
    if (table_block.m_Type != 6)
      return;
    RTLayoutBlock layout = (RTLayoutBlock)table_block;
    switch (command) {
    case 1349:
      layout.doAlign(1);
      break;

    case 1350:
      layout.doAlign(3);
      break;

    case 1351:
      layout.doAlign(2);
      break;

    case 1352:
      layout.doAlign(4);
      break;

    case 1353:
      layout.doAlign(6);
      break;

    case 1354:
      layout.doAlign(9);
      break;
    }
  }

  public void distributeLayoutSelection(int command, int spacing)
  {
    RTUnit unit = m_Cursor.m_Unit;
    if (unit.m_Type != 5)
      return;
    RTTableBlock table_block = ((RTTableUnit)unit).m_TableBlock;
    if (table_block.m_Type != 6)
      return;
    RTLayoutBlock layout = (RTLayoutBlock)table_block;
    switch (command) {
    case 1355:
      layout.doDistribute(256, spacing);
      break;

    case 1356:
      layout.doDistribute(257, spacing);
      break;

    case 1357:
      layout.doDistribute(259, spacing);
      break;

    case 1358:
      layout.doDistribute(258, spacing);
      break;

    case 1359:
      layout.doDistribute(256, spacing);
      break;

    case 1360:
      layout.doDistribute(513, spacing);
      break;

    case 1361:
      layout.doDistribute(515, spacing);
      break;

    case 1362:
      layout.doDistribute(514, spacing);
      break;
    }
  }

  public RTFontStyleCollection captureFontStyles(RTUnit begin_unit, RTUnit end_unit)
  {
    RTFontStyleCollection collection = new RTFontStyleCollection();
    collection.init();

    RTUnit unit = begin_unit;
    // end_unit is exclusive and must follow begin_unit in the same list.
    while (unit != end_unit) {
      unit.captureFontStyle(collection);
      unit = (RTUnit)unit.next;
    }

    return collection;
  }

  public void applyFontStyles(RTFontStyleCollection collection)
  {
    RTUnit unit = m_Cursor.m_Unit;

    collection.reset();
    // One entry is applied per unit, starting at the cursor, for as many entries as the collection
    // holds.
    while (collection.hasMore()) {
      unit.applyFontStyle(collection);
      unit = (RTUnit)unit.next;
    }
  }

  // Low level editing stuff
  private void beginCommand(int command)
  {
    newOp().doBeginCommand(m_Cursor, m_SelectTo, m_Selecting, command);
  }

  private void endCommand()
  {
    newOp().doEndCommand(m_Cursor, m_SelectTo, m_Selecting);
  }

  private void deleteUnit()
  {
    newOp().doDeleteUnits(m_Cursor, 1);
  }

  private void insertUnit(RTUnit unit)
  {
    m_Objects.addElement(unit);
    newOp().doInsertUnits(m_Cursor, m_Objects);
  }

  private void insertUnits()
  {
    newOp().doInsertUnits(m_Cursor, m_Objects);
  }

  private void replaceUnit(RTUnit unit)
  {
    m_Objects.addElement(unit);
    newOp().doReplaceUnits(m_Cursor, m_Objects);
  }

  private void replaceUnits()
  {
    newOp().doReplaceUnits(m_Cursor, m_Objects);
  }

  private void deleteUnits(int count)
  {
    newOp().doDeleteUnits(m_Cursor, count);
  }

  private void doSetFontStyle(RTFontStyleCollection oldstyles, RTFontStyleCollection newstyles)
  {
    newOp().doSetFontStyle(m_Cursor, oldstyles, newstyles);
  }

  private RTOp newOp()
  {
    return m_OpStack.newOp();
  }

  // Joins the word at the cursor with the preceding word of the same font style
  private void mergeWords()
  {
    RTCursor cursor = m_Cursor;
    RTUnit unit = cursor.m_Unit;
    RTUnit prev_unit = (RTUnit)unit.prev;
    if (unit.m_Type != 1)
      return;
    if (cursor.m_WordPos != 0)
      return;
    RTWordUnit word = (RTWordUnit)unit;
    if (prev_unit.m_Type != 1)
      return;
    if (prev_unit.m_FontStyle != unit.m_FontStyle)
      return;
    RTWordUnit prev_word = (RTWordUnit)prev_unit;
    // No merge across a delimited word. A lone delimited character following it is deleted
    // instead.
    if (prev_word.isDelimited()) {
      if (word.m_Length == 1 && word.isDelimited())
        deleteUnit();
      return;
    }
    // Merging "ab" with "cd" gives "abcd", and the cursor word position 2 keeps the caret between
    // b and c. The current word is deleted before the previous one is replaced by the merged copy.
    int offset = prev_word.m_Length;
    RTWordUnit merged_word = (RTWordUnit)word.cloneUnit(cursor.m_Block);
    merged_word.addHead(prev_word.m_Chars, offset);
    deleteUnit();
    cursor.gotoPrevUnit();
    replaceUnit(merged_word);
    cursor.m_WordPos = offset;
  }

  // Splits the word at the cursor position into a head and a tail word
  private void splitWord()
  {
    RTCursor cursor = m_Cursor;
    // A unit of type 15 is never split; the cursor steps past it.
    if (cursor.m_Unit.m_Type == 15) {
      cursor.gotoNextPos();
      return;
    }
    if (cursor.m_Unit.m_Type != 1)
      return;
    if (cursor.m_WordPos == 0)
      return;
    // For "hello" at word position 2, the head "he" is read into m_Buffer and the tail "llo" stays
    // in the clone.
    RTWordUnit tail_word = (RTWordUnit)cursor.m_Unit.cloneUnit(cursor.m_Block);
    tail_word.removeHead(m_Buffer, cursor.m_WordPos);
    RTWordUnit head_word = RTWordUnit.newWordUnit(m_Buffer, cursor.m_WordPos, tail_word.m_FontStyle);
    // A dispensable tail is not kept; the current unit becomes the head and the cursor moves past
    // it.
    if (tail_word.isDispensable()) {
      replaceUnit(head_word);
      cursor.gotoNextUnit();
      tail_word.release();
    }
    else {
      replaceUnit(tail_word);
      insertUnit(head_word);
    }
  }

  public void assertCursorValid()
  {
    m_Cursor.assertValid();
  }

  public void resetCursor()
  {
    m_Cursor.gotoPageBegin();
    // Collapses any selection onto the cursor.
    m_SelectTo.copyFrom(m_Cursor);
  }

  private void notifyChange(int prop_code)
  {
  }

  private void notifyError(int error_code)
  {
    m_ErrorCode = error_code;
  }

  void startDragFromOutside()
  {
    m_DraggingType = 8;
  }

  boolean needDragFeedback()
  {
    // Type 8 is set by startDragFromOutside.
    return m_DraggingType == 1 || m_DraggingType == 8;
  }

}
