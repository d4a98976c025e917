/*
 * Builds designer metadata from the JavaBeans introspection of a small bean and checks its
 * property, event and method entries. It then drives an instance through BeanDesignerHelper using
 * the Properties node. hasProperty accepts "value" but rejects "Name", even though "Name" is the
 * first property's storage key, and the bean's name is set through setBeanName instead.
 */
package com.syrorio.des.impl.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgMetaData;

import java.awt.event.ActionListener;
import java.beans.Introspector;

import org.junit.Test;

public class BeanDescBuilderTest
{
	/**
	 * By JavaBeans introspection, the two get/set pairs give two properties, the add/remove
	 * listener pair gives an action event set, and reset is a plain public method.
	 */
	public static class Dial
	{
		private double m_value;
		private String m_name;

		public double getValue() { return m_value; }

		public void setValue(double value) { m_value = value; }

		public String getName() { return m_name; }

		public void setName(String name) { m_name = name; }

		public void addActionListener(ActionListener l) { }

		public void removeActionListener(ActionListener l) { }

		public void reset() { m_value = 0; }
	}

	@Test
	public void describesABeanAndDrivesItsProperties() throws Exception
	{
		// The built tree's first child is the bean's description node.
		AgMetaData desc = BeanDescBuilder.buildDesc(Introspector.getBeanInfo(Dial.class)).getFirstChild();
		assertEquals("DesignerDesc", desc.getType());

		AgMetaData props = desc.getTypedMetaData("Properties", false);
		AgMetaData first = props.getFirstChild();
		assertEquals("Name", first.getStringValue("Storage"));
		AgMetaData value = props.findChild("Property", "Storage", "value");
		// The primitive double property is reported under the wrapper name Double.
		assertEquals("Double", value.getStringValue("JavaClass"));
		assertEquals("setValue", value.getStringValue("SetMethodName"));
		assertNotNull(desc.getTypedMetaData("Events", false).findChild("Event", "Msg", "actionPerformed"));
		assertNotNull(desc.getTypedMetaData("Methods", false).findChild("Method", "Method", "reset"));

		Dial dial = new Dial();
		BeanDesignerHelper helper = new BeanDesignerHelper(props, null, BeanLoader.getBeanLoader());
		helper.setBean(dial);
		assertTrue(helper.hasProperty("value"));
		assertFalse(helper.hasProperty("Name"));
		assertTrue(helper.setProperty("value", Double.valueOf(2.5)));
		assertEquals(Double.valueOf(2.5), helper.getProperty("value"));
		assertTrue(helper.setBeanName("dial1"));
		assertEquals("dial1", dial.getName());
	}
}
