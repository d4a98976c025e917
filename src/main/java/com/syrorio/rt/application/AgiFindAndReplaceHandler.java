package com.syrorio.rt.application;

import java.awt.Window;

/**
 * Handler the find and replace dialog calls to search and edit the owner's text; the wrapAround
 * flag decides whether a search continues past either end of the text.
 */
public interface AgiFindAndReplaceHandler
{
    /**
     * @return The parent window for the modeless dialog.
     */
    Window getOwnerWindow();

    /**
     * Find next occurance of the search string.
     *
     * @param findStr The string to find.
     * @param matchCase true => case-sensitive, false => ignore case.
     * @param wrapAround true => wrap around from end to beginning
     *   or vice-versa when the start or end of the text is reached.
     * @return true => the find was successful,
     *   false => the find was unsuccessful.
     */
    boolean findNext(String findStr, boolean matchCase, boolean wrapAround);
    
    /**
     * Find previous occurance of the search string.
     *
     * @param findStr The string to find.
     * @param matchCase true => case-sensitive, false => ignore case.
     * @param wrapAround true => wrap around from end to beginning
     *   or vice-versa when the start or end of the text is reached.
     * @return true => the find was successful,
     *   false => the find was unsuccessful.
     */
    boolean findPrevious(String findStr, boolean matchCase, boolean wrapAround);

    /**
     * It's okay to throw a RuntimeException from the body of this method.
     * All exceptions will be caught and the replace will fail.
     *
     * @param findStr The string to find and replace.
     * @param replaceStr The string to replace with.
     * @param matchCase true => case-sensitive, false => ignore case.
     * @param wrapAround true => wrap around from end to beginning
     *   or vice-versa when the start or end of the text is reached.
     * @return true => the find was successful,
     *   false => the find was unsuccessful.
     */
    boolean replace(String findStr, String replaceStr, boolean matchCase, boolean wrapAround);

    /**
     * Replace every occurance of the search string found in the
     * text.  It's okay to throw a RuntimeException from the body
     * of this method.  All exceptions will be caught and the
     * replace will fail.
     *
     * @param findStr The string to find and replace.
     * @param replaceStr The string to replace with.
     * @param matchCase true => case-sensitive, false => ignore case.
     * @param wrapAround true => wrap around from end to beginning
     *   or vice-versa when the start or end of the text is reached.
     * @return true => the replace was successful,
     *   false => the replace was unsuccessful.
     */    
    boolean replaceAll(String findStr, String replaceStr, boolean matchCase, boolean wrapAround);

} // end interface
