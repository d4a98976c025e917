package com.syrorio.rt.localaccess;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that launches the specified file when it is closed.
 */
class LocalAccessorLaunchStream extends FilterOutputStream {

    /**
     * Writing is done by the wrapped stream. The file is launched when the stream is closed.
     */
    private File m_file; // File that will be launched later.

    LocalAccessorLaunchStream(File file, OutputStream out) {
        super(out);
        m_file = file;
    }

    /**
     * The stream is closed before the launch so the file is fully written first. Launching happens
     * at most once.
     */
    public void close() throws IOException {
        super.close();
        if (m_file != null) {
            SilverStreamLocalAccessor.launch(m_file);
            m_file = null;
        }
    }
}
