package com.syrorio.rt.localaccess;

import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides access to files on the client machine.
 */

       // ************************************
       // SilverStreamLocalAccessor
       // ************************************

public class SilverStreamLocalAccessor implements LocalAccess {
    /**
     * Used as the owner of prompts and of the file dialog.
     */
    private Frame m_frame; // Parent frame, used for popping up warnings.

    public SilverStreamLocalAccessor(Frame parentFrame) {
        m_frame = parentFrame;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . writeFile
    public OutputStream writeFile(File file)
            throws AgoSecurityException, IOException {
        // The path is made absolute before the prompt, so the user approves the same path that is
        // then opened.
        file = workaroundMSBug(file);
        alert(PvrLocalAccess.ABOUT_TO_WRITE, file);
        return new FileOutputStream(file);
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . readFile
    public InputStream readFile(File file)
            throws AgoSecurityException, IOException {
        file = workaroundMSBug(file);
        alert(PvrLocalAccess.ABOUT_TO_READ, file);
        return new FileInputStream(file);
    }


    // . . . . . . . . . . . . . . . . . . . . . . . . . deleteFile
    public void deleteFile(File file)
            throws AgoSecurityException, IOException {
        file = workaroundMSBug(file);
        alert(PvrLocalAccess.ABOUT_TO_DELETE, file);
        // The result of the delete call is ignored, so a failed delete goes unreported.
        file.delete();
    }


    // . . . . . . . . . . . . . . . . . . . . . . . . launchFile
    public void launchFile(File file)
            throws AgoSecurityException, IOException {

        file = workaroundMSBug(file);
        alert(PvrLocalAccess.ABOUT_TO_LAUNCH, file);
        launch(file);
	}

   // . . . . . . . . . . . . . . . . . . . . . . . chooseFile
    public File chooseFile(String caption,
            File defaultValue,
            boolean forSaving)
            {
        // Convert dialogMode into AWT mode.
        int mode = (forSaving) ? FileDialog.SAVE : FileDialog.LOAD;

        // Ask user to select a file.
        FileDialog fd = new FileDialog(m_frame, caption, mode);
        if (defaultValue != null) {
            fd.setFile(defaultValue.getName());
            fd.setDirectory(defaultValue.getParent());
        }
        // Blocks until the user closes the dialog.
        fd.show();
        // Extract selected file name from dialog.
        String dir = fd.getDirectory();
        // A null directory or file name means the user cancelled, so null is returned and no
        // prompt is shown.
        if (dir == null)
            return null;
        String file = fd.getFile();
        if (file == null)
            return null;
        // Construct the File object and return it.
        return new File(new File(dir), file);
    }


    // . . . . . . . . . . . . . . . . . . . . . writeAndLaunchFile
    public OutputStream writeAndLaunchFile(File file)
            throws AgoSecurityException, IOException {
        file = workaroundMSBug(file);
        // The user is asked once for both the write and the later launch that happens on close.
        alert(PvrLocalAccess.ABOUT_TO_STORE_AND_LAUNCH, file);
        OutputStream fo = new FileOutputStream(file); 
        return new LocalAccessorLaunchStream(file, fo);
    }


    // . . . . . . . . . . . . . . . . . . . . .  readAndDeleteFile
    public InputStream readAndDeleteFile(File file)
            throws AgoSecurityException, IOException {
        file = workaroundMSBug(file);
        alert(PvrLocalAccess.ABOUT_TO_READ_AND_DELETE, file);
        // If opening fails, no stream is returned and the file is not deleted.
        InputStream fi = new FileInputStream(file);
        return new LocalAccessorDeleteStream(file, fi);
    }


    // . . . . . . . . . . . . . . . . . . . .  workaroundMSBug
    /**
     * Constructs a new File object from the absolute path of the passed one.
     */
    private File workaroundMSBug(File file) {
        return new File(file. getAbsolutePath());
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . .  alert
    /**
     * Pops up a dialog asking the user if it is ok to perform the specified
     * operation. If the user declines then a security exception is thrown.
     */
    private void alert(int msg, File file)
            throws AgoSecurityException {

        // The prompt shows the absolute path of the file.
        boolean ok = AgfAlert.showOKCancelAlert(m_frame,
                PvrLocalAccess.getString(PvrLocalAccess.WARNING), 
                PvrLocalAccess.getIC().buildMessage(msg, 
                file.getAbsolutePath(), 
                null));
        // A declined prompt throws before any file is touched.
        if (!ok)
            throw new AgoSecurityException(null,
                    PvrLocalAccess.getIC(),
                    PvrLocalAccess.USER_DECLINED);
    }

   
    // . . . . . . . . . . . . . . . . . . . . . . . . . . . .  launch
    // Launches a file.
    static void launch(File file)
            throws IOException {
        AgoURLHelper.launch(file);
    }
}
