/*
 * Reads and writes a bean's properties by reflection, driven by the property metadata that
 * BeanDescBuilder builds. Each lookup finds the Property child whose Storage matches the name,
 * reads the stored accessor name and parameter type names, resolves them through the BeanLoader
 * and invokes the method on the bean. The metadata comes from the tree given to the first
 * constructor, or from the property bag given to the second when no tree was given. setBean is
 * needed before the property and name methods succeed, because method lookup goes through the
 * bean's class. The BeanCustomizer pseudo-property is never read or written by reflection.
 */
package com.syrorio.des.impl.bean;

import com.syrorio.des.impl.designer.DesImplResources;
import com.syrorio.des.impl.designer.GetNamedVarUI;
import com.syrorio.des.impl.designer.NamedVarUI;
import com.syrorio.des.impl.desutil.AgsDesignerBaseForUseInTheBuildProcessOnly;
import com.syrorio.rt.inspector.AgiEditablePropertyBag;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.exprbuild.NamedVariable;

import java.awt.Font;
import java.lang.reflect.Method;
import java.util.Enumeration;

public class BeanDesignerHelper
{
	public BeanDesignerHelper(AgMetaData prop_metadata,
									  AgsDesignerBaseForUseInTheBuildProcessOnly agsDesigner,
									  BeanLoader loader)
	{
		m_propertyMetaData = prop_metadata;
		m_designer = null;
		m_agsDesigner = agsDesigner;
		m_loader = loader;
	}
	
	public BeanDesignerHelper(AgiEditablePropertyBag designer,
									  AgsDesignerBaseForUseInTheBuildProcessOnly agsDesigner,
									  BeanLoader loader)
	{
		m_designer = designer;
		m_propertyMetaData = null;
		m_agsDesigner = agsDesigner;
		m_loader = loader;
	}
	
	/**
	 * Checks whether property is implemented.
	 * 
	 * @param name - property name
	 * @return true if getNAME is implemented.
	 * @exception Exception
	 */
	public boolean hasProperty(String name) throws Exception
	{
		// The customizer band has no accessors, so it is reported as absent.
		if (name.equals("BeanCustomizer"))
			return false;
		
		AgMetaData propertyMeta = findPropertyMeta(name);
		Method method = getMethod(propertyMeta, "GetMethodName",
										  "GetMethodParams");
		if (method == null)
			return false;

		return true;
	}
	
	public void setBean(Object bean)
	{
		m_bean = bean;
	}
	
	/**
	 * Returns named property.
	 * 
	 * @param name proeprty name
	 * @return Object value of the property
	 * @exception Exception
	*/
	public Object getProperty(String name)
		throws Exception
	{
		
		if (name.equals("BeanCustomizer"))
			return null;
		
		AgMetaData propertyMeta = findPropertyMeta(name);
		Method method = getMethod(propertyMeta, "GetMethodName", 
										  "GetMethodParams");
		if (method == null)
			return null;
			
		// An optional SetMethodIndex makes the getter indexed, with the Integer as its only
		// argument; without it the getter is called with none. Getter and setter read the same
		// key.
		Integer index = (Integer) propertyMeta.getObjectValue("SetMethodIndex");
		Object[] args;
		if (index == null)
			args = new Object[0];
		else
		{
			args = new Object[1];
			args[0] = index;
		}
		Object result = method.invoke(m_bean, args);
		// A getter that returns a null Font is answered with a plain 12-point SansSerif font
		// instead of null.
		if (result == null && 
			 method.getReturnType().getName().equals("java.awt.Font"))
		{
			return new Font("SansSerif", Font.PLAIN, 12);
		}
		return result;
	}

	/**
	 * Sets named property.
	 * 
	 * @param name property name
	 * @param value Object setting
	 * @return true if success.
	 * @exception Exception.
	 */
	public boolean setProperty(String name, Object value)
		throws Exception
	{
		// Setting BeanCustomizer ignores the value, asks the designer to refresh its properties,
		// and reports success.
		if (name.equals("BeanCustomizer"))
		{
			m_agsDesigner.updateProperties();
			return true;
		}

		AgMetaData propertyMeta = findPropertyMeta(name);
		
		Method method = getMethod(propertyMeta,"SetMethodName", 
										  "SetMethodParams");
		if (method == null)
			return false;
		
		Integer index = (Integer) propertyMeta.getObjectValue("SetMethodIndex");
		Object[] args;
		// Without an index the setter gets only the value; with one, the arguments are index then
		// value.
		if (index == null)
		{
			args = new Object[1];
			args[0] = value;
		}
		else
		{
			args = new Object[2];
			args[0] = index;
			args[1] = value;
		}
		method.invoke(m_bean, args);
		
		return true;
	}
	
	/**
	 * Updates Bean passed meta data.
	 * 
	 * @param pi meta data
	 */
	public void updatePropertyMetaData(AgMetaData pi) throws AgoException
	{
		// Attaches the live bean and loader to the customizer column from BeanDescBuilder; a band
		// that is present is expected to hold a column whose SemanticDataType is BeanCustomizer.
		AgMetaData customizerBand = pi.findChild(null, "Name", "BeanCustomizer");
		if (customizerBand != null)
		{
			AgMetaData customizerColumn = customizerBand.findChild(null,
																					 "SemanticDataType",
																					 "BeanCustomizer");
			customizerColumn.setValue("Argument2", m_bean);
			customizerColumn.setValue("Argument3", m_loader);
		}
	}

