package com.syrorio.des.impl.bean;

import com.syrorio.des.impl.codegen.AgoCodeGen;
import com.syrorio.rt.util.AGC;

import java.io.PrintStream;

/**
 *       Implements a BeanBaseDesc (Bean meta data for BeanBase)
 *
 **/
public class BeanBaseDesc
   extends AgoCodeGen
{

   /**
    *    returns info use for meta data 
    **/
   protected int getDescInfoID()
   {
      // Ties this description to the BeanBase info holder.
      return(BeanBase.BeanBaseInfo);
   }
  

   /**
    *    returns name of desc file 
    **/
   protected String getDescFileName()
   {
      return("BeanBase.meta");
   }

   /**
    *    returns name of desc file directory
    **/
   protected String getDescFileDirectory()
   {
      // The directory comes from the ini setting CodeGen.BeanDescFiles, so it can vary by
      // installation without a code change.
      return(AGC.getStringFromIni("CodeGen.BeanDescFiles"));
   }
  
   

   /**
    *    virtual method used to output property init in class
    **/
   public void outputPropertyInit(String indent,
                                  String parentName,
                                  String name,
                                  PrintStream out)
   {
    
   }
   
}
