package com.syrorio.shr.resourceloader;

/**
  * An exception indicating that a client has tried to load a resource that does not exist
  */
public class ResourceNotFoundException extends Exception
{
     /**
      * Creates a resource load exception with the given name of the source and the name of the resource
      */
     public ResourceNotFoundException(String srcName, String resName)
     {
          // No message is passed here, so getMessage returns null; toString below gives the source
          // and resource names.
          m_srcName = srcName;
          m_resourceName = resName;
     }

     /**
      * Creates a resource load exception with the given name of the source and the name of the resource
      * and with a detailed message
      */
     public ResourceNotFoundException(String srcName, String resName, String msg)
     {
          super(msg);
          m_srcName = srcName;
          m_resourceName = resName;
     }

     public String getSourceName() { return m_srcName; }
     public String getResourceName() { return m_resourceName; }

     public String toString()
     {
          // This replaces the default toString, so any detail message is not shown.
          return "ResourceNotFoundException: " +getSourceName()+ " resource: " + getResourceName();
     }

     private String m_srcName;
     private String m_resourceName;
}
