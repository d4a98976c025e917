/*
 * Evaluates one aggregate function (sum, average, count, max, min, or the Nth largest or smallest)
 * over rows reached by walking a DataCursor tree below a scope cursor. The walk can be limited to
 * rows whose [Bandname] property matches a band name. Callers drive an instance through the static
 * entry points in order: init creates it and looks up a cached result in the scope's data store;
 * row advances to each qualifying row; dataObject fetches values from that row; aggregate folds
 * them into a running value; evaluate turns the running value into the final result; result writes
 * it back to the cache and returns it. A cached result found by init makes the first row call
 * return false, so no rows are visited and the cached value is returned unchanged.
 */
package com.syrorio.rt.expr;

import com.syrorio.rt.util.AgoData;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStore;
import com.syrorio.rt.util.TableDataStore;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Each instance holds the state of a single pass, and no method in the class resets the row walk
 * or the running value.
 */
public final class AgAggr 
{
		/**
		 * Scope cursor: the row whose descendants are aggregated. The walk stops when it climbs
		 * back to a cursor equal to this one.
		 */
		private DataCursor m_dc;
		/**
		 * Data store below the scope's child where the result is cached by expression text. It is
		 * null when none is found, which also disables AggrEvent creation in getRow.
		 */
		private DataStore m_cacheStore;
		/**
		 * One of AgExpr SUM, AVG, COUNT, MAX, MIN, LARGE or SMALL; it chooses the branch taken in
		 * aggregateRow and evaluateResult.
		 */
		private int m_aggType;
		/**
		 * Current row of the walk. It starts at the scope cursor and becomes null once the walk
		 * leaves the scope.
		 */
		private AggrRow m_row;
		/**
		 * First row of the current band group. While it is set, getRow steps through its siblings
		 * with nextRowInBand before moving on with nextRow.
		 */
		private AggrRow m_bandRow;
		/**
		 * Expression text used as the key for the aggregate cache and for its recorded ordinals.
		 */
		private String m_exprSyntax;
		/**
		 * Band name filter, compared case-insensitively with a row's [Bandname]. Null or empty
		 * accepts rows without that check.
		 */
		private String m_band;
		/**
		 * Count(*) mode: rows are counted instead of non-null values, and nextRow descends into
		 * child bands and climbs to ancestors' siblings.
		 */
		private boolean m_countStar;
		/**
		 * Running value: a Long, Double, Integer, BigDecimal, String or date/time for the scalar
		 * aggregates, an AggrAccum of count and sum for AVG, or an AggrAccum array of ranked
		 * entries for LARGE and SMALL.
		 */
		private Object m_obResult;
		/**
		 * Result returned to the caller, either read from the cache in getCache or set by
		 * evaluateResult.
		 */
		private Object m_obFinalResult;
		private boolean m_evaluateResult;
		/**
		 * AgExpr type code of the first non-null value for aggregates other than COUNT, LARGE and
		 * SMALL. It is 0 until such a value is seen, and stays 0 for classes not listed in
		 * aggregateRow.
		 */
		private int m_type1;
		/**
		 * Type code of the ranking value (the second argument) for LARGE and SMALL; 0 until a
		 * non-null one arrives.
		 */
		private int m_type2;
		/**
		 * True when getRow found a cached result; evaluateResult and setCache then leave that
		 * result untouched.
		 */
		private boolean m_cached;
		/**
		 * While true, getDataObject(int) records each ordinal it is asked for; the first
		 * aggregateRow call turns it off.
		 */
		private boolean m_buildColArray;
		/**
		 * Column ordinals read by the expression, stored alongside the cached result. A single -2
		 * stands for count(*) and -1 for no ordinal recorded.
		 */
		private int [] m_colArray;
		/**
		 * True until the first getRow call completes; it selects the starting-row logic.
		 */
		private boolean m_firstRow;
		/**
		 * Set on the first row when the group's cursor cannot move to its last sibling; count(*)
		 * then adds 0 per row.
		 */
		private boolean m_emptyTds;
	
	/**
	 * Builds the instance and probes the cache at once, so the first row call can already see a
	 * cached m_obFinalResult.
	 */
	public static AgAggr init(int aggType, String exprSyntax, DataCursor dc, String band, boolean countStar)
	{
		AgAggr agAggr = new AgAggr(aggType, exprSyntax, dc, band, countStar);
		
		agAggr.getCache();
		
		return agAggr;
	}
	
	/**
	 * Stores the result before returning it, so evaluate must run first for the cache to hold the
	 * computed value. When the result came from the cache, nothing is written.
	 */
	public static Object result(Object aggrInst)
	{
		AgAggr agAggr = (AgAggr)aggrInst;
		
		agAggr.setCache();
		
		return agAggr.getResult();
	}
	
	/**
	 * Returns true while a qualifying row is current. It returns false both at the end and when a
	 * cached result makes the walk unnecessary.
	 */
	public static boolean row(Object aggrInst)
	{
		AgAggr agAggr = (AgAggr)aggrInst;
		
		return agAggr.getRow();
	}
	
	public static Object dataObject(Object aggrInst, String colname, DataCursor dc)
	{
		AgAggr agAggr = (AgAggr)aggrInst;
		
		return agAggr.getDataObject(colname, dc);
	}
	
	/**
	 * Ordinals asked for before the first aggregate call are recorded for the cache entry.
	 */
	public static Object dataObject(Object aggrInst, int ordinal, DataCursor dc)
	{
		AgAggr agAggr = (AgAggr)aggrInst;
		
		return agAggr.getDataObject(ordinal, dc);
	}
	
	public static DataCursor dataCursor(Object aggrInst)
	{
		AgAggr agAggr = (AgAggr)aggrInst;
		
		return agAggr.getDataCursor();
	}
	
	/**
	 * Single-value form used by SUM, AVG, COUNT, MAX and MIN; the other two values are passed as
	 * null.
	 */
	public static void aggregate(Object aggrInst, Object obValue)
	{
		AgAggr agAggr = (AgAggr)aggrInst;
		
		agAggr.aggregateRow(obValue, null, null);
	}
	
