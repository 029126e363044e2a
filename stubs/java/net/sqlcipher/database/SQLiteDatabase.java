/*
 * Stand-in for SQLCipher's SQLiteDatabase (its Android AAR only carries Android native
 * libraries). It hands the work to io.github.willena:sqlite-jdbc, which encrypts the file with
 * SQLCipher's format (cipher=sqlcipher, legacy=4) under the passphrase it is given.
 * Called members only.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

	public interface CursorFactory {
	}

	private Connection connection;

	private SQLiteDatabase(Connection connection) {
		this.connection = connection;
	}

	/** The JDBC driver carries its own native library and loads it on first use. */
	public static void loadLibs(Context context) {
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the file with the passphrase, creating it when missing; a wrong key throws. */
	public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
		Properties props = new Properties();
		props.setProperty("cipher", "sqlcipher");
		props.setProperty("legacy", "4");
		props.setProperty("key", password == null ? "" : password);
		try {
			Connection c = DriverManager.getConnection("jdbc:sqlite:file:" + path, props);
			SQLiteDatabase db = new SQLiteDatabase(c);
			// SQLCipher checks the key on open: reading the schema fails with a wrong one.
			db.rawQuery("SELECT count(*) FROM sqlite_master", null).close();
			return db;
		} catch (SQLException | SQLiteException e) {
			throw new SQLiteException("file is not a database or cannot be opened: " + path, e);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return new Cursor(connection, sql, selectionArgs);
		} catch (SQLException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public void execSQL(String sql) {
		try (Statement st = connection.createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}
}
