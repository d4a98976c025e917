package com.syrorio.rt.localaccess;

import com.syrorio.rt.util.AgoSecurityException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations carried out on the client machine on behalf of an applet. Every method except
 * chooseFile first asks the user for approval and throws AgoSecurityException if the user
 * declines.
 */
public interface LocalAccess {

    /**
     * Tells the browser to write the specified file on behalf of the applet.
     * To do this, it will request authorization from the user.
     * 
     * @return An OutputStream that can be used to write the file.
     */
    public OutputStream writeFile(File file) 
            throws AgoSecurityException, IOException;

    /**
     * Tells the browser to read the specified file on behalf of the applet.
     * To do this, it will request authorization from the user.
     * 
     * @return An InputStream that can be used to process the file.
     */
    public InputStream readFile(File file) 
            throws AgoSecurityException, IOException;

    /**
     * Tells the browser to delete the specified file on behalf of the applet.
     * To do this, it will request authorization from the user.
     */
    public void deleteFile(File file) 
            throws AgoSecurityException, IOException;

    /**
     * Tells the browser to launch the specified file on behalf of the applet.
     * For example this could cause Acrobat Reader to view a PDF file, or
     * Explorer or netscape to view an HTML file.
     * To do this, it will request authorization from the user.
     */
    public void launchFile(File file) 
            throws AgoSecurityException, IOException;

    /**
     * Tells the broweser to display a dialog to the user that allows the user
     * to choose a file.
     *
     * @param caption Text displayed at the top of the dialog
     * @param defaultValue Default value to display in the dialog(may be null)
     * @param forSaving True means the user will be choosing a file for saving
     *                   (to be written later); false means the user will be
     *                   choosing a file for opening(to be read now).
     * @return A File object for the file that was selected, or null if
     *  the user chose to cancel.
     */
    public File chooseFile(String caption, File defaultValue,
            boolean forSaving) 
            throws AgoSecurityException;

    /**
     * Tells the browser to write a file on behalf of the applet, and then
     * launch the newly created file. To do this, it will request authorization
     * from the user.
     * 
     * @return An OutputStream that can be used to write the file.
     */
    public OutputStream writeAndLaunchFile(File file)
            throws AgoSecurityException, IOException;

    /**
     * Tells the browser to read and delete a file on behalf of the applet.
     * To do this, it will request authorization from the user.
     * 
     * @return An InputStream that can be used to process the file.
     */
    public InputStream readAndDeleteFile(File file)
            throws AgoSecurityException, IOException;

}