	/**
	 * Look for property definition in pre stored meta data or
	 * in designer passed meta data
	 * @param name property name
	 */
	private AgMetaData findPropertyMeta(String name) throws Exception
	{
		AgMetaData pi;
		// A tree given to the constructor takes precedence; otherwise the designer's current
		// metadata is read on each call.
		if (m_propertyMetaData != null)
			pi = m_propertyMetaData;
		else
			pi = m_designer.getPropertyMetaData();
		
		// finding meta data
		AgMetaData propertyMeta = pi.findChild("Property", "Storage", name);
		// search band?
		if (propertyMeta == null)
		{
			// Falls back to a BAND whose Storage matches, and takes its first child as the
			// property entry.
			AgMetaData bandMeta = pi.findChild("BAND", "Storage", name);
			if (bandMeta != null)
			{
				propertyMeta = bandMeta.getFirstChild();
			}
		}
		return propertyMeta;
	}
	
	private Method getMethod(AgMetaData propertyMeta,
									 String methodNameProp,
									 String methodParamsProp)
		throws Exception
	{
		if (propertyMeta == null)
			return null;
		String methodName = propertyMeta.getStringValue(methodNameProp, null);
		if (methodName == null)
			return null;
		
		Object obj = propertyMeta.getObjectValue(methodParamsProp);
		String[] methodParamStrings;
		
		// A single parameter may be stored as a plain String instead of a one-element array, and a
		// missing entry means no parameters.
		if (obj instanceof String)
		{
			methodParamStrings = new String[1];
			methodParamStrings[0] = (String)obj;
		}
		else
			methodParamStrings = (String[]) obj;
		
		if (methodParamStrings == null)
			methodParamStrings = m_emptyStringList;
		Class[] methodParams = new Class[methodParamStrings.length];
		for (int i = 0; i < methodParamStrings.length; i++)
		{
			// Type names are resolved with Misc.classForName and the bean loader. Class.getMethod
			// finds only public methods and throws NoSuchMethodException when none matches, so a
			// missing accessor surfaces as an exception here rather than as null.
			methodParams[i] = Misc.classForName(methodParamStrings[i],
														   m_loader);
		}
		Class c = m_bean.getClass();
		return (c.getMethod(methodName, methodParams));		
	}
	
	public boolean setBeanName(String name)
	{
		try
		{
			Object[] args = {name};
			getSetNameMethod().invoke(m_bean, args);
		}
		catch (Exception ex)
		{
			// Any failure, including a bean without setName(String), gives false.
			return false;
		}
		return true;
	}

	public boolean hasSetName()
	{
		try
		{
			// getMethod throws instead of returning null, so false only ever comes from the catch.
			return getSetNameMethod() != null;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	private Method getSetNameMethod()
		throws Exception
	{
		Class[] methodParams = {Class.forName("java.lang.String")};
		Class c = m_bean.getClass();
		return c.getMethod("setName", methodParams);
	}
	

	
	/*
	 * Builds named variable children for the columns of a single band.
	 * @return one NamedVarUI per column, or null if there is not exactly
	 * one band or it has no columns
	 */
	public static NamedVarUI[] setupNamedVarChildren(GetNamedVarUI des,
																	 int id,
																	 String name,
																	 Enumeration bandDescs)
	{
		// Extract info about named variable
		if (bandDescs != null && bandDescs.hasMoreElements())
		{
			// Only the first element is examined: a non-band first element, or a second band,
			// gives null.
			Object o = bandDescs.nextElement();
			if (o != null && (o instanceof AgiBandDescriptor))
			{
				AgiBandDescriptor b = (AgiBandDescriptor)o;
				if (bandDescs.hasMoreElements()) // more than 1 band?
					return null; // can't handle that case.
				// fill in columns as NamedVariables
				int count = b.getColumnCount();
				if (count == 0)
					return null;
				NamedVarUI[] namedVarChildren =  new NamedVarUI[count];
				for (int i = 0; i < count; i++)
				{
					String cname = b.getColumnName(i);
					char type = b.getColumnType(i);
					// Each column id puts the column number from 1 in bits 16 and up, e.g. id 5
					// and the second column give 5 + (2 << 16) = 131077; the variable name is
					// name.cname.
					NamedVariable v =  NamedVariable.fromData(name + "." + cname,
																			type,
																			id + ((i + 1) << 16),
																			null, null, 0, null);
					NamedVarUI col = new NamedVarUI(v,
															  des,
															  DesImplResources.getImage(2),
															  cname);
					namedVarChildren[i] = col;
				}
				return namedVarChildren;
			}
		}
		return null;
	}
	
	private AgsDesignerBaseForUseInTheBuildProcessOnly m_agsDesigner;
	private AgMetaData m_propertyMetaData;
	private AgiEditablePropertyBag m_designer;
	private Object m_bean;
	private BeanLoader m_loader;
	
	/**
	 * Shared empty parameter list used when no parameter types are stored.
	 */
	private static String[] m_emptyStringList = new String[0];
}
