package com.syrorio.rt.form;

/**
 * This interface is used by objects that carry help information.
 */
public interface AgiHelpInfo {

    /**
     * This method returns the html file imported from the helpInfo property.
     *
     * @return String The filename.
     */
    String getHelpInfo();

    /**
     * This method sets the help file name to be included.
     *
     * @param helpInfo The filename.
     */
    void setHelpInfo(String helpInfo);
}
