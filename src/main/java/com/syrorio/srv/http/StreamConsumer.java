package com.syrorio.srv.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to read standard err or standard out of the JMS server
 * and echo it line by line with a "JMS: " prefix.
 */
class StreamConsumer extends Thread {

    private final InputStream m_stream;
    private final boolean m_isInputStr;
    private boolean m_done;

    /**
     * The thread starts itself as a daemon, so it never keeps the JVM alive.
     */
    public StreamConsumer(InputStream stream, boolean input) throws IOException {
        m_stream = stream;
        m_done = false;
        m_isInputStr = input;
        if (input) {
            setName("JMS Output StreamConsumer");
        }
        else {
            setName("JMS Error StreamConsumer");
        }

        setDaemon(true);
        start();
    }

    public void run() {
        StringBuffer buffer = new StringBuffer();

        try {
            byte[] data = new byte[1024];
            int n;
            // The loop ends on end of stream, on an IOException, or when shutdown was called and
            // the next read returns; a blocked read is not ended by the flag alone.
            while (!m_done && (n = m_stream.read(data)) != -1) {
                String str = new String(data, 0, n);
                buffer.append(str);

                // Every complete line in the buffer is echoed; a trailing partial line waits
                // in the buffer until a later read.
                while (buffer.indexOf("\n") != -1) {
                    String all = buffer.toString();
                    int index = all.indexOf('\n');
                    String out = all.substring(0, (index + 1));
                    if (m_isInputStr) {
                        System.out.print("JMS: " + out);
                        System.out.flush();
                    } else {
                        System.err.print("JMS: " + out);
                        System.err.flush();
                    }
                    buffer.delete(0, (index + 1));
                }
            }
            // A last line without a line end is echoed when the stream ends.
            if (buffer.length() > 0) {
                (m_isInputStr ? System.out : System.err).println("JMS: " + buffer);
            }
            m_stream.close();
        }
        catch (IOException ex) {
        }
    }

    protected void shutdown() {
        m_done = true;
        interrupt();
    }

}
