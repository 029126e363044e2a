/*
 * Stand-in for SQLCipher's Cursor: the rows of a query read through sqlite-jdbc (see
 * net.sqlcipher.database.SQLiteDatabase). Called members only.
 */
package net.sqlcipher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the query once in the constructor and copies every row into memory, then reads them by a
 * position starting at -1; reading off a row throws IllegalStateException here, whereas Android
 * cursors throw CursorIndexOutOfBoundsException.
 */
public class Cursor {

	private final List<Object[]> rows = new ArrayList<Object[]>();
	private int position = -1;

	public Cursor(Connection connection, String sql, String[] args) throws SQLException {
		try (PreparedStatement st = connection.prepareStatement(sql)) {
			if (args != null) {
				for (int i = 0; i < args.length; i++) st.setString(i + 1, args[i]);
			}
			if (!st.execute()) return;
			try (ResultSet rs = st.getResultSet()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
			}
		}
	}

	public boolean moveToFirst() {
		position = 0;
		return !rows.isEmpty();
	}

	public boolean moveToNext() {
		if (position < rows.size()) position++;
		return position < rows.size();
	}

	private Object value(int column) {
		if (position < 0 || position >= rows.size()) {
			throw new IllegalStateException("cursor is not on a row");
		}
		return rows.get(position)[column];
	}

	public int getInt(int column) {
		Object v = value(column);
		return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
	}

	public float getFloat(int column) {
		Object v = value(column);
		return v == null ? 0f : v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(v.toString());
	}

	public String getString(int column) {
		Object v = value(column);
		return v == null ? null : v.toString();
	}

	public void close() {
		rows.clear();
		position = -1;
	}
}
