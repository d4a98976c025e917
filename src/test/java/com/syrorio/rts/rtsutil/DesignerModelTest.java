/*
 * Checks designer helpers: wide-character detection, style name mapping, object info built from a
 * metadata URL and content type, and the model of web bases, tables and relationships.
 */
package com.syrorio.rts.rtsutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgoException;

import java.net.URL;

import org.junit.Test;

public class DesignerModelTest
{
	@Test
	public void wideCharsAreThoseAbove8Bits()
	{
		assertFalse(AgoIdentifierManager.isWideCharIncluded("caf\u00e9.gif"));
		assertTrue(AgoIdentifierManager.isWideCharIncluded("\u65e5\u672c.gif"));
	}

	@Test
	public void styleNamesMapToAgFormatStyles()
	{
		// The name maps to style 4 and back through the date-style lookup. The currency style
		// round-trips through the number-style lookup, and a plain pattern gives null.
		Integer style = DesMisc.getStyleFromString("__Ag__Short4Style");
		assertEquals(4, style.intValue());
		assertEquals("__Ag__Short4Style", DesMisc.getStringFromDateStyle(style));
		assertEquals("__Ag__CurrencyStyle", DesMisc.getStringFromNumberStyle(DesMisc.getStyleFromString("__Ag__CurrencyStyle")));
		assertNull(DesMisc.getStyleFromString("#,##0"));
	}

	@Test
	public void formHasItsDesignMetaAndClassFile() throws Exception
	{
		// The expected package and name come from the path after Meta/Forms, and the subtype from
		// the content-type parameter. The class-file URL swaps Meta/Forms for Classes and adds
		// ".class".
		DesObjectInfo info = new DesObjectInfo(new URL("http://h:80/shop/SilverStream/Meta/Forms/acme/orders/Order"),
			"text/x-silver-metadata; subtype=Dialog", false);
		assertEquals("Form", info.getType());
		assertEquals("Dialog", info.getSubtype());
		assertEquals("Order", info.getName());
		assertEquals("acme.orders", info.getPackage());
		assertEquals(2, info.getPartsCount());
		assertEquals("DesignMeta", info.getPart(0).getKind());
		DesObjectInfoPart cls = info.getPart(1);
		assertEquals("ClassFile", cls.getKind());
		assertEquals("http://h:80/shop/SilverStream/Classes/acme/orders/Order.class", cls.getURL().toString());
	}

	@Test
	public void relationshipsAreAggregatesFromThePrimarySide() throws Exception
	{
		WebBase wb = new WebBase(new Host(new URL("http://h:80/shop/x")), "shop");
		// The web base URL ends at the database segment with a slash.
		assertEquals("http://h:80/shop/", wb.getURL().toString());
		Table customers = new Table(wb, "Customers");
		Table orders = new Table(wb, "Orders");
		Relationship r = new Relationship("CustOrders", customers, orders);
		// Tables and relationships are found by name regardless of case.
		assertSame(customers, wb.getTable("customers"));
		assertSame(r, orders.getRelationship("custorders"));
		assertSame(orders, r.getOtherTable(customers));
		// The relationship counts as an aggregate only from the customers side.
		assertTrue(r.isAggregate(customers));
		assertFalse(r.isAggregate(orders));
		// A field never defined on the table raises AgoException.
		assertThrows(AgoException.class, () -> customers.getField("Name"));
	}
}
