/*
 * Receives parser output in reading order: tags, words and escape sequences, then addDocEnd. The
 * word buffer is reused after each call, so its text must be copied to be kept.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgoEditBuffer;

import java.net.URL;

public abstract interface HTMLiLoader {
    public abstract HTMLiEnvironment getEnvironment();

    public abstract URL getContextBase();

    public abstract void setContextBase(URL url);

    public abstract void addTag(RTTag rttag);

    public abstract void addWord(AgoEditBuffer bu);

    public abstract void addEscapeSequence(String s);

    public abstract void addDocEnd();
}
