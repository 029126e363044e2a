/*
 * Runs SQL through MainActivity's handle-based database calls. LoadSql opens an encrypted file
 * with a passphrase and returns a handle; SQL_Prepare sets the statement, SQL_Step runs it and
 * reports 100 while a row is current and 0 at the end, and the getters read column 0 of that row.
 * The first test writes rows, reads them back and reopens the file; the second shows the
 * passphrase is required and that a closed handle gives default values.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteException;

import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J4: the engine's encrypted databases through MainActivity and SQLManager. */
@RunWith(HostRunner.class)
public class DatabaseTest {

	@Test
	public void engineQueriesRowsOfAnEncryptedDatabase() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		String path = MainActivity.LocalDocuments_Path + "/db/game.sqlite";
		int db = main.LoadSql(path, "secret");
		main.SQL_Prepare(db, "CREATE TABLE card(id INTEGER, rate REAL, name TEXT)");
		// Statements that return no rows run on their step.
		main.SQL_Step(db);
		main.SQL_Prepare(db, "INSERT INTO card VALUES (7, 1.5, 'sword'), (9, 0.25, 'shield')");
		main.SQL_Step(db);
		// The engine reads column 0 of the current row.
		main.SQL_Prepare(db, "SELECT id FROM card ORDER BY id");
		// 100 is SQLite's SQLITE_ROW value, meaning a row is current.
		assertArrayEquals(new int[] { 100 }, main.SQL_Step(db));
		assertArrayEquals(new int[] { 7 }, main.SQL_GetInt(db));
		main.SQL_Prepare(db, "SELECT rate FROM card ORDER BY id");
		main.SQL_Step(db);
		// The float comes back as a one-element array; 1.5 is exact in float, so a delta of 0
		// holds.
		assertEquals(1.5f, main.SQL_GetFloat(db)[0], 0f);
		main.SQL_Prepare(db, "SELECT name FROM card ORDER BY id");
		main.SQL_Step(db);
		assertEquals("sword", main.SQL_GetString(db));
		assertArrayEquals(new int[] { 100 }, main.SQL_Step(db));
		assertEquals("shield", main.SQL_GetString(db));
		// After the last row the step reports 0.
		assertArrayEquals(new int[] { 0 }, main.SQL_Step(db));
		main.SQL_CloseDB(db);

		// Reopening with the same passphrase shows both rows were saved.
		int again = main.LoadSql(path, "secret");
		main.SQL_Prepare(again, "SELECT count(*) FROM card");
		main.SQL_Step(again);
		assertArrayEquals(new int[] { 2 }, main.SQL_GetInt(again));
		main.SQL_CloseDB(again);
	}

	@Test
	public void fileIsUnreadableWithoutThePassphraseAndUnknownHandlesGiveDefaults() throws Exception {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		String path = MainActivity.LocalDocuments_Path + "/db/locked.sqlite";
		int db = main.LoadSql(path, "right");
		main.SQL_Prepare(db, "CREATE TABLE t(x TEXT)");
		main.SQL_Step(db);
		main.SQL_Prepare(db, "INSERT INTO t VALUES ('hidden')");
		main.SQL_Step(db);
		main.SQL_CloseDB(db);

		try {
			// A wrong passphrase makes the open itself throw SQLiteException.
			main.LoadSql(path, "wrong");
			fail("opened with a wrong passphrase");
		} catch (SQLiteException expected) {
		}

		// db was closed above, so its handle now gives defaults: 0, 0, 0f and the empty string.
		assertArrayEquals(new int[] { 0 }, main.SQL_Step(db));
		assertArrayEquals(new int[] { 0 }, main.SQL_GetInt(db));
		assertEquals(0f, main.SQL_GetFloat(db)[0], 0f);
		assertEquals("", main.SQL_GetString(db));
		main.SQL_CloseDB(db);
	}
}
