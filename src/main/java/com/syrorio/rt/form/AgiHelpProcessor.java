package com.syrorio.rt.form;

/**
 * This interface should be implemented on any classes that need to override
 * the default help functionality
 */
public interface AgiHelpProcessor {

    /**
     * This API should be implemented by all classes in the Component
     * Frame / Component / ... / Control containment hierarchy if they
     * want to override the default application help behavior.
     * @param source Source Agile Component the help keystroke was
     * pressed on.
     * @param helpInfo Help info if any on source.
     * @return true if the help has been handled, false otherwise to
     * continue default treatment of help.
     */
    boolean processHelp(Object source, String helpInfo);
}
