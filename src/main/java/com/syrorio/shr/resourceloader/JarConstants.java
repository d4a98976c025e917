/*
 * Shared string constants: the standard JAR manifest entry path and the word "Manifest".
 */
package com.syrorio.shr.resourceloader;

public class JarConstants
{
    public static final String MANIFEST_NAME = "META-INF/MANIFEST.MF";
    public static final String META_MANIFEST = "Manifest";
}
