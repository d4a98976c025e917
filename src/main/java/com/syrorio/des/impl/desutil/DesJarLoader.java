/*
 * Declares a loader that takes zip archives, raw class definitions and local resources from files,
 * streams, byte arrays, URLs or directories. The interface itself holds no state.
 */
package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public interface DesJarLoader {
    public boolean loaded(String path);

    public void registerZipFile(File pFile) throws IOException;

    public void loadZipFile(String path, InputStream pStream) throws Exception;

    public void allowURLResolution(URL pNewURL) throws AgoSecurityException, FileNotFoundException, IOException, AgoUnrecoverableSystemException, MalformedURLException;

    public void allowDirectoryResolution(String pDirectoryPath) throws AgoSecurityException, FileNotFoundException, IOException, AgoUnrecoverableSystemException, MalformedURLException;

    /**
     * Class bytes may come as an array, a stream or a URL; only the byte-array form declares no
     * checked exception.
     */
    public void setClassDefinition(String key, byte[] rawClass);

    public void setClassDefinition(String s, InputStream rawClass) throws Exception;

    public void setClassDefinition(String s, URL url) throws Exception;

    public void putLocalResource(String key, File pFile) throws IOException;

    /**
     * Only this byte-array form carries an explicit content type.
     */
    public void putLocalResource(String key, byte[] data, String contentType);

    public void putLocalResource(String key, InputStream pStream) throws Exception;
}
