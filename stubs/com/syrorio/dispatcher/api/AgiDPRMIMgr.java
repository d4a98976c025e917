// Stand-in for the dispatcher's remote manager interface (the dispatcher is another program).
package com.syrorio.dispatcher.api;

public interface AgiDPRMIMgr extends AgiDPAdmin {
}
