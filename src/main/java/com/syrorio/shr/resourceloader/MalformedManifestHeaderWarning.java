package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoException;

/**
 * A warning about a malformed manifest header.
 */

public class MalformedManifestHeaderWarning extends AgoException {

    /**
     * Package-private constructor, so these warnings can only be created inside this package.
     */
    MalformedManifestHeaderWarning(String msg) {
        super (msg);
    }

}
