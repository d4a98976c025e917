/*
 * Holds an event object and two parameters, and returns them on each call as a new three-element
 * array in that order.
 */
package com.syrorio.rt.tview;

public class TViewEventInfo {
	public TViewEventInfo(Object p1, Object p2, Object p3) {
		m_event = p1;
		m_param1 = p2;
		m_param2 = p3;
	}
   public Object[] getEventInfo(){
		Object[] oEventInfo = new Object[3];
		oEventInfo[0] = m_event;
		oEventInfo[1] = m_param1;
		oEventInfo[2] = m_param2;
		return oEventInfo;
	}

	private Object m_event;
	private Object m_param1;
	private Object m_param2;
}
