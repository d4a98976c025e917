package com.syrorio.rt.inspector;

/**
 * Dialog that picks a sound from the webbase, a file or a URL and returns its spec.
 */
public class AgfSoundPicker extends PvfObjectPickerSimple
{
	protected int getMode()
	{
		// This mode makes the shared picker list and return sounds.
		return PvcObjectList.MODE_SOUND;
	}
}
