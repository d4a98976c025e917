/*
 * Acts as the RMI-IIOP tie servant that turns CORBA requests into calls on an
 * AgoRemoteUserTransaction target. _invoke looks up the operation name in methodTable, reads the
 * session id string (and for setTransactionTimeout an int) from the request, calls the target and
 * writes any result into a reply. Declared transaction exceptions of begin and commit become
 * exception replies carrying a repository id; CORBA system exceptions pass through and anything
 * else is wrapped in UnknownException. The remaining public methods forward local Java calls
 * straight to the target, which setTarget must supply before any request arrives.
 */
package com.syrorio.srv.trans;

import com.syrorio.jbroker.POA.ServantDelegate;

public class AgoRemoteUserTransactionPOATie extends org.omg.PortableServer.Servant
implements javax.rmi.CORBA.Tie,com.syrorio.rt.ejb.AgiRemoteUserTransaction
{
  private AgoRemoteUserTransaction target;
  static private java.util.Map methodTable;
  static {
    if (methodTable == null) {
      methodTable = new java.util.HashMap();
      // Each index selects a case in _invoke; adding an operation means adding both an entry here
      // and a matching case.
      methodTable.put("createRemoteTransaction", new Integer(0));
      methodTable.put("rollback", new Integer(1));
      methodTable.put("getStatus", new Integer(2));
      methodTable.put("begin", new Integer(3));
      methodTable.put("setRollbackOnly", new Integer(4));
      methodTable.put("setTransactionTimeout", new Integer(5));
      methodTable.put("commit", new Integer(6));
    }
  }
  /**
   * Repository id reported by _all_interfaces for every POA and object id.
   */
  private static final String[] interfaceIds = {
    "RMI:com.syrorio.rt.ejb.AgiRemoteUserTransaction:0000000000000000"
  };
public AgoRemoteUserTransactionPOATie() {}

public AgoRemoteUserTransactionPOATie(java.rmi.Remote target)
{
  setTarget(target);
}

public org.omg.CORBA.Object thisObject()
{
  return this._this_object();
}

public org.omg.CORBA.ORB orb()
{
  return this._orb();
}

/**
 * Assumes the servant's delegate is a ServantDelegate; any other delegate gives
 * ClassCastException.
 */
public void orb(org.omg.CORBA.ORB orb)
{
  ((ServantDelegate)_get_delegate()).orb(this, orb);
}

public synchronized void deactivate()
{
}

public void setTarget(java.rmi.Remote target)
{
  // The cast accepts only AgoRemoteUserTransaction. With no target set, _invoke's call fails with
  // NullPointerException, which reaches the client as UnknownException.
  this.target = (com.syrorio.srv.trans.AgoRemoteUserTransaction)target;
}

public java.rmi.Remote getTarget()
{
  return target;
}

public org.omg.CORBA.portable.OutputStream _invoke(String method,
                                                   org.omg.CORBA.portable.InputStream in,
                                                   org.omg.CORBA.portable.ResponseHandler reph)
{
  org.omg.CORBA_2_3.portable.InputStream _in = (org.omg.CORBA_2_3.portable.InputStream)in;
  org.omg.CORBA_2_3.portable.OutputStream out = null;
  try {
    // An unknown name raises BAD_OPERATION, which is a CORBA SystemException and so is rethrown
    // unchanged below rather than wrapped.
    Integer opIndex = (Integer)methodTable.get(method);
    if (opIndex == null) {
      throw new org.omg.CORBA.BAD_OPERATION(method);
    }
    switch (opIndex.intValue()) {

      case 0: // com.syrorio.rt.ejb.AgiRemoteUserTransaction.createRemoteTransaction
      {


        com.syrorio.rt.ejb.AgiRemoteUserTransaction result = target.createRemoteTransaction();
        out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createReply();
        javax.rmi.CORBA.Util.writeRemoteObject(out, result);
        break;
      }

      case 1: // com.syrorio.rt.ejb.AgiRemoteUserTransaction.rollback
      {

        // Arguments arrive as value types, so the String class is needed; it is loaded on first
        // use and cached in stringClass.
        java.lang.String _arg0 = (java.lang.String)_in.read_value((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);


        target.rollback(_arg0);
        out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createReply();
        break;
      }

      case 2: // com.syrorio.rt.ejb.AgiRemoteUserTransaction.getStatus
      {

        java.lang.String _arg0 = (java.lang.String)_in.read_value((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);


        int result = target.getStatus(_arg0);
        out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createReply();
        // The int status is marshalled as a CORBA long, which is 32 bits.
        out.write_long(result);
        break;
      }

      case 3: // com.syrorio.rt.ejb.AgiRemoteUserTransaction.begin
      {

        try {


          java.lang.String _arg0 = (java.lang.String)_in.read_value((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);


          target.begin(_arg0);
          out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createReply();
        }
        catch (javax.transaction.NotSupportedException exception) {
          // An exception reply carries the exception's repository id string first and the
          // exception object as a value after it.
          out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createExceptionReply();
          out.write_string("IDL:javax/transaction/NotSupportedEx:1.0");
          out.write_value(exception);
        }
        break;
      }

      case 4: // com.syrorio.rt.ejb.AgiRemoteUserTransaction.setRollbackOnly
      {

        java.lang.String _arg0 = (java.lang.String)_in.read_value((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);


        target.setRollbackOnly(_arg0);
        out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createReply();
        break;
      }

      case 5: // com.syrorio.rt.ejb.AgiRemoteUserTransaction.setTransactionTimeout
      {

        java.lang.String _arg0 = (java.lang.String)_in.read_value((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);
        // in and _in are the same stream; the int is read after the string, matching the argument
        // order.
        int _arg1 = in.read_long();


        target.setTransactionTimeout(_arg0,_arg1);
        out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createReply();
        break;
      }

      case 6: // com.syrorio.rt.ejb.AgiRemoteUserTransaction.commit
      {

        try {


          java.lang.String _arg0 = (java.lang.String)_in.read_value((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);


          target.commit(_arg0);
          out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createReply();
        }
        catch (javax.transaction.RollbackException exception) {
          out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createExceptionReply();
          out.write_string("IDL:javax/transaction/RollbackEx:1.0");
          out.write_value(exception);
        }
        catch (javax.transaction.HeuristicMixedException exception) {
          out = (org.omg.CORBA_2_3.portable.OutputStream)reph.createExceptionReply();
          out.write_string("IDL:javax/transaction/HeuristicMixedEx:1.0");
          out.write_value(exception);
        }
        break;
      }

    }
    return out;
  }
  catch(org.omg.CORBA.SystemException ex) {
    throw ex;
  }
  catch(Throwable ex) {
    throw new org.omg.CORBA.portable.UnknownException(ex);
  }
}

/**
 * Local calls bypass marshalling, so exceptions reach the caller exactly as the target throws
 * them.
 */
public com.syrorio.rt.ejb.AgiRemoteUserTransaction createRemoteTransaction() throws java.rmi.RemoteException
{
  return this.target.createRemoteTransaction();
}

public void rollback(java.lang.String sessionID) throws java.rmi.RemoteException, java.lang.IllegalStateException
{
  this.target.rollback(sessionID);
}

public int getStatus(java.lang.String sessionID) throws java.rmi.RemoteException
{
  return this.target.getStatus(sessionID);
}

public void begin(java.lang.String sessionID) throws java.rmi.RemoteException, javax.transaction.NotSupportedException
{
  this.target.begin(sessionID);
}

public void setRollbackOnly(java.lang.String sessionID) throws java.rmi.RemoteException, java.lang.IllegalStateException
{
  this.target.setRollbackOnly(sessionID);
}

public void setTransactionTimeout(java.lang.String sessionID, int seconds) throws java.rmi.RemoteException
{
  this.target.setTransactionTimeout(sessionID,seconds);
}

public void commit(java.lang.String sessionID) throws java.rmi.RemoteException, javax.transaction.RollbackException, javax.transaction.HeuristicMixedException, java.lang.SecurityException, java.lang.IllegalStateException
{
  this.target.commit(sessionID);
}

public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
{
  return interfaceIds;
}

static Class stringClass;
/**
 * A failed load becomes NoClassDefFoundError; inside _invoke it is caught as Throwable and
 * returned as UnknownException.
 */
static Class loadClass(String name) {
  try {
    return Class.forName(name);
  }
  catch(ClassNotFoundException ex) {
    throw new NoClassDefFoundError(ex.getMessage());
  }
}

}
