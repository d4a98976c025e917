// Stand-in for the Phaos crypto library's RSAPrivateKey: an RSA java.security private key.
package com.phaos.crypto;

public class RSAPrivateKey extends PrivateKey {
    public RSAPrivateKey(java.security.interfaces.RSAPrivateKey key) {
        super(key);
    }
}
