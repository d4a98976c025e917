/*
 * Drives the text editor through editing, undo and redo, search and replace, print-stream output,
 * and word keys on empty text.
 */
package com.syrorio.rt.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.UndoChain;

import java.awt.EventQueue;

import org.junit.Test;

/** The text editor: insert and append, undo and redo, find and replace. */
public class TextEditTest {

	@Test
	public void editUndoFind() {
		TextEdit te = new TextEdit();
		// The edits below are undone and redone through this chain.
		te.setMasterUndoChain(new UndoChain(null));
		te.setText("alpha\nbeta\ngamma beta");
		te.insertText(">");
		te.append("\nend");
		assertEquals(">alpha\nbeta\ngamma beta\nend", te.getText());
		// The first undo removes "\nend" and redo brings it back. The next two undos remove
		// "\nend" again and then the leading ">".
		te.undo();
		assertEquals(">alpha\nbeta\ngamma beta", te.getText());
		te.redo();
		te.undo();
		te.undo();
		assertEquals("alpha\nbeta\ngamma beta", te.getText());

		assertTrue(te.findNext("BETA", false, true));
		assertEquals(2, te.getCursorLineNumber());
		assertFalse(te.findNext("BETA", true, false));
		// Both "beta" occurrences are replaced.
		assertTrue(te.replaceAll("beta", "b", false, false));
		assertEquals("alpha\nb\ngamma b", te.getText());
	}

	@Test
	public void printStreamAppendsLines() throws Exception {
		TextEdit te = new TextEdit();
		AgoTextEditPrintStream out = new AgoTextEditPrintStream(te);
		out.println("first");
		out.print("second");
		out.println();
		// the lines reach the control through the event queue
		EventQueue.invokeAndWait(new Runnable() { public void run() {} });
		assertEquals("first\nsecond\n", te.getText());
	}

	@Test
	public void wordKeysOnEmptyText() {
		TextEdit te = new TextEdit();
		te.setMasterUndoChain(new UndoChain(null));
		// The editor starts empty, so the word keys below have no text to act on.
		te.setText("");
		// Ctrl+Delete and Ctrl+Left on an empty editor do nothing
		te.deleteWord(true);
		te.moveByWord(false, false);
		assertEquals("", te.getText());
		assertEquals(0, te.getCaretPosition());
	}
}
