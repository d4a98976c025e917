// Stand-in for the dispatcher program: serves "SilverStream-Dispatcher" (AgiDPRMIMgr, AgiDPNotification) in its own naming service and prints every call it gets.
package com.syrorio.dispatcher.srv;

import com.syrorio.dispatcher.api.AgiDPRMIMgr;
import com.syrorio.lb.api.AgiDPCallback;
import com.syrorio.lb.api.AgiDPNotification;
import com.syrorio.rt.util.MetaDataParser;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.TreeMap;

import javax.rmi.PortableRemoteObject;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * java com.syrorio.dispatcher.srv.DispatcherStandIn [-host host] [-port port] (default
 * 127.0.0.1:54891). Keeps the servers a load balancer manager tells it about; each call prints
 * one line starting with "dispatcher:".
 */
public class DispatcherStandIn implements AgiDPRMIMgr, AgiDPNotification
{
    private final TreeMap m_servers = new TreeMap();

    public static void main(String[] args) throws Exception
    {
        String host = "127.0.0.1";
        String port = "54891";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-host"))
                host = args[i + 1];
            else if (args[i].equals("-port"))
                port = args[i + 1];
        }
        ORB orb = serve(host, port, "SilverStream-Dispatcher", new DispatcherStandIn());
        System.out.println("dispatcher: ready at " + host + ":" + port);
        orb.run();
    }

    /** Starts an ORB serving a naming service on host:port and binds impl there under name. */
    public static ORB serve(String host, String port, String name, java.rmi.Remote impl) throws Exception
    {
        Properties p = new Properties();
        p.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        p.setProperty("org.omg.CORBA.ORBInitialHost", host);
        p.setProperty("org.omg.CORBA.ORBInitialPort", port);
        p.setProperty("com.sun.corba.ee.ORBServerHost", host);
        p.setProperty("com.sun.corba.ee.ORBServerPort", port);
        ORB orb = ORB.init(new String[0], p);
        new com.sun.corba.ee.impl.naming.cosnaming.TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);
        NamingContextExt nc = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
        PortableRemoteObject.exportObject(impl);
        Util.getTie(impl).orb(orb);
        nc.rebind(nc.to_name(name), (org.omg.CORBA.Object) PortableRemoteObject.toStub(impl));
        return orb;
    }

    private void print(String what, String meta)
    {
        String name = MetaDataParser.fromStreamNE(new ByteArrayInputStream(meta.getBytes())).getStringValue("Name");
        synchronized (m_servers) {
            if (what.equals("unregisterClient"))
                m_servers.remove(name);
            else
                m_servers.put(name, meta);
            System.out.println("dispatcher: " + what + " " + name + " servers=" + m_servers.keySet());
        }
    }

    public void setLoadBalancer(AgiDPCallback lb)
    {
        System.out.println("dispatcher: setLoadBalancer " + (lb != null));
    }

    public void registerClient(String meta)
    {
        print("registerClient", meta);
    }

    public void notify(String meta)
    {
        print("notify", meta);
    }

    public void unregisterClient(String meta)
    {
        print("unregisterClient", meta);
    }

    public void initPropFile(int port, int httpPortRt, int httpPortDes, int httpPortAdmin, int httpsPortRsaRt,
        int httpsPortRsaDes, int httpsPortRsaAdmin, int httpsPortDsaRt, int httpsPortDsaDes, int httpsPortDsaAdmin)
    {
        initPropFile(port, httpPortRt, httpPortDes, httpPortAdmin, httpsPortRsaRt, httpsPortRsaDes,
            httpsPortRsaAdmin, httpsPortDsaRt, httpsPortDsaDes, httpsPortDsaAdmin, false);
    }

    public void initPropFile(int port, int httpPortRt, int httpPortDes, int httpPortAdmin, int httpsPortRsaRt,
        int httpsPortRsaDes, int httpsPortRsaAdmin, int httpsPortDsaRt, int httpsPortDsaDes, int httpsPortDsaAdmin,
        boolean listenRmiIiop)
    {
        System.out.println("dispatcher: initPropFile " + port + " " + httpPortRt + " " + httpPortDes + " "
            + httpPortAdmin + " rmi-iiop=" + listenRmiIiop);
    }
}
