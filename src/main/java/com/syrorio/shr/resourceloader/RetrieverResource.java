package com.syrorio.shr.resourceloader;

/**
  * This class holds a byte array which contains resource data.
  * It can also tell whether the resource is a Java class
  * or a JavaBeans component.
  */
public class RetrieverResource
{
      /**
       * The types are bit flags, so a resource can be both a class and a bean.
       */
      static final int TYPE_OTHER = 0x0;
      static final int TYPE_CLASS = 0x1;
      static final int TYPE_BEAN = 0x2;
    /**
     * Creates a resource - this is used by the PvResourceRetriever's
     * to create the resources.
     */
    public RetrieverResource(String resName, String mime, byte[] contents)
    {
            m_resName = resName;
            m_mimeType = mime;
            m_resContents = contents;

            // Only a MIME type starting with application/java-vm marks a class; a null type leaves
            // TYPE_OTHER.
            if (m_mimeType != null && m_mimeType.startsWith("application/java-vm"))
                m_type = TYPE_CLASS;
    }

    public String getName()
    {   return  m_resName;   }

    public String getMimeType()
    { return m_mimeType; }

    public byte[] getContents()
    { return m_resContents;  }

    public boolean isClass()
    { return  (m_type & TYPE_CLASS) != 0; }

     public boolean isBean()
    { return  (m_type & TYPE_BEAN) != 0; }

    public boolean isSerializedBean()
    { return m_isSerialized; }

    void markAsBean()
    {
        m_type |= TYPE_BEAN;

        // This throws a NullPointerException if the resource was created with a null MIME type.
        m_isSerialized = m_mimeType.startsWith(
                "application/java-serialized-object") ||
                m_mimeType.startsWith(
                "application/x-java-serialized-object");

    }

    /** The name of the resource */
    private String      m_resName;

    private String      m_mimeType;

    private boolean m_isSerialized;
     private int m_type;
    /** The contents of the resource */
    private byte[]          m_resContents;
}
