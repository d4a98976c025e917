package com.syrorio.des.impl.bean;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

/**
 *       Implements a AgoBeanIntrospectionException
 **/
public class AgoBeanIntrospectionException
   extends AgoUnrecoverableSystemException
{
   /**
    *    Build AgoBeanIntrospectionException with no message text
    *      @param parent - Thowwable that caused exception
    *      @param rsrcMgr - bundled resources that has message for exception
    *      @oaram msgID - section in resources that has exceptions message
    **/
   public AgoBeanIntrospectionException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgID)
   {
      // Passes null for both message arguments, so the message text is used without substitution
      // values.
      super(parent, rsrcMgr, msgID, null, null);
   }


   /**
    *    Build AgoBeanIntrospectionException with message text parms
    *      @param parent - Thowwable that caused exception
    *      @param rsrcMgr - bundled resources that has message for exception
    *      @oaram msgID - section in resources that has exceptions message
    *      @param arg1 - parm used in formatting exception message
    *      @param arg2 - parm used in formatting exception message
    **/
   public AgoBeanIntrospectionException(Throwable parent,
                                        AgoRsrcMgr rsrcMgr,
                                        int msgID,
                                        String arg1,
                                        String arg2)
   {
      // arg1 and arg2 are handed unchanged to the base class for formatting the resource message.
      super(parent, rsrcMgr, msgID, arg1, arg2);
   }
}