	/**
	 * Three-value form for LARGE and SMALL: the value to return, the value ranked on, and the rank
	 * N.
	 */
	public static void aggregate(Object aggrInst, Object obValue1, Object obValue2, Object obValue3)
	{
		AgAggr agAggr = (AgAggr)aggrInst;
		
		agAggr.aggregateRow(obValue1, obValue2, obValue3);
	}

	public static void evaluate(Object aggrInst)
	{
		AgAggr agAggr = (AgAggr)aggrInst;
		
		agAggr.evaluateResult();
	}

	
	/**
	 * m_row starts at the scope cursor itself, and getRow moves it off there on the first call.
	 */
	private AgAggr(int aggType, String exprSyntax, DataCursor dc, String band, boolean countStar)
	{
		Assert.isNonNull(dc, "null AgAggr cursor");
		m_aggType = aggType;
		m_dc = dc;
		m_exprSyntax = exprSyntax;
		m_band = band;
		m_countStar = countStar;
		if (aggType == AgExpr.LARGE || aggType == AgExpr.SMALL || aggType == AgExpr.AVG)
		{
			m_evaluateResult = true;
		}
		m_row = new AggrRow(dc);
		m_buildColArray = true;
		m_firstRow = true;
	}
	
	/**
	 * Reads the cached result for this expression from the store below the scope cursor; a null
	 * return means there was no cache hit.
	 */
	protected Object getCache()
	{
		DataStore ds = getTds(m_dc, true);
		
		if (ds != null)
		{
			m_cacheStore = ds;
			m_obFinalResult = ds.getAggrCache(m_exprSyntax);
		}
		
		return m_obFinalResult;
	}
	
	/**
	 * Writes the final result, which may be null, and the recorded ordinals under the expression
	 * text, unless the result was read from the cache.
	 */
	protected void setCache()
	{
		DataStore ds = null;
		
		if (!m_cached)
		{
			ds = getTds(m_dc, true);
			
			if (ds != null)
			{
				ds.setAggrCache(m_exprSyntax, m_obFinalResult, m_colArray);
			}
		}
	}
	
	/**
	 * Finds the data store for a cursor's object. A DataCursor object gives its own store, or,
	 * with getScope true, the store of a copy moved to its child. An AgoData gives its table data
	 * store. Anything else, or a failed move to the child, gives null. Working on a copy keeps the
	 * caller's cursor where it was.
	 */
	protected DataStore getTds(DataCursor dc, boolean getScope)
	{
		DataStore ds = null;
		Object ob = dc.getObject();
		
		if (ob instanceof DataCursor)
		{
			if (getScope)
			{
				DataCursor dc2 = ((DataCursor)ob).copyCursor();

				if (dc2.gotoChildNT())
				{
					ds = dc2.getStore();
				}
			}
			else
			{
				ds = ((DataCursor)ob).getStore();
			}
		}
		else if (ob instanceof AgoData)
		{
			ds = ((AgoData)ob).getTableDataStore();
		}
		
		return ds;
	}
	
	/**
	 * COUNT over no rows reports 0 instead of null; other aggregates return null when no value was
	 * folded in.
	 */
	public Object getResult()
	{
		if (m_obFinalResult == null && m_aggType == AgExpr.COUNT) 
		{
			m_obFinalResult = new Long(0);
		}
		
		return m_obFinalResult; 
	}
	/**
	 * Advances m_row to the next row to aggregate and returns whether there is one. Within a band
	 * group it steps through siblings of m_bandRow. When they run out, it restarts from m_bandRow
	 * and lets nextRow find the next group, ending when the climb reaches the scope cursor or a
	 * row without an object. The first row of each new group is stored in m_bandRow.
	 */
	public boolean getRow()
	{
	
		// A cache hit ends the walk before it starts and marks the instance so that evaluation
		// keeps the cached value.
		if (m_obFinalResult != null)
		{
			m_cached = true;
			
			return false;
		}

		do
		{
			if (m_bandRow != null)
			{
				nextRowInBand();
				
				// Another sibling in the same band group was found, so it becomes the current row.
				if (m_row != null)
				{
					break;
				}
				// Restarts from the group's first row so that nextRow can move past the whole
				// group.
				m_row = m_bandRow; 
				
				if (m_row == null) 
				{
					break; // outside scope band - all done
				}
				
				DataCursor dc = m_row.dataCursor().copyCursor();
				
				// The group must still have a parent other than the scope cursor, and that parent
				// must hold an object; otherwise this was the last group in scope.
				if (!dc.gotoParent() || dc.equals(m_dc) || dc.getObject() == null)
				{
					m_row = null; 
					break; // outside scope band - all done
				}
			}

			// On the first call with no band name, a scope cursor with a parent distinct from
			// itself makes the walk start where gotoFirstNT leaves that parent copy; otherwise
			// nextRow moves on from the scope cursor.
			if (m_band == null && m_firstRow)
			{
				DataCursor dc = m_row.dataCursor().copyCursor();
				
				if (!dc.gotoParent() || dc.equals(m_dc))
				{
					nextRow(); 
				}
				else
				{
					dc.gotoFirstNT();
					m_row = new AggrRow(dc);
				}
			}
			else
			{
				nextRow(); 
			}
			// Cleared so that the checks below treat m_row as the start of a new group.
			m_bandRow = null; 
			
			if (m_row == null)
			{
				break; // outside scope band - all done
			}

			// Without a band name, every row found starts a group, and its siblings are then
			// visited through nextRowInBand.
			if (m_band == null || m_band.equals("") )
			{
				if (m_bandRow == null)
				{
					m_bandRow = m_row;
					DataCursor dc = m_bandRow.dataCursor().copyCursor();
					
					// The AggrEvent is created only when the cache store has no ordinals yet for
					// this expression; it receives the store of the group's row and the cache
					// store.
					if (null != m_cacheStore && (null == m_cacheStore.getAggrOrdinals(m_exprSyntax)))
					{
						DataStore ds = getTds(dc, false);
						
						new AggrEvent(ds, m_cacheStore);
					}						
					
					// Only the outcome of the move matters here: a failure on the first row marks
					// the data as empty for count(*).
					if (!dc.gotoLastNT())
					{
						if (m_firstRow) m_emptyTds = true;
					}
				}
				break;
			}
			else
			{
				// got to get the row that has the band name of the current aggregation
				
				DataCursor dc = m_row.dataCursor(); 
				// With a band name, rows whose [Bandname] differs are skipped and the loop
				// advances again.
				Object o = dc.getProperty("[Bandname]");

				if (o != null && m_band != null && m_band.equalsIgnoreCase(o.toString()))
				{
					if (m_bandRow == null)
					{
						m_bandRow = m_row;
						DataCursor dc2 = m_bandRow.dataCursor().copyCursor();
						
						if (null != m_cacheStore && (null == m_cacheStore.getAggrOrdinals(m_exprSyntax)))
						{
							DataStore ds = getTds(dc2, false);
							
							new AggrEvent(ds, m_cacheStore);
						}						
						
						dc2.gotoLastNT();
					}
					break;
				}
			}
		}while (true);

		m_firstRow = false;
		
		return (m_row != null);
	}
	
