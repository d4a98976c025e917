package com.syrorio.des.impl.bean;

/**
 *       Implements a BeanBase
 *       used as info holder for Designer intergration
 **/
public class BeanBase
{
   
   /**
    * Info ID returned by BeanBaseDesc.getDescInfoID to select the BeanBase meta data.
    */
   public static final int BeanBaseInfo = 0;
}
