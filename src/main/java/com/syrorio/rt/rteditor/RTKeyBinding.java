package com.syrorio.rt.rteditor;

/**
 * This class represents a key binding.
 */
public class RTKeyBinding extends RTElement
{

	/**
	 * Stores the key, the modifier flags and the command code that the key combination triggers.
	 */
	public int m_Key;
	public int m_Modifiers; // Shift, etc.
	public int m_Command; // command code

	public RTKeyBinding(int key, int modifiers, int command)
	{
		m_Key = key;
		m_Modifiers = modifiers;
		m_Command = command;
	}
}
