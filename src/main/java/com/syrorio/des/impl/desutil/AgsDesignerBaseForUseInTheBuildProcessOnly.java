package com.syrorio.des.impl.desutil;

/**
 * Implemented by the designer so the build process can drive it; each method mirrors a user action
 * but skips the interactive prompts.
 */
public interface AgsDesignerBaseForUseInTheBuildProcessOnly {

    /**
     * Updates all of the properties in the Properties view to reflect the 
     * formula string that is currently selected -- used internally by the 
     * build process -- not designed to be used externally...
     */
    void updateProperties();

    /**
     * Saves the DES and optionally MAKES the DES -- used by the build process.
     * If bMake is false, does the equivalent of File->Save, otherwise, does the
     * equivalent of File->Make.
     */
    boolean doSaveWithOptionalCompile(boolean bMake);

    /**
     * Exits the designer without prompting the user to save their work.
     */
    void quitDesigner();

}
