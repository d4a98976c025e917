// Stand-in for the ORB's ClusterPolicyValue: an object's primary endpoint, its fail-over endpoints and the retry count.
package com.syrorio.jbroker.api.cluster;

import com.syrorio.jbroker.api.transport.TCPAddress;

public final class ClusterPolicyValue implements java.io.Serializable {
    public final TCPAddress primary;
    public final TCPAddress[] alternates;
    public final int retries;

    public ClusterPolicyValue(TCPAddress primary, TCPAddress[] alternates, int retries) {
        this.primary = primary;
        this.alternates = alternates;
        this.retries = retries;
    }
}
