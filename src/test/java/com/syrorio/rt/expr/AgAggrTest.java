package com.syrorio.rt.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.TreeDataStore;

import java.sql.Date;

import org.junit.Test;

/** Aggregates over the rows of a data cursor, and IN over a sorted list. */
public class AgAggrTest {

	/** Runs an aggregate the way compiled expressions do: init, row loop, evaluate, result. */
	private static Object aggregate(int type, DataCursor scope, String column) {
		Object aggr = AgAggr.init(type, type + "(" + column + ")", scope, null, false);
		while (AgAggr.row(aggr))
			AgAggr.aggregate(aggr, AgAggr.dataObject(aggr, column, AgAggr.dataCursor(aggr)));
		AgAggr.evaluate(aggr);
		return AgAggr.result(aggr);
	}

	/** Runs a large (360) or small (320) aggregate: the value of the row ranked n-th. */
	private static Object rank(int type, DataCursor scope, String value, String ranking, int n) {
		Object aggr = AgAggr.init(type, type + "(" + value + ", " + ranking + ", " + n + ")", scope, null, false);
		while (AgAggr.row(aggr)) {
			DataCursor dc = AgAggr.dataCursor(aggr);
			AgAggr.aggregate(aggr, AgAggr.dataObject(aggr, value, dc), AgAggr.dataObject(aggr, ranking, dc), Integer.valueOf(n));
		}
		AgAggr.evaluate(aggr);
		return AgAggr.result(aggr);
	}

	/** A band of sibling rows, each with a name and, where the value is not null, the column. */
	private static DataCursor band(String[] names, String column, Object[] values) {
		DataCursor row = new TreeDataStore(null).getCursor();
		row.appendChild();
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				row.insertAfter();
			row.setProperty("name", names[i]);
			if (values[i] != null)
				row.setProperty(column, values[i]);
		}
		return row;
	}

	@Test
	public void aggregatesOverTheRowsOfTheBand() {
		DataCursor row = band(new String[] { "pear", "apple", "plum" }, "price",
			new Integer[] { Integer.valueOf(5), Integer.valueOf(7), Integer.valueOf(11) });
		// the scope is any row of the band: all its sibling rows are aggregated
		assertEquals(Long.valueOf(23), aggregate(120, row, "price"));
		assertEquals(23.0 / 3, ((Number)aggregate(140, row, "price")).doubleValue(), 1e-9);
		assertEquals(Long.valueOf(3), aggregate(150, row, "price"));
		assertEquals(Integer.valueOf(11), aggregate(260, row, "price"));
		assertEquals("apple", aggregate(290, row, "t.name"));
	}

	@Test
	public void largestSkipsRowsWithoutARankingValue() {
		DataCursor row = band(new String[] { "pear", "fig", "plum" }, "weight",
			new Float[] { Float.valueOf(2.5f), null, Float.valueOf(1.5f) });
		assertEquals("pear", rank(360, row, "name", "weight", 1));
	}

	@Test
	public void inMatchesTheSortedList() {
		assertTrue(AgIn.evaluate(Integer.valueOf(7), new Object[] { Integer.valueOf(1), Integer.valueOf(7), Integer.valueOf(9) }));
		assertFalse(AgIn.evaluate("b", new Object[] { "a", "c" }));
		assertFalse(AgIn.evaluate(null, new Object[] { "a" }));
		assertTrue(AgIn.evaluate(Float.valueOf(2.5f), Double.valueOf(2.5)));
	}

	@Test
	public void largestAndSmallestRankByDatesAndStrings() {
		DataCursor row = band(new String[] { "pear", "fig", "plum" }, "picked",
			new Date[] { Date.valueOf("2020-05-01"), Date.valueOf("2021-03-09"), Date.valueOf("2019-12-31") });
		assertEquals("fig", rank(360, row, "name", "picked", 1));
		assertEquals(Date.valueOf("2021-03-09"), rank(320, row, "picked", "name", 1));
	}

	@Test
	public void largestOfZeroRowsIsNull() {
		DataCursor row = band(new String[] { "pear" }, "price", new Integer[] { Integer.valueOf(5) });
		assertEquals(null, rank(360, row, "name", "price", 0));
	}

	@Test
	public void factorialOfZeroIsOne() throws Exception {
		assertEquals(1.0, AgFactorial.evaluate(0), 0);
	}
}
