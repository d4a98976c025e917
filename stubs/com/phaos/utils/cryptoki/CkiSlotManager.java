// Stand-in for the Phaos PKCS#11 slot manager: logs in to a token through the JDK's SunPKCS11 provider.
package com.phaos.utils.cryptoki;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

public class CkiSlotManager {
    /**
     * Opens slot of the PKCS#11 module (vendor names its library file), logs in with pin and adds
     * the token as a security provider.
     */
    public static void initializeCryptoki(String vendor, int slot, String pin) throws Exception {
        Provider p = Security.getProvider("SunPKCS11")
            .configure("--name=accel\nlibrary=" + vendor + "\nslot=" + slot + "\n");
        KeyStore.getInstance("PKCS11", p).load(null, pin == null ? null : pin.toCharArray());
        Security.addProvider(p);
    }
}
