package com.syrorio.rt.rteditor;

/** Class to contain the information about an Image element */
public class RTImageInfo extends RTElement
{
    String m_Name = null;            // Name
    boolean m_Programmable = false;  // Programmable
    public String m_URL = null;      // image URL
    int m_Width = 0;                 // image WIDTH attribute
    int m_Height = 0;                // image HEIGHT attribute
    boolean m_SpecifySize = false;   // if width/height should be put in a WIDTH/HEIGHT attribute

    boolean m_NewInsert = false;     // if this is inserting a new element, or changing an old one

    int m_Alignment = 0;             // image ALIGN attribute
    int m_BorderThickness = 0;       // image BORDER attribute
    int m_HorizontalSpacing = 0;     // image HSPACE attribute
    int m_VerticalSpacing = 0;       // image VSPACE attribute
    String m_LowResAlternative = null;  // image LOWSRC attribute
    String m_TextAlternative = null;    // image ALT attribute
    String m_DefaultLink = null;     // "Default Link"
    String m_DefaultLinkTarget = null; // "Default Link" Target
    String m_MouseOverSrc = null;    // Src for Mouse Over state
    String m_MouseOutSrc = null;     // Src for Mouse Out state
    String m_SelectedSrc = null;     // Src for Selected state, indicates we are a tab image
    
    RTTag m_CustomAttributes = null; // custom tag attribute info
    
    public RTImageInfo()
    {
    }

    /**
     * Copy constructor; shares the custom attribute tag rather than cloning it.
     */
    public RTImageInfo(RTImageInfo info)
    {
	copyFrom(info);
    }

    boolean isTabImage()
    {
	return m_SelectedSrc != null;
    }

    public void copyFrom(RTImageInfo info)
    {
	m_Name = info.m_Name;
	m_Programmable = info.m_Programmable;
	m_URL = info.m_URL;
        m_Width = info.m_Width;
        m_Height = info.m_Height;
        m_SpecifySize = info.m_SpecifySize;
        m_NewInsert = info.m_NewInsert;
        m_Alignment = info.m_Alignment;
        m_BorderThickness = info.m_BorderThickness;
        m_HorizontalSpacing = info.m_HorizontalSpacing;
        m_VerticalSpacing = info.m_VerticalSpacing;
        m_LowResAlternative = info.m_LowResAlternative;
        m_TextAlternative = info.m_TextAlternative;
	m_MouseOverSrc = info.m_MouseOverSrc;
	m_MouseOutSrc = info.m_MouseOutSrc;
	m_SelectedSrc = info.m_SelectedSrc;
        m_DefaultLink = info.m_DefaultLink;
        m_DefaultLinkTarget = info.m_DefaultLinkTarget;
        // The tag reference is shared, so changes through either copy are seen by both.
        m_CustomAttributes = info.m_CustomAttributes;
    }
    
    public int hashCode()
    {
        // A null URL gives hash 0 whatever the other fields hold.
        if (m_URL == null) 
	{
            return 0;
	}
        // Uses only fields that equals also compares, so equal objects get equal hashes.
        return m_URL.hashCode() + m_Width + m_Height + m_Alignment;
    }

    public boolean equals(Object object){
	if (!(object instanceof RTImageInfo))
	{
	    return false;
	}
	RTImageInfo info = (RTImageInfo)object;
	
	// Null-aware string comparison; m_NewInsert is not compared, so a new insert and an edit of
	// the same image are equal.
	if (!(RTPage.equalStrings(m_Name, info.m_Name)))
	{
	    return false;
	}
	if (!(RTPage.equalStrings(m_URL, info.m_URL)))
	{
	    return false;
	}
	if (!(RTPage.equalStrings(m_LowResAlternative, info.m_LowResAlternative)))
	{
	    return false;
	}
	if (!(RTPage.equalStrings(m_TextAlternative, info.m_TextAlternative)))
	{
	    return false;
	}
	if (!(RTPage.equalStrings(m_DefaultLink, info.m_DefaultLink)))
	{
	    return false;
	}
	if (!(RTPage.equalStrings(m_DefaultLinkTarget, info.m_DefaultLinkTarget)))
	{
	    return false;
	}
	if (!(RTPage.equalStrings(m_MouseOverSrc, info.m_MouseOverSrc)))
	{
	    return false;
	}
	if (!(RTPage.equalStrings(m_MouseOutSrc, info.m_MouseOutSrc)))
	{
	    return false;
	}
	if (!(RTPage.equalStrings(m_SelectedSrc, info.m_SelectedSrc)))
	{
	    return false;
	}
	return (info.m_Width ==  m_Width) && (info.m_Height == m_Height)
	    && (info.m_SpecifySize == m_SpecifySize)
	    && (info.m_Alignment == m_Alignment)
	    && (info.m_BorderThickness == m_BorderThickness)
	    && (info.m_HorizontalSpacing == m_HorizontalSpacing)
	    && (info.m_VerticalSpacing == m_VerticalSpacing) 
	    && (info.m_CustomAttributes == m_CustomAttributes)
	    && (info.m_Programmable == m_Programmable);
    }
}
