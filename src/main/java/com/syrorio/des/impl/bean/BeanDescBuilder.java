/*
 * Turns a JavaBeans BeanInfo into an AgMetaData tree for the designer: one DesignerDesc child
 * holding Properties, Events and Methods children. Properties keeps visible read/write properties
 * other than getName/setName, sorted by Msg, with an optional customizer band and the base-bean
 * property entries placed at the head. Events lists each listener method, and Methods leaves out
 * methods declared in java.* classes. The BeanBaseDesc and the type-translation table are static,
 * created by initialize on the first buildDesc call and shared by all later calls.
 */
package com.syrorio.des.impl.bean;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class BeanDescBuilder
{
	/**
	 * Builds designer meta data (properties, events, methods) from bean info.
	 * 
	 * @param info bean info to describe
	 * @return container meta data holding the designer description
	 */
	public static AgMetaData buildDesc(BeanInfo info)
	{
		// Must run first: the property loop reads m_classTranslation and the prepend step reads
		// m_beanDesc, and both stay null until the first initialize.
		initialize();
	
		AgMetaData container = new AgMetaData();
		BeanDescriptor bd = info.getBeanDescriptor();
		// Designer info
		AgMetaData meta = container.addChild();
		meta.setType("DesignerDesc");
		Class customizerClass = bd.getCustomizerClass();
		
		// properties
		AgMetaData props = meta.addChild();
		props.setType("Properties");
		PropertyDescriptor[] pds = info.getPropertyDescriptors();
		int defProp = info.getDefaultPropertyIndex();
		// customizer?
		if (customizerClass != null)
		{
			// One band holding a single Property whose Argument is the customizer class name;
			// BeanDesignerHelper.updatePropertyMetaData later finds this band by Name and the
			// column by SemanticDataType to attach the bean and loader.
			AgMetaData band = props.addChild();
			band.setType("BAND");
			band.setValue("Name", "BeanCustomizer");
			AgMetaData cust = band.addChild();
			cust.setType("Property");
			cust.setValue("Msg", "Customize");
			cust.setValue("Title", "Run customizer...");
			cust.setValue("Storage", "BeanCustomizer");
			cust.setValue("SemanticDataType", "BeanCustomizer");
			cust.setValue("Argument", customizerClass.getName());
			cust.setValue("Layout", "FullWidth");
			cust.setValue("Margin", 50);
		}
		for (int i = 0; i < pds.length; i++)
		{
			if (! pds[i].isHidden())
			{

				Method readMethod = pds[i].getReadMethod();
				Method writeMethod = pds[i].getWriteMethod();
				
				// Only properties with both accessors are listed, and the name property is
				// skipped; BeanDesignerHelper sets the name through setName instead.
				if (readMethod != null && writeMethod != null &&
					 ! readMethod.getName().equals("getName") &&
					 ! writeMethod.getName().equals("setName"))
				{
					Class pclass = pds[i].getPropertyType();
					if (pclass != null)
					{
						String pclassName = pclass.getName();
						// Translates some types to short designer names: int becomes Integer and
						// java.awt.Dimension becomes Dimension, while unlisted types keep their
						// full class name.
						String  tclass = (String) m_classTranslation.get(pclassName);
						if (tclass != null)
							pclassName = tclass;
						Class peclass = pds[i].getPropertyEditorClass();
						AgMetaData prop = props.addChild();
						prop.setType("Property");
						// The default property is recorded on the Properties node itself, and only
						// when it is bound or constrained; a default index of -1 matches no i.
						if (i == defProp &&
							 (pds[i].isBound() || pds[i].isConstrained()))
						{
							props.setValue("Default", pds[i].getName());
							props.setValue("GetMethodName", readMethod.getName());
							props.setValue("SetMethodName", writeMethod.getName());
						}
						// Capitalises only the first character, so display name fontSize gives
						// Property FontSize and Msg FontSize:. This needs a non-empty display
						// name, because charAt(0) is read.
						StringBuffer sb = new StringBuffer(pds[i].getDisplayName());
						sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
						String displayName = sb.toString();
						prop.setValue("Msg", displayName + ":");
						prop.setValue("Property", displayName);
						prop.setValue("Storage", pds[i].getName());
						prop.setValue("JavaClass", pclassName);
						if (peclass != null)
							prop.setValue("PropertyEditorClass", peclass.getName());
						
						storeMethod(prop, readMethod, "GetMethodName", "GetMethodParams");
						storeMethod(prop, writeMethod, "SetMethodName", "SetMethodParams");
						// ClassName records the class that declares the setter, which may be a
						// superclass of the bean.
						Class declClass = writeMethod.getDeclaringClass();
						if (declClass != null)
							prop.setValue("ClassName", declClass.getName());
					}
				}
			}
		}
		// Sorting happens before the base entries are prepended, so those entries stay ahead of
		// the sorted bean properties.
		AgMetaData.sortChildren(props, "Msg");
		// prepend the base bean property info
		try
		{
			// If the base property info can't be read or copied, the trace is printed and the
			// description carries on without those entries.
			AgMetaData extraInfo = m_beanDesc.getPropertyInfo();
			AgMetaData insertRelativeTo = null;
			// The first clone goes to the head of props and each later clone goes right after the
			// previous one, so the base entries keep their own order.
			for (AgMetaData ch = extraInfo.getFirstChild(); ch != null;)
			{
				AgMetaData cl = (AgMetaData) ch.clone();
				if (insertRelativeTo == null)
					props.appendHead(cl);
				else
					insertRelativeTo.insertAfter(cl);
				insertRelativeTo = cl;
				ch = ch.getNextMetaData();
			}
		}
		catch (Exception exx) { AGC.printStackTrace(exx); }
		
		EventSetDescriptor[] esds = info.getEventSetDescriptors();
		AgMetaData events = meta.addChild();
		events.setType("Events");
		for (int i = 0; i < esds.length; i++)
		{
			EventSetDescriptor esd = esds[i];
			// Events stores one value per listener type, from short name to add-listener method,
			// e.g. java.awt.event.ActionListener gives ActionListener mapped to addActionListener.
			String eventsetclasslong = esd.getListenerType().getName();
			String eventsetclass = getShortName(eventsetclasslong);
			Method method = esd.getAddListenerMethod();
			String methodname = method.getName();
			events.setValue(eventsetclass, methodname);
			MethodDescriptor[] mds = esd.getListenerMethodDescriptors();

			for (int j = 0; j < mds.length; j++)
			{
				method = mds[j].getMethod();
				AgMetaData event = addMethod(events, "Event", "Msg", method,
												  mds[j].getParameterDescriptors());
				methodname = method.getName();
				// The event id joins the full listener class and method, e.g.
				// java_awt_event_ActionListener_actionPerformed, so methods with the same name in
				// different listener types stay distinct.
				event.setValue("Event", 
									(eventsetclasslong.replace('.', '_') + "_" + methodname));
				event.setValue("EventSet", eventsetclass);				
			}			
		}
		AgMetaData methods = meta.addChild();
		methods.setType("Methods");
		MethodDescriptor[] mds = info.getMethodDescriptors();
		for (int i = 0; i < mds.length; i++)
		{
			Method method = mds[i].getMethod();
			String dec = method.getDeclaringClass().getName();
			// Leaves out methods declared in java.* classes, such as those inherited from Object.
			if (! dec.startsWith("java."))
				addMethod(methods, "Method", "Method", method, mds[i].getParameterDescriptors());
		}
		// sort info
		AgMetaData.sortChildren(methods, "Method");
		return container;
	}
	
	/**
	 * Store method name, parameter types in a meta data.
	 */
	private static void storeMethod(AgMetaData prop, Method m,
												 String nameStorage,
												 String paramStorage)
	{
		// Parameter type names are stored as a String array only when there is at least one
		// parameter, so a getter leaves paramStorage unset; BeanDesignerHelper.getMethod reads a
		// missing entry as no parameters.
		if (m != null)
		{
			prop.setValue(nameStorage, m.getName());
			Class[] params = m.getParameterTypes();
			if (params != null && params.length > 0)
			{
				String[] paramTypes = new String[params.length];
				for (int j = 0; j < params.length; j++)
				{
					paramTypes[j] = getClassName(params[j]);
				}
				prop.setValue(paramStorage, paramTypes);
			}
		}
	}
	
	/**
	 * Strips the java.awt.event. or com.syrorio.shr.page. prefix; any other name, or null, is
	 * returned unchanged.
	 */
	private static String getShortName(String name)
	{
		if (name != null)
		{
			if (name.startsWith(AWT_EVENT_PKG))
				return name.substring(AWT_EVENT_PKG.length());
			if (name.startsWith(SHR_PAGE_PKG))
				return name.substring(SHR_PAGE_PKG.length());
		}
		return name;
	}
	
	/**
	 * Builds one child for the method, then adds one Parameter child per argument, one Exception
	 * child per declared exception, and a ReturnInfo child unless the method returns void.
	 */
	private static AgMetaData addMethod(AgMetaData parent, String metatype,
													String nameprop, Method method,
													ParameterDescriptor[] pmds)
	{
		String methodname = method.getName();
		Class[] paramtypes = method.getParameterTypes();
		Class returntype = method.getReturnType();
		Class[] exceptiontypes = method.getExceptionTypes();
		AgMetaData meta = addMethod(parent, metatype, nameprop, methodname);
		for (int i = 0; i < paramtypes.length; i++)
		{
			addParameter(meta, paramtypes, pmds, i);
		}
		for (int i = 0; i < exceptiontypes.length; i++)
		{
			addException(meta, exceptiontypes, i);
		}
		addReturnType(meta, returntype);
		return meta;
	}
	
	private static AgMetaData addMethod(AgMetaData parent, String metatype, 
													String nameprop, String methodname)
	{
		AgMetaData meta = parent.addChild();
		meta.setType(metatype);
		meta.setValue(nameprop, methodname);
		return meta;
	}
	
	private static AgMetaData addParameter(AgMetaData parent, Class[] paramtypes, 
														ParameterDescriptor[] pmds, int index)
	{
		AgMetaData param = parent.addChild();
		param.setType("Parameter");
		// Uses the descriptor name when one is present, and otherwise param plus the index, e.g.
		// param0. pmds must be null or at least as long as paramtypes.
		String paramname = pmds != null && pmds[index] != null ?
								 pmds[index].getName() : 
								 ("param" + index);
		param.setValue("VarName", paramname);
		// Only parameter types are shortened; exception and return types keep their full names.
		param.setValue("Type", getShortName(getClassName(paramtypes[index])));
		return param;
	}
	
	private static AgMetaData addException(AgMetaData parent, Class[] extypes, int index)
	{
		AgMetaData param = parent.addChild();
		param.setType("Exception");
		param.setValue("Type", getClassName(extypes[index]));
		return param;
	}

	private static AgMetaData addReturnType(AgMetaData parent, Class returntype)
	{
		AgMetaData rtm = null;
		// Returns null for void, so no ReturnInfo child is added.
		if (returntype != null && ! returntype.getName().equals("void"))
		{
			rtm = parent.addChild(); 
			rtm.setType("ReturnInfo");
			rtm.setValue("Type", getClassName(returntype));
		}
		return rtm;
	}

	private static String getClassName(Class c)
	{
		if (c.isArray())
		{
			String type = "";
			for (; c.isArray(); c = c.getComponentType())
				type += "[]";
			type = c.getName() + type;
			return type;
		}
		else
			return c.getName();
	}

	private static void initialize()
	{
		// Makes the body run once; after that m_beanDesc is set and later calls return at once.
		if (m_beanDesc != null)
			return;
		
		m_beanDesc = new BeanBaseDesc();
		m_classTranslation = new Hashtable();
		m_classTranslation.put("double", "Double");
		m_classTranslation.put("int", "Integer");
		m_classTranslation.put("boolean", "Boolean");
		m_classTranslation.put("java.awt.Dimension", "Dimension");		
	}

	private static final String AWT_EVENT_PKG = "java.awt.event.";
	private static final String SHR_PAGE_PKG = "com.syrorio.shr.page.";
	private static BeanBaseDesc m_beanDesc;
	private static Hashtable m_classTranslation;
}
