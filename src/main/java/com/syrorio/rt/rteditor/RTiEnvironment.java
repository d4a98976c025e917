/*
 * Contract between the editor and its host environment. The host reports whether it runs in design
 * or runtime mode, builds, updates and draws controls, creates objects from a class name, and
 * supplies the directory and name of a descriptor file. It also maps an int property-set ID to
 * descriptor info and to an editable property bag for a given editor, and it is told when an
 * editor is created.
 */
package com.syrorio.rt.rteditor;

import com.syrorio.rt.inspector.AgiEditablePropertyBag;

public interface RTiEnvironment extends HTMLiEnvironment {  
    /**
     * Possible values returned by getEnvMode().
     */
    public final static int ENV_MODE_DESIGN = 0;
    public final static int ENV_MODE_RUNTIME = 1;
    
    public int getEnvMode();

    /**
     * Consecutive IDs from 0 to 21 for kinds of editable properties, from page and paragraph
     * through table, frame and plugin to tab image.
     */
    public final static int PAGE_PROPS       = 0;
    public final static int PARAGRAPH_PROPS  = 1;
    public final static int TEXT_PROPS       = 2;
    public final static int TABLE_PROPS      = 3;
    public final static int CELL_PROPS  	 = 4; 
    public final static int LINE_PROPS       = 5;     
    public final static int IMAGE_PROPS      = 6;       
    public final static int HOTSPOT_PROPS    = 7;         
    public final static int FRAMESET_PROPS   = 8; 
    public final static int FRAME_PROPS      = 9;  
    public final static int PRESENTATION_PROPS  = 10;     
    public final static int LAYOUT_PROPS     = 11;    
    public final static int VIEW_PROPS       = 12;        
    public final static int TABPANEL_PROPS   = 13;      
    public final static int BLOCK_PROPS      = 14;        
    public final static int SUBPAGE_PROPS    = 15;          
    public final static int APPLET_PROPS     = 16;       
	public final static int ACTIVEX_PROPS    = 17;   
	public final static int PLUGIN_PROPS     = 18;    
	public final static int TAG_PROPS	     = 19;           
    public final static int TEXTSTYLE_PROPS  = 20;        
	public final static int TABIMAGE_PROPS   = 21;      


    public void instantiateControl(RTControl ctrl);
    public void onControlChanged(RTControl ctrl);
    /**
     * Draws the control into a width by height area placed at the given x and y offsets.
     */
    public void drawControl(RTControl ctrl,  RTGraphics graphics, 
                             int width, int height, int xoffset, int yoffset);
    public Object instantiateObjectByClassName(String className);
    
    public String getDescFileDirectory();
    public String getDescFileName();
    public int getDescInfoID(int propsID);
    
	public AgiEditablePropertyBag getPropertyBagFor(int propsID, RTEditor editor);    
	public void onEditorCreated(RTEditor editor);    

}
