/*
 * Mutable holder with one public field each for boolean, char, int, double, String and Object
 * values.
 */
package com.syrorio.rt.rteditor;

class RTReturnArg {
		public boolean m_BooleanValue;
		public char m_CharValue;
				public int m_IntValue;
				public double m_DoubleValue;
		public String m_StringValue;
		public Object m_ObjectValue;
		
}
