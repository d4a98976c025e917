package com.syrorio.srv.busobj;

import javax.servlet.http.HttpSession;

/**
 * The HTTP sessions a web application's servlet context keeps in a server session; the
 * server invalidates them when its session ends.
 */
public abstract class AgoHttpSession implements HttpSession {
}
