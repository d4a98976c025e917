/*
 * Extends a Swing slider so it reports a bound "Value" property as an Integer. A drag reports only
 * when it settles; calls through setValue or setIntegerValue report immediately. m_value caches
 * the last reported Integer, so repeated equal values fire nothing.
 */
package com.syrorio.rt.jform;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.form.AgiHelpInfo;
import com.syrorio.rt.util.Misc;

import java.awt.Rectangle;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *	JSlider that fires a "Value" property change when its value settles.
 */
public class AgcJSlider extends JSlider
	implements ChangeListener, AgiHelpInfo
{
	public static final String PROPNAME_VALUE	= "Value";
	
	public AgcJSlider()
	{
		init();
	}
	
	public AgcJSlider(BoundedRangeModel brm)
	{
		super(brm);
		init();
	}
	
	public AgcJSlider(int orientation)
	{
		super(orientation);
		init();
	}
	
	public AgcJSlider(int min, int max)
	{
		super(min, max);
		init();
	}
	
	public AgcJSlider(int min, int max, int value)
	{
		super(min, max, value);
		init();
	}
	
	public AgcJSlider(int orientation, int min, int max, int value)
	{
		super(orientation, min, max, value);
		init();
	}
	
	private void init()
	{
		getModel().addChangeListener(this);
	}

	/**
	 * Skips removal when no model is installed yet; the new model must not be null.
	 */
	public void setModel(BoundedRangeModel m)
	{
		BoundedRangeModel oldmodel = getModel();
		if(oldmodel != null)	
			{oldmodel.removeChangeListener(this);}
		
		super.setModel(m);
		m.addChangeListener(this);
	}

	public void stateChanged(ChangeEvent e)
	{
		boolean isadjusting = getValueIsAdjusting();
		// Fires only when the state moves from adjusting to settled; m_wasAdjusting holds the
		// previous state, so a drag produces one report at release.
		if(!isadjusting && m_wasAdjusting)
			{firePropertyChange(Misc.getInteger(super.getValue()));}
		m_wasAdjusting = isadjusting;
	}

    private void firePropertyChange(Integer newvalue)
    {
    	if(!Misc.equals(newvalue, m_value))
    	{
    		Integer lastValue = m_value;
    		m_value = newvalue;
    		firePropertyChange(PROPNAME_VALUE, lastValue, newvalue);
    	}
    }
	
	public Integer getIntegerValue()
	{
		return m_value;
	}
	
	public void setIntegerValue(Integer newvalue)
	{
		// A null value moves the knob to 0 but still reports null; for example,
		// setIntegerValue(null) leaves getIntegerValue() returning null.
		if(newvalue == null)
			{super.setValue(0);}
		else
			{super.setValue(newvalue.intValue());}
		firePropertyChange(newvalue);
	}
	
	public void setValue(int newvalue)
	{
		super.setValue(newvalue);
		if(!getValueIsAdjusting())
			{firePropertyChange(Misc.getInteger(newvalue));}
	}

	   /** If the bounds were set before the slider was added, reshapes it once more
		 * so that it lays itself out again.*/
	public void addNotify()
	{
		super.addNotify();
		// When the bounds were set before attachment, briefly reshapes to one pixel lower and
		// taller and then back, which makes the slider lay itself out again.
		if(!AtHelper.getUIFlag(32))
		{
			if(m_reshaped)
			{
				Rectangle r = getBounds();
				super.reshape(r.x,r.y+1,r.width,r.height+1);
				super.reshape(r.x,r.y,r.width,r.height);
			}
			m_reshaped = false;
			m_added = true;
		}
	}

	public void removeNotify()
	{
		super.removeNotify();
		m_added=false;
	}

	public void reshape(int x, int y, int w, int h)
	{
		super.reshape(x, y, w, h);
		// Every bounds change marks the slider, so that addNotify knows to repeat the reshape.
		m_reshaped = true;
	}

	public String getHelpInfo()
	{
		return m_helpString;
	}
	
	public void setHelpInfo(String s)
	{
		m_helpString = s;
	}
	/** Returns the help string, as getHelpInfo does.*/
	public String getHelpString()
	{
		return m_helpString;
	}
		
	private String m_helpString;
	private boolean m_reshaped;
	private boolean m_added;
	private boolean m_wasAdjusting;
	private Integer m_value;
}