	/**
	 * Folds one row's values into m_obResult. On the first call the ordinal list is finalized. The
	 * value type is then fixed from the first non-null value and used to cast every later row's
	 * value, so a column must keep one Java class across rows.
	 */
	public void aggregateRow(Object obValue1, Object obValue2, Object obValue3)
	{
		// Freezing the ordinal list here means that getDataObject(int) calls after the first
		// aggregate are no longer recorded.
		if (m_buildColArray)
		{
			if (m_colArray == null)
			{
				m_colArray = new int[1];
				
				if (m_countStar)
				{
					m_colArray[0] = -2;
				}
				else
				{
					m_colArray[0] = -1;
				}
			}
	
			m_buildColArray = false;
		}
		
		// Null values are skipped by every aggregate except COUNT, which decides for itself
		// whether a null counts. For LARGE and SMALL, a null return value therefore skips the row
		// too.
		if (obValue1 == null && m_aggType != AgExpr.COUNT) return;
		
		// Time and Timestamp are not java.sql.Date subclasses, so each date/time class maps to its
		// own code despite the order of the tests.
		if (m_aggType != AgExpr.COUNT && m_aggType != AgExpr.LARGE && m_aggType != AgExpr.SMALL && m_type1 == 0)
		{
			if (obValue1 instanceof String)
			{
				m_type1 = AgExpr.OBJSTRING;
			}
			else if (obValue1 instanceof Byte)
			{
				m_type1 = AgExpr.OBJBYTE;
			}
			else if (obValue1 instanceof Short)
			{
				m_type1 = AgExpr.OBJSHORT;
			}
			else if (obValue1 instanceof Integer)
			{
				m_type1 = AgExpr.OBJINT;
			}
			else if (obValue1 instanceof Long)
			{
				m_type1 = AgExpr.OBJLONG;
			}
			else if (obValue1 instanceof BigDecimal)
			{
				m_type1 = AgExpr.OBJDECIMAL;
			}
			else if (obValue1 instanceof Double)
			{
				m_type1 = AgExpr.OBJDOUBLE;
			}
			else if (obValue1 instanceof Float)
			{
				m_type1 = AgExpr.OBJFLOAT;
			}
			else if (obValue1 instanceof Time)
			{
				m_type1 = AgExpr.OBJTIME;
			}
			else if (obValue1 instanceof Date)
			{
				m_type1 = AgExpr.OBJDATE;
			}
			else if (obValue1 instanceof Timestamp)
			{
				m_type1 = AgExpr.OBJDATETIME;
			}
		}
		// A null ranking value before the type is known skips the row, so m_type2 is only ever set
		// from a non-null value.
		if ((m_aggType == AgExpr.LARGE || m_aggType == AgExpr.SMALL) && m_type2 == 0)
		{
			if (obValue2 == null) return;
			
			if (obValue2 instanceof String)
			{
				m_type2 = AgExpr.OBJSTRING;
			}
			else if (obValue2 instanceof Byte)
			{
				m_type2 = AgExpr.OBJBYTE;
			}
			else if (obValue2 instanceof Short)
			{
				m_type2 = AgExpr.OBJSHORT;
			}
			else if (obValue2 instanceof Integer)
			{
				m_type2 = AgExpr.OBJINT;
			}
			else if (obValue2 instanceof Long)
			{
				m_type2 = AgExpr.OBJLONG;
			}
			else if (obValue2 instanceof BigDecimal)
			{
				m_type2 = AgExpr.OBJDECIMAL;
			}
			else if (obValue2 instanceof Double)
			{
				m_type2 = AgExpr.OBJDOUBLE;
			}
			else if (obValue2 instanceof Float)
			{
				m_type2 = AgExpr.OBJFLOAT;
			}
			else if (obValue2 instanceof Time)
			{
				m_type2 = AgExpr.OBJTIME;
			}
			else if (obValue2 instanceof Date)
			{
				m_type2 = AgExpr.OBJDATE;
			}
			else if (obValue2 instanceof Timestamp)
			{
				m_type2 = AgExpr.OBJDATETIME;
			}
		}
		
		switch(m_aggType)
		{
		// Double and Float sum as Double, BigDecimal as BigDecimal, and other types as Long; for
		// example, Integer 3 then 4 give Long 3, then Long 7.
		case AgExpr.SUM:
			if (m_type1 == AgExpr.OBJDOUBLE || m_type1 == AgExpr.OBJFLOAT)
			{
				aggDoubleSum(obValue1);
			}
			else if (m_type1 == AgExpr.OBJDECIMAL)
			{
				aggDecimalSum(obValue1);
			}
			else
			{
				aggLongSum(obValue1);
			}
			break;

		// AVG keeps a count and a sum and divides only in evaluateResult.
		case AgExpr.AVG:
			aggDoubleAvg(obValue1);
			break;

		case AgExpr.COUNT:
			aggLongCount(obValue1);
			break;

		// MAX and MIN keep a result of a widened type: Double for Double or Float, Integer for
		// Integer, Short or Byte, and the value's own class otherwise. A type code of 0 leaves the
		// result unchanged.
		case AgExpr.MAX:
			if (m_type1 == AgExpr.OBJDOUBLE || m_type1 == AgExpr.OBJFLOAT)
			{
				aggDoubleMax(obValue1);
			}
			else if (m_type1 == AgExpr.OBJDECIMAL)
			{
				aggDecimalMax(obValue1);
			}
			else if (m_type1 == AgExpr.OBJLONG)
			{
				aggLongMax(obValue1);
			}
			else if (m_type1 == AgExpr.OBJINT || m_type1 == AgExpr.OBJSHORT || m_type1 == AgExpr.OBJBYTE)
			{
				aggIntMax(obValue1);
			}
			else if (m_type1 == AgExpr.OBJSTRING)
			{
				aggStringMax(obValue1);
			}
			else if (m_type1 == AgExpr.OBJTIME)
			{
				aggTimeMax(obValue1);
			}
			else if (m_type1 == AgExpr.OBJDATE)
			{
				aggDateMax(obValue1);
			}
			else if (m_type1 == AgExpr.OBJDATETIME){
				aggDateTimeMax(obValue1);
			}
			break;

		case AgExpr.MIN:
			if (m_type1 == AgExpr.OBJDOUBLE || m_type1 == AgExpr.OBJFLOAT)
			{
				aggDoubleMin(obValue1);
			}
			else if (m_type1 == AgExpr.OBJDECIMAL)
			{
				aggDecimalMin(obValue1);
			}
			else if (m_type1 == AgExpr.OBJLONG)
			{
				aggLongMin(obValue1);
			}
			else if (m_type1 == AgExpr.OBJINT || m_type1 == AgExpr.OBJSHORT || m_type1 == AgExpr.OBJBYTE)
			{
				aggIntMin(obValue1);
			}
			else if (m_type1 == AgExpr.OBJSTRING)
			{
				aggStringMin(obValue1);
			}
			else if (m_type1 == AgExpr.OBJTIME)
			{
				aggTimeMin(obValue1);
			}
			else if (m_type1 == AgExpr.OBJDATE)
			{
				aggDateMin(obValue1);
			}
			else if (m_type1 == AgExpr.OBJDATETIME){
				aggDateTimeMin(obValue1);
			}
			break;

		// LARGE and SMALL share one ranked array; the direction is chosen inside aggLargeSmall.
		case AgExpr.SMALL:
		case AgExpr.LARGE:
			aggLargeSmall(obValue1, obValue2, obValue3);
			break;
		}
	}
	
