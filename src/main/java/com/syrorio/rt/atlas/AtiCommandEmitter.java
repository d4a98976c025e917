package com.syrorio.rt.atlas;

/**
 * Interface for components that emit GUI commands and reflect the state and
 * label of a command.
 *
 */
public interface AtiCommandEmitter
    {
    /**
     * Update the component emitter with the state of a specific component.
     *
     * @param emitterid The unique ID of the emitter in use.
     * @param state The new state of the emitter.
     */
    public void setGuiState(int emitterid, boolean state);


    /**
     * Update the component emitter with the label of a specific component.
     *
     * @param emitterid The unique ID of the emitter in use.
     * @param label The new label for the emitter.
     */
    public void setGuiText(int emitterid, String label);


    /**
     * Get the current state of the component emitter.
     *
     * @param emitterid The unique ID of the emitter to use.
     *
     * @return The current state of the emitter.
     */
    public boolean getGuiState(int emitterid);
    }
