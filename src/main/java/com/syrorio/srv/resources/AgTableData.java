package com.syrorio.srv.resources;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * One table of a server database as the table data exchange (AgDataResource) uses it: its rows
 * read with a filter and an order, and single rows inserted, updated and deleted. Columns and
 * primary key (one column, the rows' key) come from the JDBC metadata. The names a client gives
 * must be columns (in any case); its values are always statement parameters.
 * <p>
 * A filter is a data control's query: comparisons of columns and literals with = (or ==), &lt;&gt;
 * (or !=), &lt;, &gt;, &lt;=, &gt;=, [not] like, is [not] null, joined by and, or, not and
 * parentheses; literals are 'text', "text", numbers, true, false and null; a column name may be
 * written in brackets. An order lists columns separated by commas, each optionally followed by
 * asc or desc.
 */
class AgTableData {
	private Connection m_conn;
	private String m_quote;
	private String m_table;                       // quoted, as the database names it
	private Vector m_columns = new Vector();      // the database's names
	private Vector m_sqlTypes = new Vector();     // Integer java.sql.Types
	private StringBuffer m_types = new StringBuffer();
	private int m_key = -1;

	/**
	 * Resolves the table name, columns and types, and the key column; throws if the table is not
	 * found or has no primary key.
	 */
	AgTableData(Connection conn, String table) throws SQLException, AgoMissingDataException {
		m_conn = conn;
		DatabaseMetaData md = conn.getMetaData();
		// JDBC reports a space when quoting is not supported; trimming it leaves names unquoted.
		m_quote = md.getIdentifierQuoteString().trim();
		// Unquoted names are stored in different cases by different databases, so the name is
		// tried as given, lower and upper case; the first spelling with columns wins.
		String[] tries = { table, table.toLowerCase(), table.toUpperCase() };
		String schema = null, name = null;
		for (int i = 0; i < tries.length && name == null; i++) {
			ResultSet rs = md.getColumns(null, null, tries[i], null);
			try {
				while (rs.next()) {
					// Once a schema is chosen, same-named tables of other schemas are skipped;
					// String.valueOf lets a null schema compare.
					if (!tries[i].equals(rs.getString("TABLE_NAME")) || (name != null
							&& !String.valueOf(schema).equals(String.valueOf(rs.getString("TABLE_SCHEM")))))
						continue;
					name = tries[i];
					schema = rs.getString("TABLE_SCHEM");
					m_columns.addElement(rs.getString("COLUMN_NAME"));
					m_sqlTypes.addElement(Integer.valueOf(rs.getInt("DATA_TYPE")));
					m_types.append(typeLetter(rs.getInt("DATA_TYPE")));
				}
			} finally {
				rs.close();
			}
		}
		if (name == null)
			throw new AgoMissingDataException("No table " + table);
		m_table = (schema == null ? "" : quote(schema) + ".") + quote(name);
		ResultSet rs = md.getPrimaryKeys(null, schema, name);
		try {
			while (rs.next()) {
				// Only the column with KEY_SEQ 1 becomes the key; other columns of a composite key
				// are ignored.
				if (rs.getInt("KEY_SEQ") == 1)
					m_key = m_columns.indexOf(rs.getString("COLUMN_NAME"));
			}
		} finally {
			rs.close();
		}
		// Updates and deletes address rows by the key, so a table without one is refused.
		if (m_key < 0)
			throw new SQLException("The table " + table + " has no primary key");
	}

	/** The data type letter (AgConvert) of a JDBC type; ' ' keeps values as they are. */
	static char typeLetter(int type) {
		switch (type) {
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR:
		case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB:
			return 'S';
		case Types.BIT: case Types.BOOLEAN:
			return 'b';
		case Types.TINYINT:
			return 'B';
		case Types.SMALLINT:
			return 's';
		case Types.INTEGER:
			return 'i';
		case Types.BIGINT:
			return 'l';
		case Types.REAL:
			return 'f';
		case Types.FLOAT: case Types.DOUBLE:
			return 'd';
		case Types.NUMERIC: case Types.DECIMAL:
			return 'N';
		case Types.DATE:
			return 'D';
		case Types.TIME:
			return 't';
		case Types.TIMESTAMP:
			return 'T';
		}
		return ' ';
	}

	private String quote(String name) {
		// Quote characters inside a name are doubled: with " the name a"b becomes "a""b".
		return m_quote + name.replace(m_quote, m_quote + m_quote) + m_quote;
	}

	/** The index of the column of that name (any case). */
	private int column(String name) throws AgoInvalidDataException {
		// Accepts the bracketed form a filter uses, e.g. [Name].
		if (name.startsWith("[") && name.endsWith("]"))
			name = name.substring(1, name.length() - 1);
		for (int i = 0; i < m_columns.size(); i++) {
			// The first case-insensitive match wins.
			if (((String) m_columns.elementAt(i)).equalsIgnoreCase(name))
				return i;
		}
		throw new AgoInvalidDataException("No column " + name + " in " + m_table);
	}

	/** A value converted to the column's type. */
	private Object convert(Object value, int column) throws AgoInvalidDataException {
		try {
			return AgConvert.toType(value, m_types.charAt(column));
		} catch (IllegalArgumentException e) {
			throw new AgoInvalidDataException(e.getMessage() + " (" + m_columns.elementAt(column) + ")");
		}
	}

	/** A database value as a metadata value: types the text format lacks become their text. */
	private static Object metaValue(Object v) {
		// Short and Byte are widened to Integer; null, Integer, Long, Boolean, String and byte[]
		// pass unchanged; anything else, e.g. BigDecimal or dates, is sent as text.
		if (v instanceof Short || v instanceof Byte)
			return Integer.valueOf(((Number) v).intValue());
		if (v == null || v instanceof Integer || v instanceof Long || v instanceof Boolean
				|| v instanceof String || v instanceof byte[])
			return v;
		return AgConvert.toString(v);
	}

	private void bind(PreparedStatement st, Vector params, Vector sqlTypes) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			// A null needs its SQL type for setNull; filter parameters carry the column's type or
			// VARCHAR.
			if (params.elementAt(i) == null)
				st.setNull(i + 1, ((Integer) sqlTypes.elementAt(i)).intValue());
			else
				st.setObject(i + 1, params.elementAt(i));
		}
	}

	/**
	 * The rows as the exchange sends them: a "Columns" node (Name, Type) for the columns asked
	 * for (comma separated; null: all) under the names given, then a "Row" node per row with its
	 * values and "[Key]".
	 */
	AgMetaData getRows(String filter, String orderBy, String columns)
			throws SQLException, AgoInvalidDataException {
		Vector names = new Vector(), cols = new Vector();
		// Null asks for all columns under the database's names; blank entries are skipped and a
		// repeated name is selected again.
		String[] wanted = (columns == null) ? (String[]) m_columns.toArray(new String[0]) : columns.split(",");
		for (int i = 0; i < wanted.length; i++) {
			if (wanted[i].trim().length() > 0) {
				names.addElement(wanted[i].trim());
				cols.addElement(Integer.valueOf(column(wanted[i].trim())));
			}
		}
		// The key is always selected first, so result column 1 is the key and requested column i
		// is read at i + 2.
		StringBuffer sql = new StringBuffer("SELECT ").append(quote((String) m_columns.elementAt(m_key)));
		for (int i = 0; i < cols.size(); i++)
			sql.append(", ").append(quote((String) m_columns.elementAt(((Integer) cols.elementAt(i)).intValue())));
		sql.append(" FROM ").append(m_table);
		Vector params = new Vector(), sqlTypes = new Vector();
		if (filter != null && filter.trim().length() > 0)
			sql.append(" WHERE ").append(new Filter(filter, params, sqlTypes).parse());
		if (orderBy != null && orderBy.trim().length() > 0)
			sql.append(" ORDER BY ").append(order(orderBy));

		AgMetaData reply = new AgMetaData();
		AgMetaData head = reply.addChild();
		head.setType("Columns");
		for (int i = 0; i < names.size(); i++) {
			AgMetaData col = head.addChild();
			col.setValue("Name", names.elementAt(i));
			col.setValue("Type", String.valueOf(m_types.charAt(((Integer) cols.elementAt(i)).intValue())));
		}
		PreparedStatement st = m_conn.prepareStatement(sql.toString());
		try {
			bind(st, params, sqlTypes);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				AgMetaData row = reply.addChild();
				row.setType("Row");
				row.setValue("[Key]", metaValue(rs.getObject(1)));
				for (int i = 0; i < names.size(); i++)
					row.setValue((String) names.elementAt(i), metaValue(rs.getObject(i + 2)));
			}
		} finally {
			st.close();
		}
		return reply;
	}

	private String order(String orderBy) throws AgoInvalidDataException {
		StringBuffer sb = new StringBuffer();
		String[] items = orderBy.split(",");
		for (int i = 0; i < items.length; i++) {
			// Each item is a column, optionally followed by asc or desc; anything longer is
			// rejected.
			String[] words = items[i].trim().split("\\s+");
			if (words.length > 2 || (words.length == 2 && !words[1].equalsIgnoreCase("asc")
					&& !words[1].equalsIgnoreCase("desc")))
				throw new AgoInvalidDataException("Bad order: " + orderBy);
			sb.append(i > 0 ? ", " : "").append(quote((String) m_columns.elementAt(column(words[0]))));
			if (words.length == 2)
				sb.append(' ').append(words[1].toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Applies one change: a node typed Insert, Update or Delete with "[Key]" (not for inserts)
	 * and the row's values (not for deletes).
	 * @return the key of an inserted row, else null.
	 */
	Object apply(AgMetaData change)
			throws SQLException, AgoInvalidDataException, AgoDataConcurrencyException {
		String type = change.getType();
		Vector cols = new Vector(), params = new Vector(), sqlTypes = new Vector();
		for (int i = 0; i < change.getValueCount(); i++) {
			String name = change.getName(i);
			// Names in brackets, such as "[Key]", are not columns; a delete binds only the key.
			if (name.startsWith("[") || "Delete".equals(type))
				continue;
			int c = column(name);
			cols.addElement(quote((String) m_columns.elementAt(c)));
			params.addElement(convert(change.getObjectValue(name), c));
			sqlTypes.addElement(m_sqlTypes.elementAt(c));
		}
		StringBuffer sql = new StringBuffer();
		if ("Insert".equals(type)) {
			sql.append("INSERT INTO ").append(m_table);
			// An insert without values lets the database fill every column.
			if (cols.isEmpty())
				sql.append(" DEFAULT VALUES");
			else {
				sql.append(" (").append(String.join(", ", cols)).append(") VALUES (?");
				for (int i = 1; i < cols.size(); i++)
					sql.append(", ?");
				sql.append(')');
			}
			// The driver is asked to return the key column; when it returns no key, null is
			// returned.
			PreparedStatement st = m_conn.prepareStatement(sql.toString(),
				new String[] { (String) m_columns.elementAt(m_key) });
			try {
				bind(st, params, sqlTypes);
				st.executeUpdate();
				ResultSet keys = st.getGeneratedKeys();
				return metaValue(keys.next() ? keys.getObject(1) : null);
			} finally {
				st.close();
			}
		}
		if (!"Update".equals(type) && !"Delete".equals(type))
			throw new AgoInvalidDataException("Unknown change " + type);
		if (change.getObjectValue("[Key]") == null)
			throw new AgoInvalidDataException(type + " without [Key] in " + m_table);
		// An update without column values does nothing and does not check that the row exists.
		if (cols.isEmpty() && "Update".equals(type))
			return null;
		if ("Update".equals(type)) {
			sql.append("UPDATE ").append(m_table).append(" SET ");
			for (int i = 0; i < cols.size(); i++)
				sql.append(i > 0 ? ", " : "").append(cols.elementAt(i)).append("=?");
		} else
			sql.append("DELETE FROM ").append(m_table);
		sql.append(" WHERE ").append(quote((String) m_columns.elementAt(m_key))).append("=?");
		// The key parameter is added last, matching the ? after WHERE.
		params.addElement(convert(change.getObjectValue("[Key]"), m_key));
		sqlTypes.addElement(m_sqlTypes.elementAt(m_key));
		PreparedStatement st = m_conn.prepareStatement(sql.toString());
		try {
			bind(st, params, sqlTypes);
			// Only the key is compared, so zero rows means no row with that key exists now.
			if (st.executeUpdate() == 0)
				throw new AgoDataConcurrencyException("The row " + change.getObjectValue("[Key]") + " of "
					+ m_table + " was changed or deleted meanwhile");
		} finally {
			st.close();
		}
		return null;
	}

	/** Translates a filter into SQL; its literals become parameters. */
	private class Filter {
		private String m_text;
		private int m_pos = 0;
		private Vector m_params, m_paramTypes;

		Filter(String text, Vector params, Vector paramTypes) {
			m_text = text;
			m_params = params;
			m_paramTypes = paramTypes;
		}

		String parse() throws AgoInvalidDataException {
			String sql = or();
			// Tokens left after a full expression make the filter invalid.
			if (peek() != null)
				throw bad();
			return sql;
		}

		private AgoInvalidDataException bad() {
			// The position is 1-based for the message.
			return new AgoInvalidDataException("Bad query at " + (m_pos + 1) + ": " + m_text);
		}

		/** The next token (a quoted literal keeps its quotes), or null at the end. */
		private String peek() throws AgoInvalidDataException {
			// peek never consumes a token; only take and word move past it.
			while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
				m_pos++;
			if (m_pos >= m_text.length())
				return null;
			char c = m_text.charAt(m_pos);
			int end = m_pos + 1;
			if (c == '\'' || c == '"') {
				for (;; end++) {
					if (end >= m_text.length())
						throw bad();
					if (m_text.charAt(end) == c) {
						// A doubled quote inside a literal is one quote character, so 'it''s' is a
						// single token.
						if (end + 1 < m_text.length() && m_text.charAt(end + 1) == c)
							end++;
						else
							break;
					}
				}
				end++;
			} else if (c == '[') {
				// A bracketed name ends at the first ']'; brackets do not nest.
				end = m_text.indexOf(']', m_pos) + 1;
				if (end == 0)
					throw bad();
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '.'
					|| (c == '-' && end < m_text.length() && Character.isDigit(m_text.charAt(end)))) {
				while (end < m_text.length() && (Character.isLetterOrDigit(m_text.charAt(end))
						|| "_.$".indexOf(m_text.charAt(end)) >= 0))
					end++;
			} else if ("<>!=".indexOf(c) >= 0) {
				// One- or two-character operators such as <>, <=, >=, ==, !=; comparison rejects
				// pairs that are not operators.
				if (end < m_text.length() && "<>=".indexOf(m_text.charAt(end)) >= 0)
					end++;
			} else if (c != '(' && c != ')')
				throw bad();
			return m_text.substring(m_pos, end);
		}

		private String take() throws AgoInvalidDataException {
			String t = peek();
			if (t == null)
				throw bad();
			m_pos += t.length();
			return t;
		}

		private boolean word(String w) throws AgoInvalidDataException {
			String t = peek();
			if (t == null || !t.equalsIgnoreCase(w))
				return false;
			m_pos += t.length();
			return true;
		}

		private String or() throws AgoInvalidDataException {
			String s = and();
			while (word("or"))
				s = s + " OR " + and();
			return s;
		}

		private String and() throws AgoInvalidDataException {
			String s = not();
			while (word("and"))
				s = s + " AND " + not();
			return s;
		}

		/**
		 * Recursion allows repeated not, e.g. "not not a=1".
		 */
		private String not() throws AgoInvalidDataException {
			if (word("not"))
				return "NOT " + not();
			if (word("(")) {
				String s = or();
				if (!word(")"))
					throw bad();
				return "(" + s + ")";
			}
			return comparison();
		}

		private String comparison() throws AgoInvalidDataException {
			Object[] a = operand();
			if (word("is")) {
				boolean not = word("not");
				if (!word("null"))
					throw bad();
				// is null and is not null add no parameter.
				return sql(a, null, false) + (not ? " IS NOT NULL" : " IS NULL");
			}
			// not is allowed here only before like.
			boolean not = word("not");
			String op;
			if (word("like"))
				op = "LIKE";
			else if (not)
				throw bad();
			else {
				op = take();
				if (op.equals("=="))
					op = "=";
				else if (op.equals("!="))
					op = "<>";
				if (!op.equals("=") && !op.equals("<>") && !op.equals("<") && !op.equals(">")
						&& !op.equals("<=") && !op.equals(">="))
					throw bad();
			}
			Object[] b = operand();
			boolean like = op.equals("LIKE");
			// Each literal takes the type of the column on the other side; with like it is sent as
			// text.
			return sql(a, b, like) + (not ? " NOT " : " ") + op + " " + sql(b, a, like);
		}

		/** {column index} for a column, {null, value} for a literal. */
		private Object[] operand() throws AgoInvalidDataException {
			String t = take();
			char c = t.charAt(0);
			if (c == '\'' || c == '"')
				return new Object[] { null, t.substring(1, t.length() - 1).replace("" + c + c, "" + c) };
			// A token starting with a digit, '-' or '.' must parse as a BigDecimal: "1e3" is
			// accepted, "12abc" is rejected.
			if (Character.isDigit(c) || c == '-' || c == '.') {
				try {
					return new Object[] { null, new BigDecimal(t) };
				} catch (NumberFormatException e) {
					throw bad();
				}
			}
			if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false"))
				return new Object[] { null, Boolean.valueOf(t) };
			if (t.equalsIgnoreCase("null"))
				return new Object[] { null, null };
			if (c == '(' || c == ')' || "<>!=".indexOf(c) >= 0)
				throw bad();
			return new Object[] { Integer.valueOf(column(t)) };
		}

		/** SQL of an operand: a quoted column, or a parameter of the other side's column type. */
		private String sql(Object[] x, Object[] other, boolean like) throws AgoInvalidDataException {
			if (x.length == 1)
				return quote((String) m_columns.elementAt(((Integer) x[0]).intValue()));
			// The null literal becomes SQL NULL and adds no parameter.
			if (x[1] == null)
				return "NULL";
			Object v = x[1];
			int sqlType = Types.VARCHAR;
			if (like)
				v = AgConvert.toString(v);
			else if (other != null && other.length == 1) {
				int col = ((Integer) other[0]).intValue();
				v = convert(v, col);
				sqlType = ((Integer) m_sqlTypes.elementAt(col)).intValue();
			}
			m_params.addElement(v);
			m_paramTypes.addElement(Integer.valueOf(sqlType));
			return "?";
		}
	}
}