	/**
	 * Turns the running value into m_obFinalResult. It is skipped after a cache hit so that the
	 * cached result is kept.
	 */
	public void evaluateResult()
	{
		if (m_cached) return;
		
		if (m_aggType == AgExpr.LARGE || m_aggType == AgExpr.SMALL)
		{
			evaluateLargeSmall();
		}
		else if (m_aggType == AgExpr.AVG)
		{
			evaluateAvg();
		}
		else
		{
			m_obFinalResult = m_obResult;
		}
	}
	/**
	 * Uses the current row, so the result is only meaningful while row() last returned true.
	 */
	public DataCursor getDataCursor()
	{
		return m_row.dataCursor();
	}
	
	/**
	 * Keeps only the part after the last dot of a qualified name, so 'orders.amount' is read as
	 * 'amount' from the given cursor.
	 */
	public Object getDataObject(String colName, DataCursor dc)
	{
		Object ob = null;
		int dot = colName.lastIndexOf('.');
		
		if (dot != -1)
		{
			colName = colName.substring(dot+1);
		}
		ob = dc.getProperty(colName);
	
		return ob;
	}

	/**
	 * While recording is on, each call appends its ordinal, duplicates included; reads of 3 then 5
	 * leave {3, 5}.
	 */
	public Object getDataObject(int ordinal, DataCursor dc)
	{
		if (m_buildColArray)
		{
			if (m_colArray == null)
			{
				m_colArray = new int[1];
				m_colArray[0] = ordinal; 
			}
			else
			{
				int newArray[] = new int[m_colArray.length + 1];
				
				System.arraycopy(m_colArray, 0, newArray, 0, m_colArray.length);
				newArray[m_colArray.length] = ordinal;
				m_colArray =  newArray;
			}
		}
		
		return dc.getProperty(ordinal);
	}

	/**
	 * Adds the value, widened to double, to the running Double.
	 */
	private void aggDoubleSum(Object obValue)
	{
		double dResult = 0;
		if (m_type1 == AgExpr.OBJDOUBLE)
		{
			dResult = ((Double)obValue).doubleValue();
		}
		else if (m_type1 == AgExpr.OBJFLOAT)
		{
			dResult = ((Float)obValue).floatValue();
		}
		else if (m_type1 == AgExpr.OBJLONG)
		{
			dResult = ((Double)obValue).longValue();
		}
		else if (m_type1 == AgExpr.OBJINT)
		{
			dResult = ((Integer)obValue).intValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			dResult = ((Short)obValue).shortValue();
		}
		else if (m_type1 == AgExpr.OBJBYTE)
		{
			dResult = ((Byte)obValue).byteValue();
		}

		if (m_obResult != null) dResult += ((Double)m_obResult).doubleValue();
		m_obResult = new Double(dResult);
	}

	/**
	 * BigDecimal.add keeps the larger scale of its operands, so a running 1.5 plus 2.25 gives
	 * 3.75.
	 */
	private void aggDecimalSum(Object obValue)
	{
		BigDecimal decResult;

		if (m_type1 == AgExpr.OBJLONG)
		{
			decResult = new BigDecimal((double)((Long)obValue).longValue());
		}
		else if (m_type1 == AgExpr.OBJINT)
		{
			decResult = new BigDecimal((double)((Integer)obValue).intValue());
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			decResult = new BigDecimal((double)((Short)obValue).shortValue());
		}
		else if (m_type1 == AgExpr.OBJBYTE)
		{
			decResult = new BigDecimal((double)((Byte)obValue).byteValue());
		}
		else
		{
			decResult = (BigDecimal)obValue;
		}

		if (m_obResult != null)
		{
			decResult = decResult.add((BigDecimal)m_obResult);
		}
		m_obResult = decResult;
	}

