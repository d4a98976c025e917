// Stand-in for the ORB's built-in services glassfish lacks: registers SecurityCurrent, TransactionService, TSIdentification and UserTransaction as initial references.
package com.syrorio.jbroker;

import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.transaction.TSIdentification;
import com.syrorio.jts.client.TransactionService;

import javax.transaction.HeuristicMixedException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * Named to the ORB by the property
 * org.omg.PortableInterceptor.ORBInitializerClass.com.syrorio.jbroker.ServicesInitializer.
 * The transaction service is made from the system properties transaction.service.*; the
 * UserTransaction reference is that of the service last identified through TSIdentification.
 */
public class ServicesInitializer extends LocalObject implements ORBInitializer, TSIdentification, UserTransaction {
    private volatile TransactionService m_ts;

    public void pre_init(ORBInitInfo info) {
    }

    public void post_init(ORBInitInfo info) {
        m_ts = new TransactionService(System.getProperties());
        try {
            info.register_initial_reference("SecurityCurrent", new SecurityCurrent());
            info.register_initial_reference("TransactionService", m_ts);
            info.register_initial_reference("TSIdentification", this);
            info.register_initial_reference("UserTransaction", this);
        } catch (InvalidName e) {
            throw new INITIALIZE("initial reference already registered: " + e.getMessage());
        }
    }

    public void identifyTransactionService(TransactionService ts) {
        m_ts = ts;
    }

    public void begin() throws NotSupportedException, SystemException {
        m_ts.begin();
    }

    public void commit() throws RollbackException, HeuristicMixedException, SystemException {
        m_ts.commit();
    }

    public void rollback() throws SystemException {
        m_ts.rollback();
    }

    public void setRollbackOnly() {
        m_ts.setRollbackOnly();
    }

    public int getStatus() {
        return m_ts.getStatus();
    }

    public void setTransactionTimeout(int seconds) throws SystemException {
        m_ts.setTransactionTimeout(seconds);
    }
}
