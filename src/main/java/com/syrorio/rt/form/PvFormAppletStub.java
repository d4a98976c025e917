/*
 * Supplies the AppletStub methods by forwarding each query (context, active state, document and
 * code base, parameters) to the applet passed in at construction, while resize requests are
 * ignored.
 */
package com.syrorio.rt.form;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

// the Java applet stub helper class
class PvFormAppletStub implements AppletStub
{
    //================================================================================================
    // the applet the stub is for
    //================================================================================================
    private Applet m_applet;

    //================================================================================================
    // the constructor
    //================================================================================================
    PvFormAppletStub(Applet applet)
    {
        // The applet is held by reference, so each query asks it at call time.
        m_applet = applet;
    }

    //================================================================================================
    // interface implementation
    //================================================================================================
    public AppletContext getAppletContext()
    {
        return m_applet.getAppletContext();
    }

    public boolean isActive()
    {
        return m_applet.isActive();
    }

    public URL getDocumentBase()
    {
        return m_applet.getDocumentBase();
    }

    public URL getCodeBase()
    {
        return m_applet.getCodeBase();
    }

    public String getParameter(String param)
    {
        return m_applet.getParameter(param);
    }

    /**
     * Both sizes are dropped, so a resize asked for through this stub has no effect.
     */
    public void appletResize(int width, int height)
    {
        // resize requests are ignored
    }
    
}   // end of PvFormAppletStub class
