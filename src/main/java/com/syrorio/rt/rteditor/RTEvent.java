/*
 * Describes an editor event and pools its instances. Callers obtain one from a newEvent factory,
 * which reuses an instance from a static shared list when one is available, fill in the public
 * fields, and pass it on. release resets every field and returns the instance to that list. The
 * constants form separate families: sequential event types for m_Type, view-change bits,
 * property-bag bits with *_CHANGED aliases plus higher change bits, and sequential component
 * commands.
 */
package com.syrorio.rt.rteditor;

import java.awt.AWTEvent;
import java.awt.Component;

public class RTEvent
extends RTElement
{
	/**
	 * Types start at 1 so that 0 (NONE, which release writes into m_Type) never matches a real
	 * type; the chain numbers them 1 through 23, so new types go after EDITOR_DIRTY to keep
	 * earlier values unchanged.
	 */
	private static final int FIRST_RTEVENT		= 1;

	public static final int EDITOR_KEYTRAP		= FIRST_RTEVENT;
	public static final int EDITOR_CHANGED		= EDITOR_KEYTRAP + 1;
	public static final int EDITOR_ACTION		= EDITOR_CHANGED + 1;
	public static final int EDITOR_ERROR		= EDITOR_ACTION + 1;
	public static final int EDITOR_CREATED		= EDITOR_ERROR + 1;
	public static final int EDITOR_SAVED		= EDITOR_CREATED + 1;
	public static final int EDITOR_GOTFOCUS		= EDITOR_SAVED + 1;
	public static final int EDITOR_LOSTFOCUS	= EDITOR_GOTFOCUS + 1;
	public static final int COMPONENT_CHANGED	= EDITOR_LOSTFOCUS + 1;
	public static final int EDITOR_IDLE			= COMPONENT_CHANGED + 1;
	public static final int EDITOR_REQUESTSAVE	= EDITOR_IDLE + 1;
	public static final int EDITOR_IMAGE_CHANGED= EDITOR_REQUESTSAVE + 1;
	public static final int EDITOR_ANCHORDETECTED=EDITOR_IMAGE_CHANGED + 1;
	public static final int EDITOR_ANCHORSELECTED=EDITOR_ANCHORDETECTED + 1;
	public static final int REQUEST_PROPERTYSHEET=EDITOR_ANCHORSELECTED + 1;
	public static final int EDITOR_IMAGEBUTTONCLICKED
												= REQUEST_PROPERTYSHEET + 1;
	public static final int EDITOR_LINKBUTTONCLICKED
												= EDITOR_IMAGEBUTTONCLICKED + 1;
	public static final int EDITOR_OBJECTBUTTONCLICKED
												= EDITOR_LINKBUTTONCLICKED + 1;
	public static final int EDITOR_REMOVED		= EDITOR_OBJECTBUTTONCLICKED + 1;
	public static final int EDITOR_INVOKESCRIPTEDITOR
												= EDITOR_REMOVED + 1;
	public static final int EDITOR_INSERTCONTROL
												= EDITOR_INVOKESCRIPTEDITOR + 1;
	public static final int EDITOR_DROP_TRANSFERABLE=EDITOR_INSERTCONTROL + 1;
	public static final int EDITOR_DIRTY		= EDITOR_DROP_TRANSFERABLE + 1;

	/**
	 * Single-bit flags that can be OR-ed together; ALL is 65535, the low 16 bits, which covers all
	 * four.
	 */
	public static final int NONE				= 0;
	public static final int VIEWORIGIN			= 1;
	public static final int PAGESIZE			= 2;
	public static final int HSCROLLBAR			= 4;
	public static final int VSCROLLBAR			= 8;
	public static final int ALL					= 65535;

	/**
	 * Each info constant is a distinct single bit from 0x1 to 0x10000, so several combine in one
	 * int mask and are tested with bitwise AND; each *_CHANGED alias below equals its *_INFO bit.
	 */
	public static final int PAGE_INFO			= 0x1;
	public static final int PARAGRAPH_INFO		= 0x2;
	public static final int FONT_INFO			= 0x4;
	public static final int TABLE_INFO			= 0x8;
	public static final int VIEW_INFO			= 0x10;
	public static final int LAYOUT_INFO			= 0x20;
	public static final int TABPANEL_INFO		= 0x40;
	public static final int CELL_INFO			= 0x80;
	public static final int IMAGE_INFO			= 0x100;
	public static final int HOTSPOT_INFO		= 0x200;
	public static final int LINE_INFO			= 0x400;
	public static final int FRAMESET_INFO		= 0x800;
	public static final int FRAME_INFO			= 0x1000;
	public static final int PRESENTATION_INFO	= 0x2000;
	public static final int TAG_INFO			= 0x4000;
	public static final int SUBPAGE_INFO		= 0x8000;
	public static final int EXTENDEDUNIT_INFO	= 0x10000;

	public static final int PAGE_CHANGED		= PAGE_INFO;
	public static final int PARAGRAPH_CHANGED	= PARAGRAPH_INFO;
	public static final int FONT_CHANGED		= FONT_INFO;
	public static final int TABLE_CHANGED		= TABLE_INFO;
	public static final int VIEW_CHANGED		= VIEW_INFO;
	public static final int LAYOUT_CHANGED		= LAYOUT_INFO;
	public static final int TABPANEL_CHANGED	= TABPANEL_INFO;
	public static final int CELL_CHANGED		= CELL_INFO;
	public static final int IMAGE_CHANGED		= IMAGE_INFO;
	public static final int HOTSPOT_CHANGED		= HOTSPOT_INFO;
	public static final int LINE_CHANGED		= LINE_INFO;
	public static final int FRAMESET_CHANGED	= FRAMESET_INFO;
	public static final int FRAME_CHANGED		= FRAME_INFO;
	public static final int PRESENTATION_CHANGED= PRESENTATION_INFO;
	public static final int TAG_CHANGED			= TAG_INFO;
	public static final int SUBPAGE_CHANGED		= SUBPAGE_INFO;
	public static final int EXTENDEDUNIT_CHANGED
												= EXTENDEDUNIT_INFO;
	/**
	 * These bits start at 0x1000000, above every *_INFO bit, so they never collide; 0x40000000 is
	 * the highest single bit that keeps an int positive.
	 */
	public static final int CONTAINER_CHANGED	= 0x1000000;
	public static final int CONTAINERTYPE_CHANGED
												= 0x2000000;
	public static final int UNITTYPE_CHANGED	= 0x4000000;
	public static final int SELECTIONTYPE_CHANGED
												= 0x8000000;
	public static final int PROPERTYBAGS_CHANGED= 0x10000000;
	public static final int EXTENDEDUNIT_ACTION	= 0x20000000;
	public static final int OPSTACK_CHANGED		= 0x40000000;

	/**
	 * Component commands run 1 through 8 as plain values, not bits, so compare them with == and
	 * never combine them.
	 */
	public static final int COMPONENT_ADD		= 1;
	public static final int COMPONENT_REMOVE	= COMPONENT_ADD + 1;
	public static final int COMPONENT_RESHAPE	= COMPONENT_REMOVE + 1;
	public static final int COMPONENT_HIDE		= COMPONENT_RESHAPE + 1;
	public static final int COMPONENT_SHOW		= COMPONENT_HIDE + 1;
	public static final int HOTSPOT_ADD			= COMPONENT_SHOW + 1;
	public static final int HOTSPOT_REMOVE		= HOTSPOT_ADD + 1;
	public static final int HOTSPOT_RESHAPE		= HOTSPOT_REMOVE + 1;


	public int			m_Type				= 0;
	public int			m_PropertyBags		= 0;
	public int			m_ViewChanges		= 0;
	public int			m_PropertyChanges	= 0;
	public Object		m_Arg				= null;

	// Any AWT event is posted as a RTEditor event type.
	public AWTEvent		m_Event				= null;

	// Component events (add/remove/reshape/hide/show)
	public Component	m_Component			= null;
	public int			m_ComponentCommand	= 0;
	public Object		m_ComponentArg		= null;

	/**
	 * Pool of released events shared by all threads; each access locks the list itself.
	 */
	private static RTList			m_Events		= new RTList();

	/**
	 * Every AWT event is wrapped as EDITOR_KEYTRAP, whatever its kind; other fields keep their
	 * defaults.
	 */
	public static final RTEvent newEvent(AWTEvent event)
	{
		RTEvent evt = newEvent();
		evt.m_Type = EDITOR_KEYTRAP;
		evt.m_Event = event;
		return evt;
	}
	public static final RTEvent newEvent(int type)
	{
		RTEvent event = newEvent();
		event.m_Type = type;
		return event;
	}
	/**
	 * Only the removal is locked; if the pool yields null, a new instance is built, which needs no
	 * lock since no other thread can see it yet.
	 */
	public static final RTEvent newEvent()
	{
		RTEvent event = null;
		synchronized( m_Events )
		{
			event = (RTEvent )m_Events.removeFirstElement();
		}
		if( event != null )
			return event;

		return new RTEvent();
	}
	/**
	 * Resets every field before pooling so the next newEvent caller starts blank; call once per
	 * obtained event and keep no reference afterwards, since the object may go to another caller.
	 */
	public void release()
	{
		m_Type = RTEvent.NONE;
		m_PropertyBags = NONE;
		m_ViewChanges = NONE;
		m_PropertyChanges = NONE;
		m_Arg = null;
		m_Event = null;
		m_Component = null;
		m_ComponentCommand = NONE;
		m_ComponentArg = null;

		synchronized( m_Events )
		{
			m_Events.addElement(this);
		}
	}

}
