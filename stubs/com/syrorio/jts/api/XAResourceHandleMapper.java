// Stand-in for the transaction service's XAResourceHandleMapper: names XA resources for the log and finds them again in recovery.
package com.syrorio.jts.api;

import javax.transaction.xa.XAResource;

public interface XAResourceHandleMapper {
    /** A name of the resource's resource manager that stays valid across restarts; null if it has none. */
    String getHandle(XAResource res);

    /** A resource of the resource manager getHandle named, or null when it is gone. */
    XAResource getXAResource(String handle) throws Exception;
}
