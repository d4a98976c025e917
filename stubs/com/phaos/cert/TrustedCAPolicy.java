// Stand-in for the Phaos certificate library's TrustedCAPolicy: the trusted CAs, chains checked by the JDK's PKIX validator.
package com.phaos.cert;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of trusted CA certificates. A chain is trusted when it validates up to one of them;
 * with the CA flag required, that CA's certificate must also carry the CA basic constraint.
 */
public class TrustedCAPolicy {
    private final List m_cas = new ArrayList();
    private boolean m_requireCA = true;

    public synchronized void addTrustedCA(X509 ca) {
        m_cas.add(ca.m_cert);
    }

    public void setRequireCAFlag(boolean require) {
        m_requireCA = require;
    }

    public synchronized X509Certificate[] getTrustedCAs() {
        return (X509Certificate[]) m_cas.toArray(new X509Certificate[m_cas.size()]);
    }

    /** Whether the chain, end certificate first, leads to a trusted CA. */
    public boolean trusts(X509Certificate[] chain) {
        X509Certificate[] cas = getTrustedCAs();
        if (cas.length == 0 || chain == null || chain.length == 0)
            return false;
        Set anchors = new HashSet();
        for (int i = 0; i < cas.length; i++)
            anchors.add(new TrustAnchor(cas[i], null));
        // the trusted CAs themselves are anchors, not part of the path
        List path = new ArrayList(Arrays.asList(chain));
        while (path.size() > 1 && m_cas.contains(path.get(path.size() - 1)))
            path.remove(path.size() - 1);
        try {
            PKIXParameters params = new PKIXParameters(anchors);
            params.setRevocationEnabled(false);
            PKIXCertPathValidatorResult res = (PKIXCertPathValidatorResult) CertPathValidator.getInstance("PKIX")
                .validate(CertificateFactory.getInstance("X.509").generateCertPath(path), params);
            return !m_requireCA || res.getTrustAnchor().getTrustedCert().getBasicConstraints() >= 0;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
