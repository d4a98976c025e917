package com.syrorio.srv.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoInvalidDataException;

import java.sql.Connection;

import org.junit.Test;

/**
 * The rules of the table data exchange: filters and orders in the data controls' language
 * become SQL on the table's own columns with the literals as parameters; bad names, values
 * and syntax are invalid data; a change of a row that is gone is a concurrency failure; a
 * presentation's class is its ClassName or the generated class of its path.
 */
public class AgTableDataTest
{
	private static String names(AgMetaData rows)
	{
		StringBuilder sb = new StringBuilder();
		// Rows start after the first child; each Name is followed by ';'.
		for (AgMetaData r = rows.getFirstChild().getNextMetaData(); r != null; r = r.getNextMetaData())
			sb.append(r.getProperty("Name")).append(';');
		return sb.toString();
	}

	@Test
	public void filtersAndOrdersRunOnTheTablesColumns() throws Exception
	{
		ClientJobsServer.shared();
		ClientJobsServer.resetPeople();
		try (Connection conn = ClientJobsServer.connect()) {
			AgTableData t = new AgTableData(conn, "CJ_Person");
			// Column names match in any case; age desc puts Cy (40) before Bo (25).
			assertEquals("Cy;Bo;", names(t.getRows("name == 'Bo' or AGE >= 40", "age desc", "Name")));
			assertEquals("Ann;", names(t.getRows("(Name like \"%n%\")", null, "Name")));
			assertEquals("Bo;", names(t.getRows("born is null", null, "Name")));
			assertEquals("Cy;", names(t.getRows("[age] != 31 and not born is null", null, "Name")));
			assertEquals("Ann;Cy;", names(t.getRows("born > '1970-01-01'", "born desc, name", "Name")));
			// Doubled quotes are one quote inside the literal, so the whole text is a single name
			// that matches no row.
			assertEquals("", names(t.getRows("name = 'x'' or ''1''=''1'", null, "Name")));
			// An unknown column, text for an integer, a missing operand, a statement separator, an
			// unclosed parenthesis.
			for (String bad : new String[] { "nope = 1", "age = 'x'", "age =", "name; drop table cj_person", "(age > 1" }) {
				try {
					t.getRows(bad, null, "Name");
					fail(bad);
				} catch (AgoInvalidDataException e) {
				}
			}
			try {
				t.getRows(null, "age sideways", null);
				fail();
			} catch (AgoInvalidDataException e) {
			}
			AgMetaData gone = new AgMetaData("Update");
			// Key 99 is not in cj_person (keys 1 to 3), so the update finds no row.
			gone.setValue("[Key]", Integer.valueOf(99));
			gone.setValue("Age", "3");
			try {
				t.apply(gone);
				fail();
			} catch (AgoDataConcurrencyException e) {
			}
		}
	}

	@Test
	public void presentationClassComesFromItsPath()
	{
		AgMetaData meta = new AgMetaData();
		// The kind folder becomes lower case and the rest of the path is kept; a ClassName takes
		// precedence.
		assertEquals("com.syrorio.gen.forms.pkg.Orders", AgDataResource.className(meta, "SilverStream/Meta/Forms/pkg/Orders"));
		assertEquals("com.syrorio.gen.views.All", AgDataResource.className(meta, "SilverStream/Meta/Views/All"));
		meta.setValue("ClassName", "a.B");
		assertEquals("a.B", AgDataResource.className(meta, "SilverStream/Meta/Forms/x"));
	}
}