	/**
	 * Integral values widen to long before they are added to the running Long.
	 */
	private void aggLongSum(Object obValue)
	{
		long lResult = 0;
		if (m_type1 == AgExpr.OBJLONG)
		{
			lResult = ((Long)obValue).longValue();
		}
		else if (m_type1 == AgExpr.OBJINT)
		{
			lResult = ((Integer)obValue).intValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			lResult = ((Short)obValue).shortValue();
		}
		else if (m_type1 == AgExpr.OBJBYTE)
		{
			lResult = ((Byte)obValue).byteValue();
		}

		if (m_obResult != null) lResult += ((Long)m_obResult).longValue();
		m_obResult = new Long(lResult);
	}

	/**
	 * Slot 0 holds the count as a Long and slot 1 the sum as a Double; values 2, 4 and 9 leave
	 * count 3 and sum 15.0.
	 */
	private void aggDoubleAvg(Object obValue)
	{
		AggrAccum aggrAccum = (AggrAccum)m_obResult;
		long count = 1;
		double dResult;

		if (m_type1 == AgExpr.OBJDOUBLE)
		{
			dResult = ((Double)obValue).doubleValue();
		}
		else if (m_type1 == AgExpr.OBJFLOAT)
		{
			dResult = ((Float)obValue).floatValue();
		}
		else if (m_type1 == AgExpr.OBJDECIMAL)
		{
			dResult = ((BigDecimal)obValue).doubleValue();
		}
		else if (m_type1 == AgExpr.OBJLONG)
		{
			dResult = ((Long)obValue).longValue();
		}
		else if (m_type1 == AgExpr.OBJINT)
		{
			dResult = ((Integer)obValue).intValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			dResult = ((Short)obValue).shortValue();
		}
		else
		{
			dResult = ((Byte)obValue).byteValue();
		}

		if (aggrAccum == null)
		{
			aggrAccum = new AggrAccum(2);
		}
		else
		{
			count += ((Long)aggrAccum.getObject(0)).longValue();
			dResult += ((Double)aggrAccum.getObject(1)).doubleValue();
		}


		aggrAccum.setObject(0, new Long(count));
		aggrAccum.setObject(1, new Double(dResult));
		m_obResult = aggrAccum;
	}

	/**
	 * Each call stores a Long, so the result is non-null after one row even if nothing was
	 * counted. Count(*) adds 1 per row unless the data was marked empty; otherwise only non-null
	 * values add 1.
	 */
	private void aggLongCount(Object obValue)
	{
		long lResult;
		
		if (m_countStar && !m_emptyTds)
		{
			lResult = 1;
		}
		else if (!m_countStar && obValue != null)
		{
			lResult = 1;
		}
		else
		{
			lResult = 0;
		}
		
		if (m_obResult != null) lResult += ((Long)m_obResult).longValue();
		m_obResult = new Long(lResult);
	}
	

	/**
	 * A new value replaces the running maximum unless it is smaller.
	 */
	private void aggDoubleMax(Object obValue)
	{
		double dResult;
		
		if (m_type1 == AgExpr.OBJDOUBLE)
		{
			dResult = ((Double)obValue).doubleValue();
		}
		else if (m_type1 == AgExpr.OBJFLOAT)
		{
			dResult = ((Float)obValue).floatValue();
		}
		else if (m_type1 == AgExpr.OBJLONG)
		{
			dResult = ((Double)obValue).longValue();
		}
		else if (m_type1 == AgExpr.OBJINT)
		{
			dResult = ((Integer)obValue).intValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			dResult = ((Short)obValue).shortValue();
		}
		else
		{
			dResult = ((Byte)obValue).byteValue();
		}
		
		if (m_obResult != null && dResult < ((Double)m_obResult).doubleValue())
		{
			dResult = ((Double)m_obResult).doubleValue();
		}
		m_obResult = new Double(dResult);
	}

	/**
	 * Integral values widen to long; the running maximum is kept as a Long.
	 */
	private void aggLongMax(Object obValue)
	{
		long lResult;
		
		if (m_type1 == AgExpr.OBJLONG)
		{
			lResult = ((Long)obValue).longValue();
		}
		else if (m_type1 == AgExpr.OBJINT)
		{
			lResult = ((Integer)obValue).intValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			lResult = ((Short)obValue).shortValue();
		}
		else 
		{
			lResult = ((Byte)obValue).byteValue();
		}
		
		if (m_obResult != null && lResult < ((Long)m_obResult).longValue())
		{
			lResult = ((Long)m_obResult).longValue();
		}
		
		m_obResult = new Long(lResult);
	}

	/**
	 * Short and Byte values widen to int, so the running maximum is an Integer.
	 */
	private void aggIntMax(Object obValue)
	{
		int iResult;
		
		if (m_type1 == AgExpr.OBJINT)
		{
			iResult = ((Integer)obValue).intValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			iResult = ((Short)obValue).shortValue();
		}
		else 
		{
			iResult = ((Byte)obValue).byteValue();
		}
		
		if (m_obResult != null && iResult < ((Integer)m_obResult).intValue())
		{
			iResult = ((Integer)m_obResult).intValue();
		}
		
		m_obResult = new Integer(iResult);
	}

	/**
	 * A negative AgCompare result is taken to mean the new string sorts before the running
	 * maximum, which is then kept.
	 */
	private void aggStringMax(Object obValue)
	{
		String sResult = (String)obValue;
		
		if (m_obResult != null) 
		{
			int cmp = AgCompare.evaluate(sResult, (String)m_obResult);
			
			if (cmp < 0) sResult = ((String)m_obResult);
		}
		m_obResult = sResult;
	}
	
	/**
	 * compareTo ignores scale, so 2.0 and 2.00 tie and the newer value is kept.
	 */
	private void aggDecimalMax(Object obValue)
	{
		BigDecimal decResult = (BigDecimal)obValue;
		
		if (m_obResult != null) 
		{
			int cmp = decResult.compareTo(((BigDecimal)m_obResult));
			
			if (cmp < 0) decResult = ((BigDecimal)m_obResult);
		}
		m_obResult = decResult;
	}
	
