/*
 * Holds numeric message ids for the transaction code and looks up their text through a resource
 * manager. getString(id) goes through getIC, which builds the manager on the first call and
 * returns the same instance after that. The ids run from 0 to 38 with no gaps, and each one is
 * only a key passed to getString.
 */
package com.syrorio.srv.trans;

import com.syrorio.rt.util.AgoRsrcMgr;

public class TRANSRsrc
{
   public static final int MSG_TERM_ROLLBACK_TRANS	= 0;
   public static final int ERR_TERM_ROLLBACK_TRANS	= 1;
   public static final int ERR_NESTED_TRANS_NOT_SUPPORTED	= 2;
   public static final int ERR_SYSEXC_CREATE	= 3;
   public static final int ERR_SYSEXC_RESUME	= 4;
   public static final int ERR_SYSEXC_SUSPEND	= 5;
   public static final int ERR_SYSEXC_REGSYNC	= 6;
   public static final int ERR_STATE_NOTRANS	= 7;
   public static final int ERR_STATE_HAVETRANS	= 8;
   public static final int ERR_INVALID_TRANS	= 9;
   public static final int ERR_STATUS_NOTACTIVE	= 10;
   public static final int ERR_INVALID_RESOURCE	= 11;
   public static final int ERR_COMMIT_FAILURE	= 12;
   public static final int ERR_RESOURCE_EXCEPTION	= 13;
   /**
    * The ids from here to ERR_XAER_OUTSIDE are named after the XA return and error codes that
    * XAException defines.
    */
   public static final int ERR_XA_UNKNOWN	= 14;
   public static final int ERR_XA_RBROLLBACK	= 15;
   public static final int ERR_XA_RBCOMMFAIL	= 16;
   public static final int ERR_XA_RBDEADLOCK	= 17;
   public static final int ERR_XA_RBINTEGRITY	= 18;
   public static final int ERR_XA_RBOTHER	= 19;
   public static final int ERR_XA_RBPROTO	= 20;
   public static final int ERR_XA_RBRBTIMEOUT	= 21;
   public static final int ERR_XA_RBTRANSIENT	= 22;
   public static final int ERR_XA_NOMIGRATE	= 23;
   public static final int ERR_XA_HEURHAZ	= 24;
   public static final int ERR_XA_HEURCOM	= 25;
   public static final int ERR_XA_HEURRB	= 26;
   public static final int ERR_XA_HEURMIX	= 27;
   public static final int ERR_XA_RETRY	= 28;
   public static final int ERR_XA_RDONLY	= 29;
   public static final int ERR_XAER_ASYNC	= 30;
   public static final int ERR_XAER_RMERR	= 31;
   public static final int ERR_XAER_NOTA	= 32;
   public static final int ERR_XAER_INVAL	= 33;
   public static final int ERR_XAER_PROTO	= 34;
   public static final int ERR_XAER_RMFAIL	= 35;
   public static final int ERR_XAER_DUPID	= 36;
   public static final int ERR_XAER_OUTSIDE	= 37;
   public static final int REMOTE_UTX_EXCEPTION	= 38;

   /**
    * Returns the text that the resource manager holds for id; callers pass one of the constants
    * above.
    */
   public static String getString ( int id ) { return getIC ( ).getString ( id ); }
   private static AgoRsrcMgr m_IC;
   public static AgoRsrcMgr getIC ( ) {
      // The manager is built from a package resource path and a resource name on the first call,
      // and later calls reuse it.
      if ( null == m_IC ) m_IC = new AgoRsrcMgr ( "com/syrorio/srv/trans/", "TRANSRsrc%1.123" );
      return m_IC;
   }
}
