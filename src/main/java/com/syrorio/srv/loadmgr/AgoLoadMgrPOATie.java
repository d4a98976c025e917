/*
 * Exposes an AgoLoadMgr over CORBA as the AgiLBAdmin interface. The ORB calls _invoke with an
 * operation name, which methodTable maps to a case that reads the arguments, calls the matching
 * method on the target and writes a reply. Direct Java calls to the same three methods go straight
 * to the target. The target must be set, through the constructor or setTarget, before any request
 * arrives.
 */
package com.syrorio.srv.loadmgr;

import com.syrorio.jbroker.POA.ServantDelegate;
import com.syrorio.lb.api.AgiLBAdmin;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public class AgoLoadMgrPOATie extends Servant
        implements Tie, AgiLBAdmin
{
   private AgoLoadMgr target;

   /**
    * Maps each operation name to its switch case number in _invoke; a name not listed here gets
    * BAD_OPERATION.
    */
   private static Map methodTable = new HashMap( );
   static
   {
      methodTable.put( "initPropFile", new Integer( 0 ) );
      methodTable.put( "addDispatcherToPropFile", new Integer( 1 ) );
      methodTable.put( "shutdown", new Integer( 2 ) );
   }

   /**
    * The sole repository ID that _all_interfaces reports, for every object ID.
    */
   private static final String[] ids =  {
      "RMI:com.syrorio.lb.api.AgiLBAdmin:0000000000000000"
   };

   public AgoLoadMgrPOATie( )
   {
   }


   public AgoLoadMgrPOATie(Remote target)
   {
      setTarget(target);
   }


   public org.omg.CORBA.Object thisObject()
   {
      return _this_object();
   }

   public ORB orb()
   {
      return _orb();
   }

   public void orb(ORB orb)
   {
      ((ServantDelegate)_get_delegate()).orb(this, orb);
   }

   public synchronized void deactivate()
   {
   }

   public void setTarget(Remote target)
   {
      // Any Remote that is not an AgoLoadMgr fails here with ClassCastException.
      this.target = (AgoLoadMgr)target;
   }

   public Remote getTarget()
   {
      return target;
   }

   public OutputStream _invoke( String $method, InputStream in, 
      ResponseHandler $rh )
   {
      org.omg.CORBA_2_3.portable.InputStream $in = null;
      org.omg.CORBA_2_3.portable.OutputStream $out = null;
      $in = (org.omg.CORBA_2_3.portable.InputStream) in;
      Integer method = null;

      try {
         method = (Integer) methodTable.get( $method );
         if( method == null )
            throw new BAD_OPERATION( $method );

         switch( method.intValue() ) {
            case 0 : {
               try {
                  // Reads the port as a CORBA long, which is a 32-bit int.
                  int lport = $in.read_long( );

                  target.initPropFile( lport );
                  $out = (org.omg.CORBA_2_3.portable.OutputStream)$rh.createReply( );
               }
               catch( java.io.IOException e ) {
                  // An IOException is sent back as an exception reply carrying a fixed repository
                  // ID string followed by the exception as a value.
                  $out = (org.omg.CORBA_2_3.portable.OutputStream)$rh.createExceptionReply( );
                  $out.write_string( "IDL:java/io/IOEx:1.0" );
                  $out.write_value( e );
               }
               break;
            }
            case 1 : {
               try {
                  // Reads the host string as a value, using the String class resolved at class
                  // load.
                  String host = (String)$in.read_value( stringClass );

                  target.addDispatcherToPropFile( host );
                  $out = (org.omg.CORBA_2_3.portable.OutputStream)$rh.createReply( );
               }
               catch( java.io.IOException e ) {
                  $out = (org.omg.CORBA_2_3.portable.OutputStream)$rh.createExceptionReply( );
                  $out.write_string( "IDL:java/io/IOEx:1.0" );
                  $out.write_value( e );
               }
               break;
            }
            case 2 : {
               // shutdown has no handler of its own, so anything it throws falls to the outer
               // catches.
               target.shutdown( );
               $out = (org.omg.CORBA_2_3.portable.OutputStream)$rh.createReply( );
               break;
            }
         }
      }
      catch( SystemException e ) {
         // System exceptions, including BAD_OPERATION for unknown names, pass through unchanged;
         // every other throwable is wrapped in UnknownException.
         throw e;
      }
      catch( Throwable e ) {
         throw  new UnknownException( e );
      }

      return $out;

   }


   public void initPropFile( int lport )
      throws RemoteException, IOException
   {
      target.initPropFile( lport );
   }

   public void addDispatcherToPropFile( String host )
      throws RemoteException, IOException
   {
      target.addDispatcherToPropFile( host );
   }

   public void shutdown( )
      throws RemoteException
   {
      target.shutdown( );
   }

   public String[] _all_interfaces( POA poa, byte[] oid)
   {
      return ids;
   }
   static final Class stringClass;
  static
  {
     stringClass = classOf("java.lang.String");
  }
  /**
   * Turns a missing class into NoClassDefFoundError, so static initialization fails at once.
   */
  static Class classOf(String className)
  {
     try {
        return Class.forName(className);
     } 
     catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
     }
  }

}
