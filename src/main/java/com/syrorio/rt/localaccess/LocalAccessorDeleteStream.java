package com.syrorio.rt.localaccess;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that deletes the specified file when it is closed.
 */
class LocalAccessorDeleteStream extends FilterInputStream {

    /**
     * Reading is done by the wrapped stream. The file is deleted when the stream is closed.
     */
    private File m_file; // File that will be deleted later.

    LocalAccessorDeleteStream(File file, InputStream in) {
        super(in);
        m_file = file;
    }

    /**
     * Deletion happens at most once. Repeated closes do nothing more because the reference is
     * cleared, and the result of the delete call is ignored.
     */
    public void close() throws IOException {
        super.close();
        if (m_file != null) {
            m_file.delete();
            m_file = null;
        }
    }
}