	/**
	 * Time, Date and Timestamp maxima keep the later instant by testing before().
	 */
	private void aggTimeMax(Object obValue)
	{
		Time tResult = (Time)obValue;
		
		if (m_obResult != null) 
		{
			if (tResult.before((Time)m_obResult))
				tResult = ((Time)m_obResult);
		}
		m_obResult = tResult;
	}

	private void aggDateMax(Object obValue)
	{
		Date dResult = (Date)obValue;
		
		if (m_obResult != null) 
		{
			if (dResult.before((Date)m_obResult))
				dResult = ((Date)m_obResult);
		}
		m_obResult = dResult;
	}

	private void aggDateTimeMax(Object obValue)
	{
		Timestamp tsResult = (Timestamp)obValue;
		
		if (m_obResult != null) 
		{
			if (tsResult.before((Timestamp)m_obResult))
				tsResult = ((Timestamp)m_obResult);
		}
		m_obResult = tsResult;
	}


	/**
	 * Mirror of aggDoubleMax: a new value replaces the running minimum unless it is larger.
	 */
	private void aggDoubleMin(Object obValue)
	{
		double dResult;
		if (m_type1 == AgExpr.OBJDOUBLE)
		{
			dResult = ((Double)obValue).doubleValue();
		}
		else if (m_type1 == AgExpr.OBJFLOAT)
		{
			dResult = ((Float)obValue).floatValue();
		}
		else if (m_type1 == AgExpr.OBJLONG)
		{
			dResult = ((Double)obValue).longValue();
		}
		else if (m_type1 == AgExpr.OBJINT)
		{
			dResult = ((Integer)obValue).intValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			dResult = ((Short)obValue).shortValue();
		}
		else
		{
			dResult = ((Byte)obValue).byteValue();
		}

		if (m_obResult != null && dResult > ((Double)m_obResult).doubleValue())
		{
			dResult = ((Double)m_obResult).doubleValue();
		}
		m_obResult = new Double(dResult);
	}

	/**
	 * Integral values widen to long; the running minimum is kept as a Long.
	 */
	private void aggLongMin(Object obValue)
	{
		long lResult;
		
		if (m_type1 == AgExpr.OBJLONG)
		{
			lResult = ((Long)obValue).longValue();
		}
		else if (m_type1 == AgExpr.OBJINT)
		{
			lResult = ((Integer)obValue).intValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			lResult = ((Short)obValue).shortValue();
		}
		else 
		{
			lResult = ((Byte)obValue).byteValue();
		}
		
		if (m_obResult != null && lResult > ((Long)m_obResult).longValue())
		{
			lResult = ((Long)m_obResult).longValue();
		}
		
		m_obResult = new Long(lResult);
	}

	/**
	 * Short and Byte values widen to int; the running minimum is an Integer.
	 */
	private void aggIntMin(Object obValue)
	{
		int iResult;
		
		if (m_type1 == AgExpr.OBJINT)
		{
			iResult = ((Integer)obValue).intValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			iResult = ((Short)obValue).shortValue();
		}
		else if (m_type1 == AgExpr.OBJINT)
		{
			iResult = ((Byte)obValue).byteValue();
		}
		else if (m_type1 == AgExpr.OBJSHORT)
		{
			iResult = ((Short)obValue).shortValue();
		}
		else 
		{
			iResult = ((Byte)obValue).byteValue();
		}
		
		if (m_obResult != null && iResult > ((Integer)m_obResult).intValue())
		{
			iResult = ((Integer)m_obResult).intValue();
		}
		
		m_obResult = new Integer(iResult);
	}

	/**
	 * A positive AgCompare result keeps the running minimum.
	 */
	private void aggStringMin(Object obValue)
	{
		String sResult = (String)obValue;
		
		if (m_obResult != null) 
		{
			int cmp = AgCompare.evaluate(sResult, (String)m_obResult);
			
			if (cmp > 0) sResult = ((String)m_obResult);
		}
		m_obResult = sResult;
	}
	
	/**
	 * As in aggDecimalMax, equal values of different scale tie and the newer one is kept.
	 */
	private void aggDecimalMin(Object obValue)
	{
		BigDecimal decResult = (BigDecimal)obValue;
		
		if (m_obResult != null) 
		{
			int cmp = decResult.compareTo(((BigDecimal)m_obResult));
			
			if (cmp > 0) decResult = ((BigDecimal)m_obResult);
		}
		m_obResult = decResult;
	}
	
	/**
	 * Keeps the earlier instant by testing after().
	 */
	private void aggTimeMin(Object obValue)
	{
		Time tResult = (Time)obValue;
		
		if (m_obResult != null) 
		{
			if (tResult.after((Time)m_obResult))
				tResult = ((Time)m_obResult);
		}
		m_obResult = tResult;
	}

	private void aggDateMin(Object obValue)
	{
		Date dResult = (Date)obValue;
		
		if (m_obResult != null) 
		{
			if (dResult.after((Date)m_obResult))
				dResult = ((Date)m_obResult);
		}
		m_obResult = dResult;
	}

	private void aggDateTimeMin(Object obValue)
	{
		Timestamp tsResult = (Timestamp)obValue;
		
		if (m_obResult != null) 
		{
			if (tsResult.after((Timestamp)m_obResult))
				tsResult = ((Timestamp)m_obResult);
		}
		m_obResult = tsResult;
	}

	/**
	 * Moves m_row to the next row in depth-first order. It descends into a data-band child only in
	 * count(*) or named-band mode and only when no group is open. Otherwise it tries the next
	 * sibling and, failing that in those same modes, climbs parents and takes the first ancestor's
	 * next data-band sibling. Reaching a cursor equal to m_dc, or finding nothing, sets m_row to
	 * null.
	 */
	private void nextRow()
	{
		DataCursor dc = m_row.dataCursor().copyCursor();
		
		if ((m_band == null  && !m_countStar) || m_bandRow != null || !dc.gotoChildNT() || !isDataBand(dc))
		{
			// A cursor equal to the scope has no sibling inside the scope, so the walk ends here.
			if (dc.equals(m_dc))
			{
				m_row = null;
				return;
			}
			
			if (m_bandRow != null || !dc.gotoNextNT() || !isDataBand(dc))
			{
				if (m_band != null || m_countStar)
				{
					// Each parent is checked against the scope cursor before its siblings are
					// tried, so the climb never leaves the scope.
					while (dc.gotoParent())
					{
						if (!dc.equals(m_dc))
						{
							if (dc.gotoNextNT() && isDataBand(dc))
							{
								m_row = new AggrRow(dc);
								return;
							}
						}
						else
							break;
					}
				}

				m_row = null;
				return;
			}
		}
		m_row = new AggrRow(dc);
	}
	
