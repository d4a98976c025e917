/*
 * Carries an error raised while handling a client and keeps the Client it concerns. Each
 * constructor passes its message, resource text id or cause to AgoException and then stores the
 * client.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

public class ClientException extends AgoException {
	Client client      = null;


	public ClientException(Client client, String msg) {
		super(msg);
		this.client = client;
	}



	public ClientException(Client client, AgoRsrcMgr rsrcMgr, int msgid) {
		super(rsrcMgr, msgid);
		this.client = client;
	}



	public ClientException(Client client, Exception ex) {
		super(ex, null, 0, null, null);
		this.client = client;
	}



	public ClientException(Client client, Exception ex, AgoRsrcMgr rsrcMgr, int msgid) {
		super(ex, rsrcMgr, msgid, null, null);
		this.client = client;
	}

}
