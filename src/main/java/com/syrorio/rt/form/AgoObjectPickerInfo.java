/*
 * Holds the name of a property being picked and the result string set for it later; the result
 * stays null until setResult is called.
 */
package com.syrorio.rt.form;

public class AgoObjectPickerInfo {

    private String m_propertyName;
    private String m_result;
    
    public AgoObjectPickerInfo(String propertyName) 
    {
        m_propertyName = propertyName;
    }

    public String getPropertyName() 
    {
        return m_propertyName;
    }
    
    public void setResult(String result)
    {   
        m_result = result;
    }
    
    public String getResult()
    {
        return m_result;
    }
}