	/**
	 * Steps to the next sibling of m_row and keeps it when it is a data band accepted by the band
	 * filter; otherwise it sets m_row to null. In count(*) mode without a band name, a sibling
	 * that is not a data band instead closes the group and hands over to nextRow from the current
	 * row.
	 */
	private void nextRowInBand()
	{
		DataCursor dc = m_row.dataCursor().copyCursor();
		
		if (dc.gotoNextNT())
		{
			if (!isDataBand(dc) && m_countStar && m_band == null)
			{
				m_bandRow = null; 
				nextRow();
				return;
			}
			
			if (isDataBand(dc))
			{
				Object o = dc.getProperty("[Bandname]");
				
				// In count(*) mode or without a band name any data band is accepted; otherwise
				// [Bandname] must match case-insensitively.
				if (m_countStar || m_band == null || (o != null && m_band != null && m_band.equalsIgnoreCase(o.toString())))
				{
					m_row = new AggrRow(dc);
					return;
				}
			}
		}
		
		m_row = null;
	}

	/**
	 * Cursors whose object yields no store count as data bands; otherwise the store decides, and
	 * the cast requires that store to be a TableDataStore.
	 */
	private boolean isDataBand(DataCursor dc)
	{
		TableDataStore tds = (TableDataStore)getTds(dc, false);
		
		if (null == tds) return true;
		
		return tds.isDataBand(dc);
	}

