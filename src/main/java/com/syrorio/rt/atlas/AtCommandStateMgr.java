package com.syrorio.rt.atlas;

import java.awt.Component;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the enabled state of Atlas commands. Emitters (menu items, tool buttons) register under
 * an owner and a command id; update() asks the controls of the owner's command chain (the focus
 * chain when the focus is inside the owner) which commands they enable, and sets the state of
 * every emitter from the answer.
 */
public class AtCommandStateMgr
{
	/** Owner component (may be null) to the manager of its emitters. */
	private static final HashMap g_owners = new HashMap();

	private Component m_owner;
	/** GuiEmitterNodes sorted by command id. */
	private Vector m_nodes = new Vector();
	/** Commands enabled during the current update. */
	private BitSet m_enabled = new BitSet();

	private AtCommandStateMgr(Component owner)
	{
		m_owner = owner;
	}

	/** Registers emitter for command id under owner; a known emitter is not added twice. */
	public static synchronized void register(Component owner, AtiCommandEmitter emitter, int id)
	{
		// A null owner is a valid HashMap key; its emitters follow the focus chain.
		AtCommandStateMgr mgr = (AtCommandStateMgr) g_owners.get(owner);
		if (mgr == null)
			g_owners.put(owner, mgr = new AtCommandStateMgr(owner));
		int ix = mgr.find(id);
		GuiEmitterNode node;
		if (ix >= 0)
		{
			node = (GuiEmitterNode) mgr.m_nodes.elementAt(ix);
			// The emitter is taken out first so it is not listed twice.
			if (node.remove(emitter) == 0)
				node.m_state = emitter.getGuiState(id);
		}
		else
		{
			node = new GuiEmitterNode();
			node.m_id = id;
			// The first emitter gives the node its state.
			node.m_state = emitter.getGuiState(id);
			// binarySearch returned -(insertion point) - 1, so ix -3 puts the node at 2. This
			// keeps m_nodes in id order for find.
			mgr.m_nodes.insertElementAt(node, -ix - 1);
		}
		node.add(emitter);
	}

	/** Removes emitter from command id of owner. */
	public static synchronized void unregister(Component owner, AtiCommandEmitter emitter, int id)
	{
		AtCommandStateMgr mgr = (AtCommandStateMgr) g_owners.get(owner);
		if (mgr == null)
			return;
		int ix = mgr.find(id);
		if (ix >= 0 && ((GuiEmitterNode) mgr.m_nodes.elementAt(ix)).remove(emitter) == 0)
			mgr.m_nodes.removeElementAt(ix);
		// A manager without emitters is dropped, so update no longer walks its owner.
		if (mgr.m_nodes.isEmpty())
			g_owners.remove(owner);
	}

	/**
	 * Recomputes the state of every registered command: the controls from the current focus (when
	 * it is inside the owner) or from the owner up to the top enable their commands, and every
	 * command they do not enable is disabled.
	 */
	public static synchronized void update()
	{
		Component focus = AtHelper.getCurrentFocus();
		for (Iterator it = g_owners.values().iterator(); it.hasNext();)
		{
			AtCommandStateMgr mgr = (AtCommandStateMgr) it.next();
			// Each owner starts from nothing. A command that no control enables ends up disabled,
			// and with no chain at all every command is disabled.
			mgr.m_enabled.clear();
			// With a null owner, only the focus chain counts.
			Component c = (mgr.m_owner == null || AtHelper.isDescendent(mgr.m_owner, focus)) ? focus : mgr.m_owner;
			for (; c != null; c = c.getParent())
			{
				if (c instanceof AtiControl)
					((AtiControl) c).enableAtCommands(mgr);
			}
			for (int i = 0; i < mgr.m_nodes.size(); i++)
			{
				GuiEmitterNode node = (GuiEmitterNode) mgr.m_nodes.elementAt(i);
				node.setState(mgr.m_enabled.get(node.m_id));
			}
		}
	}

	/** Enables command id for this update. */
	public void enableAtCommand(int id)
	{
		// A negative id makes BitSet throw.
		m_enabled.set(id);
	}

	/** Enables each command of ids. */
	public void enableAtCommands(int[] ids)
	{
		for (int i = 0; i < ids.length; i++)
			m_enabled.set(ids[i]);
	}

	/** Enables the commands first to last, both included. */
	public void enableAtCommands(int first, int last)
	{
		if (first <= last)
			m_enabled.set(first, last + 1);
	}

	/** Index of the node of id, or -(insertion point) - 1. */
	private int find(int id)
	{
		GuiEmitterNode key = new GuiEmitterNode();
		key.m_id = id;
		return Collections.binarySearch(m_nodes, key);
	}
}