	/**
	 * Keeps the N best entries seen so far in an array sorted ascending by ranking value. Each
	 * entry is an AggrAccum holding the returned value in slot 0 and the ranking value in slot 1.
	 * LARGE fills from the end and drops the smallest entry at index 0; SMALL fills from the start
	 * and drops the largest at the end. For LARGE with N 3 and keys 5, 8, 2, 10, the array goes
	 * [_,_,5], [_,5,8], [2,5,8], [5,8,10].
	 */
	private void aggLargeSmall(Object obValue1, Object obValue2, Object obValue3)
	{ 
		Object obResult = null;
		AggrAccum [] sortArray = (AggrAccum [])m_obResult;
		boolean bLarge = false;

		if (sortArray == null)
		{
			// obValue3 sets N, the number of ranked entries kept. A null or non-positive N leaves
			// no array, and the result stays null.
			Integer bottom = (Integer)obValue3;

			if (bottom != null && bottom.intValue() > 0)
			{
				sortArray = new AggrAccum [bottom.intValue()];
			}
			else
			{
				m_obResult = null;
				return;
			}
		}
			
		if (m_aggType == AgExpr.LARGE)
		{
			bLarge = true;
		}

		// Float, Short and Byte ranking values are widened to Double or Integer before being
		// stored, so each type group compares values of one class.
		switch (m_type2)
		{
		case AgExpr.OBJDOUBLE:
		case AgExpr.OBJFLOAT:
			Double dResult;

			if (m_type2 == AgExpr.OBJDOUBLE)
			{
				dResult = (Double)obValue2;
			}
			else
			{
				dResult = (obValue2 == null) ? null : new Double(((Float)obValue2).floatValue());
			}

			if (dResult != null)
			{
				if (bLarge)
				{
					// Scanning downward, the first empty slot or the first smaller key decides the
					// position. In a full array, a key not larger than the smallest stored key is
					// dropped.
					for (int i = sortArray.length-1; i >= 0 ; i--)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, dResult);
							break;
						}
						else if (((Double)sortArray[i].getObject(1)).doubleValue() < dResult.doubleValue())
						{
							placeInArray(sortArray, i, dResult, bLarge, obValue1);
							break;
						}
					}
				}
				else
				{
					// SMALL scans upward. In a full array, a key not smaller than the largest
					// stored key is dropped.
					for (int i = 0; i < sortArray.length; i++)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, dResult);
							break;
						}
						else if (((Double)sortArray[i].getObject(1)).doubleValue() > dResult.doubleValue())
						{
							placeInArray(sortArray, i, dResult, bLarge, obValue1);
							break;
						}
					}
				}
			}
			break;

		case AgExpr.OBJDECIMAL:
			BigDecimal decResult = (BigDecimal)obValue2;

			if (decResult != null)
			{
				if (bLarge)
				{
					for (int i = sortArray.length-1; i >= 0 ; i--)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, decResult);
							break;
						}
						else
						{
							// BigDecimal.compareTo ignores scale, so 1.0 and 1.00 rank as equal
							// and the later one is not inserted ahead of the stored one.
							int cmp = ((BigDecimal)sortArray[i].getObject(1)).compareTo(decResult);

							if (cmp < 0)
							{
								placeInArray(sortArray, i, decResult, bLarge, obValue1);
								break;
							}
						}
					}
				}
				else
				{
					for (int i = 0; i < sortArray.length; i++)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, decResult);
							break;
						}
						else
						{
							int cmp = ((BigDecimal)sortArray[i].getObject(1)).compareTo(decResult);

							if (cmp > 0)
							{
								placeInArray(sortArray, i, decResult, bLarge, obValue1);
								break;
							}
						}
					}
				}
			}
			break;

		case AgExpr.OBJLONG:
			Long lResult = (Long)obValue2;

			if (lResult != null)
			{
				if (bLarge)
				{
					for (int i = sortArray.length-1; i >= 0 ; i--)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, lResult);
							break;
						}
						else if (((Long)sortArray[i].getObject(1)).longValue() < lResult.longValue())
						{
							placeInArray(sortArray, i, lResult, bLarge, obValue1);
							break;
						}
					}
				}
				else
				{
					for (int i = 0; i < sortArray.length; i++)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, lResult);
							break;
						}
						else if (((Long)sortArray[i].getObject(1)).longValue() > lResult.longValue())
						{
							placeInArray(sortArray, i, lResult, bLarge, obValue1);
							break;
						}
					}
				}
			}
			break;

		case AgExpr.OBJINT:
		case AgExpr.OBJSHORT:
		case AgExpr.OBJBYTE:
			Integer iResult;

			if (m_type2 == AgExpr.OBJINT)
			{
				iResult = (Integer)obValue2;
			}
			else if (m_type2 == AgExpr.OBJSHORT)
			{
				iResult = (obValue2 == null) ? null : new Integer(((Short)obValue2).shortValue());
			}
			else
				{
				iResult = (obValue2 == null) ? null : new Integer(((Byte)obValue2).byteValue());
			}

			if (iResult != null)
			{
				if (bLarge)
				{
					for (int i = sortArray.length-1; i >= 0 ; i--)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, iResult);
							break;
						}
						else if (((Integer)sortArray[i].getObject(1)).intValue() < iResult.intValue())
						{
							placeInArray(sortArray, i, iResult, bLarge, obValue1);
							break;
						}
					}
				}
				else
				{
					for (int i = 0; i < sortArray.length; i++)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, iResult);
							break;
						}
						else if (((Integer)sortArray[i].getObject(1)).intValue() > iResult.intValue())
						{
							placeInArray(sortArray, i, iResult, bLarge, obValue1);
							break;
						}
					}
				}
			}
			break;

		// These types rank through compareRank instead of a numeric comparison.
		case AgExpr.OBJSTRING:
		case AgExpr.OBJTIME:
		case AgExpr.OBJDATE:
		case AgExpr.OBJDATETIME:
			if (obValue2 != null)
			{
				if (bLarge)
				{
					for (int i = sortArray.length-1; i >= 0 ; i--)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, obValue2);
							break;
						}
						else if (compareRank(sortArray[i].getObject(1), obValue2) < 0)
						{
							placeInArray(sortArray, i, obValue2, bLarge, obValue1);
							break;
						}
					}
				}
				else
				{
					for (int i = 0; i < sortArray.length; i++)
					{
						if (sortArray[i] == null)
						{
							sortArray[i] = new AggrAccum(2);
							sortArray[i].setObject(0, obValue1);
							sortArray[i].setObject(1, obValue2);
							break;
						}
						else if (compareRank(sortArray[i].getObject(1), obValue2) > 0)
						{
							placeInArray(sortArray, i, obValue2, bLarge, obValue1);
							break;
						}
					}
				}
			}
			break;
		default:
			break;
		}
		// Storing the array even when no entry was added keeps the size N fixed from the first
		// row.
		m_obResult = sortArray;
	}

	private int compareRank(Object a, Object b)
	{
		// Strings compare as the string max and min do; times, dates and timestamps by instant.
		if (m_type2 == AgExpr.OBJSTRING)
			return AgCompare.evaluate((String)a, (String)b);
		return ((java.util.Date)a).compareTo((java.util.Date)b);
	}

	/**
	 * The Nth largest is at index 0 and the Nth smallest at the last index. If fewer than N values
	 * arrived, that slot is null and the result stays unset. With [5,8,10] from LARGE, the result
	 * is the returned value paired with 5.
	 */
	private void evaluateLargeSmall()
	{ 
		int bottom;
		AggrAccum [] sortArray = (AggrAccum [])m_obResult;

		if (sortArray == null)
		{
			return;
		}
		
		if (m_aggType == AgExpr.LARGE)
		{
			bottom = 0;
		}
		else
		{
			bottom = sortArray.length - 1;
		}
			
		if (sortArray[bottom] == null)
		{
			return;
		}

		m_obFinalResult = sortArray[bottom].getObject(0);
	}

	/**
	 * Divides the sum by the count, so a sum of 15.0 over a count of 3 gives 5.0. An absent
	 * accumulator leaves the result null.
	 */
	private void evaluateAvg()
	{ 
		Object obResult = null;
		AggrAccum aggrAccum = (AggrAccum)m_obResult;

		if (aggrAccum == null)
			{
			return;
		}

		long count = ((Long)aggrAccum.getObject(0)).longValue();
		double dResult = ((Double)aggrAccum.getObject(1)).doubleValue();
		
		// These cases leave the result unset instead of dividing; a count of 0 would otherwise
		// yield NaN or infinity.
		if (count == Long.MAX_VALUE || dResult == Double.MAX_VALUE 
				|| count == 0)
		{
			return;
		}

		dResult = dResult/count;

		m_obFinalResult = new Double(dResult);
	}
	
	/**
	 * Inserts an entry at index i, first shifting neighbours to open that slot. If leading slots
	 * are empty (a LARGE array still filling), or for a full LARGE array with i above 0, entries
	 * 1..i move down one and index 0's content is discarded, which is null while empty slots
	 * remain. For SMALL, entries from i move up one and the last is discarded. At i 0 in a full
	 * LARGE array, the entry there is simply replaced. For SMALL with [5,8,_] and key 2 at i 0,
	 * the result is [2,5,8].
	 */
	private void placeInArray(AggrAccum [] sortArray, int i, Object oResult, boolean bLarge, Object obValue1)
	{
		int emptySlots = 0;
		
		for (; emptySlots < sortArray.length; emptySlots++)
		{
			if (sortArray[emptySlots] != null) break;
		}
		
		// first get rid of nulls, then test boolean
		
		if (emptySlots < sortArray.length && emptySlots > 0)
		{
			System.arraycopy(sortArray, 1, sortArray, 0, i);
		}
		else if (bLarge && i > 0)
		{
			System.arraycopy(sortArray, 1, sortArray, 0, i);
		}
		else if (!bLarge && i < (sortArray.length - 1))
		{
			System.arraycopy(sortArray, i, sortArray, i + 1, (sortArray.length - i - 1));
		}
		
		sortArray[i] = new AggrAccum(2);
		sortArray[i].setObject(0, obValue1);
		sortArray[i].setObject(1, oResult);
	}

}
