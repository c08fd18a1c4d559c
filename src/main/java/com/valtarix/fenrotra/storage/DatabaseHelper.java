/*
 * Keeps one SQLite file with three tables: device_settings for key/value strings, Contacts for
 * mapping a raw contact id to an index and a key, and NavigateCalls for a weighted visit counter
 * and last-visit time per screen name. Each settings, contacts and navigation method except
 * getContactsTableCursor opens the database through initializeDatabase into the shared _database
 * field, runs its SQL, and closes it with closeDatabase before returning. Failures are caught and
 * reported as false, null, or an empty or partly filled collection. getContactsTableCursor reads
 * _database as it is, without opening or closing it.
 */
package com.valtarix.fenrotra.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The handle set by initializeDatabase and used by every query method; closeDatabase closes it
	 * but leaves the reference in place.
	 */
	private SQLiteDatabase _database;
	private static final String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "meuhedet_ds.db";
	private static final String CREATE_CONTACTS_DB = "CREATE TABLE IF NOT EXISTS Contacts ('rawContactId' INTEGER, 'contactIndex' TEXT,'contactKey' TEXT, PRIMARY KEY(rawContactId))";
	/**
	 * screenName is the primary key, so there is at most one counter row per screen.
	 */
	private static final String CREATE_NAVIGATE_CALLS_DB = "CREATE TABLE IF NOT EXISTS NavigateCalls ('screenName' TEXT, 'screenCounterEnteries' DOUBLE ,'dateByTime' LONG, PRIMARY KEY(screenName))";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, with the old and new numbers, on
	 * the next open.
	 */
	private static final int DATABASE_VERSION = 4;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key is the primary key, so INSERT OR REPLACE in saveSettingIntoDatabase overwrites the
		// old value for a repeated key.
		db.execSQL("CREATE TABLE IF NOT EXISTS device_settings ('key' TEXT PRIMARY KEY, 'value' TEXT)");
		db.execSQL(CREATE_CONTACTS_DB);
		db.execSQL(CREATE_NAVIGATE_CALLS_DB);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG,"New version = "+newVersion);
		// The case of every version after oldVersion up to newVersion runs in order, so the drop
		// steps of the versions in between are replayed.
		for (int version = oldVersion + 1; version <= newVersion; version++) {
		switch (version) {
			case 1:
				db.execSQL("DROP TABLE IF EXISTS device_settings");
				db.execSQL("DROP TABLE IF EXISTS SeniorHousingPictures");
				break;
			case 2:
				db.execSQL("DROP TABLE IF EXISTS SeniorHousingPictures");
				break;
			case 3:
				db.execSQL("DROP TABLE IF EXISTS Contacts");
				break;
			case 4:
				db.execSQL("DROP TABLE IF EXISTS Pictures");
				break;
		}
		}

		// The IF NOT EXISTS statements recreate only the tables that were dropped, as empty
		// tables, and the others keep their rows; for example, going from version 2 to 4 drops
		// Contacts and Pictures, and then only Contacts is recreated.
		onCreate(db);
	}

	/**
	 * getWritableDatabase creates the file or runs onCreate or onUpgrade when needed; an exception
	 * while opening gives false.
	 */
	public boolean initializeDatabase() {
		try {
			_database = getWritableDatabase();
			if (_database != null)
				return true;
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * Closes only an open handle, so calling it after a failed open or a second time does nothing.
	 */
	public void closeDatabase() {
		if (_database != null && _database.isOpen())
			_database.close();

	}

	/**
	 * Returns true only if the database opened and the insert did not throw.
	 */
	public boolean saveSettingIntoDatabase(String key, String value) {

		boolean result = false;

		try {

			if (initializeDatabase()) {
				result = true;

				String sql = "INSERT OR REPLACE INTO device_settings (key, value) VALUES(?, ?)";
				SQLiteStatement statement = _database.compileStatement(sql);
				statement.bindString(1, key);
				statement.bindString(2, value);

				statement.executeInsert();
				statement.close();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}

		this.closeDatabase();

		return result;
	}

	/**
	 * Empties the settings by dropping device_settings, then lets onCreate rebuild it; Contacts
	 * and NavigateCalls are left as they are because their create statements use IF NOT EXISTS.
	 */
	public boolean clearDatabase() {

		boolean result = false;

		try {

			if (initializeDatabase()) {
				result = true;

				String sql = "DROP TABLE device_settings";
				SQLiteStatement statement = _database.compileStatement(sql);
				statement.execute();
				statement.close();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}

		onCreate(_database);

		this.closeDatabase();

		return result;
	}

	/**
	 * Builds one placeholder for each key: with three keys the loop adds "?, " twice and the tail
	 * adds "?);", which gives IN (?, ?, ?).
	 */
	public boolean deleteFromDatabase(String... keys) {

		boolean result = false;

		try {

			if (initializeDatabase()) {
				result = true;

				String sql = "DELETE FROM device_settings WHERE key IN (";
				for (int i = 0; i < keys.length - 1; i++) {
					sql += "?, ";
				}

				sql += "?);";

				SQLiteStatement statement = _database.compileStatement(sql);
				// Binds the keys in order to positions 1 to n, matching the placeholders built
				// above.
				statement.bindAllArgsAsStrings(keys);
				statement.execute();
				statement.close();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}

		this.closeDatabase();

		return result;
	}

	public HashMap<String, String> loadSavedDeviceSettingsFromDatabase() {
		HashMap<String, String> results = new HashMap<String, String>();

		try {

			if (initializeDatabase()) {

				Cursor cursor = _database.query("device_settings",
						new String[] { "key", "value" }, null, null, null,
						null, null);

				// On an empty table moveToFirst is false, so the loop is skipped and the map is
				// returned empty.
				if (cursor.moveToFirst()) {

					do {

						String key = cursor.getString(0);
						String value = cursor.getString(1);

						results.put(key, value);

					} while (cursor.moveToNext());

				}

				cursor.close();
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		this.closeDatabase();

		return results;
	}

	/**
	 * rawContactId is the primary key, so saving the same id again replaces its index and key; a
	 * null id fails on unboxing, which is caught and gives false.
	 */
	public boolean saveContactsIntoDatabase(Long rawContactId, String contactIndex, String contactKey){
		boolean result = false;
		try{
			if (initializeDatabase()){
				result = true;
				String sql = "INSERT OR REPLACE INTO Contacts (rawContactId, contactIndex, contactKey) VALUES(?,?,?)";
				SQLiteStatement statement = _database.compileStatement(sql);

				statement.bindLong(1, rawContactId);
				statement.bindString(2, contactIndex);
				statement.bindString(3, contactKey);

				statement.executeInsert();
				statement.close();

			}
		}catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}

		this.closeDatabase();

		return result;
	}

	/**
	 * Returns true whenever the delete ran, even if no row matched.
	 */
	public boolean deleteContact(Long rawContactId){
		boolean result = false;
		try{
			if (initializeDatabase()){
				String where = "rawContactId = ? ";
				_database.delete("Contacts", where, new String[]{Long.toString(rawContactId)});
				result = true;

			}
		}catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}

		this.closeDatabase();

		return result;
	}

	/**
	 * Gives the rawContactId of the first row matching both index and key, or null when there is
	 * no match or opening or the query fails.
	 */
	public Long getContactId(String contactIndex,String contactKey){

		Long result = null;

		try {

			if (initializeDatabase()) {
				Cursor cursor = _database.rawQuery(
						"Select rawContactId from Contacts where contactIndex = ? and contactKey = ? ",
						new String[]{contactIndex, contactKey});
				if (cursor.moveToFirst()){
					result = cursor.getLong(0);
				}

				if (!cursor.isClosed()){
					cursor.close();
				}

			}

		}catch (Exception ex){
			ex.printStackTrace();
		}

		this.closeDatabase();

		return result;
	}

	/**
	 * Rows are ordered by ascending rawContactId; the returned cursor is left open for the caller.
	 */
	public Cursor getContactsTableCursor(){
		return _database.query("Contacts",
				new String[] { "rawContactId" }, null, null, null,
				null, "rawContactId");
	}

	/**
	 * Adds a weight to the screen's counter and stamps the current time; for example, a weight of
	 * 4 adds 0.25, so a counter of 1 becomes 1.25, and a weight of 0 adds 1.
	 */
	public boolean saveScreenNavigations(String navigateScreen,double weightValue){
		boolean result = false;
		try{
			result = false;
			if (initializeDatabase()){
				result = true;
				//Weight value is 0 on the first entry to the screen, in that case 1 is added to the counter.
				//Otherwise the inverse of the weight value is added.
				weightValue = weightValue == 0 ? ++weightValue : 1 / weightValue;
				// The increment and the time are written into the SQL text, and only the screen
				// name is bound as a parameter.
				String sql = "UPDATE NavigateCalls SET screenCounterEnteries=screenCounterEnteries+"+weightValue+",dateByTime="+System.currentTimeMillis()+" WHERE screenName=?";
				SQLiteStatement statement = _database.compileStatement(sql);
				statement.bindString(1, navigateScreen);
				int updatedRowCount = statement.executeUpdateDelete();
				statement.close();
				// Zero updated rows means the screen has no row yet, so the new row starts at 1
				// with the current time, whatever the weight was.
				if (updatedRowCount == 0){//only in first time
					sql = "INSERT INTO NavigateCalls (screenName, screenCounterEnteries,dateByTime) VALUES(?,?,?)";
					statement = _database.compileStatement(sql);
					statement.bindString(1,navigateScreen);
					statement.bindDouble(2,1);
					statement.bindLong(3,System.currentTimeMillis());
					statement.executeInsert();
					statement.close();
				}
			}

		}catch (Exception ex) {
			ex.printStackTrace();
			Log.d(getClass().getName(),"ex = " + ex);
			result = false;
		}

		this.closeDatabase();

		return result;
	}

	/**
	 * Divides every counter above 0.0001 by the given value, for example 6 divided by 3 gives 2;
	 * counters at or below that floor are not changed, so they stop shrinking.
	 */
	public boolean reCalculateScreenNavigationsValuesByRecentDate(int lastEntryToApplication){
		boolean result = false;
		try{
			if (initializeDatabase()){
				result = true;
                String sql = "UPDATE NavigateCalls SET screenCounterEnteries=screenCounterEnteries/"+ lastEntryToApplication +" WHERE screenCounterEnteries>0.0001";
				SQLiteStatement statement = _database.compileStatement(sql);
				statement.executeUpdateDelete();
				statement.close();
			}

		}catch (Exception ex) {
			ex.printStackTrace();
            Log.d(getClass().getName(),"ex = " + ex);
            result = false;
		}

		this.closeDatabase();

		return result;
	}

	/**
	 * Returns (screen name, counter) pairs with the highest counter first; the list is empty when
	 * the table is empty or the database cannot be opened.
	 */
	public ArrayList<Map.Entry<String,Double>> getUsingScreenNavigations(){
		ArrayList<Map.Entry<String,Double>>results = new ArrayList<>();
		Cursor cursor;

		try {

			if (initializeDatabase()) {

				String sqlQuery = "Select screenName,screenCounterEnteries from NavigateCalls ORDER BY screenCounterEnteries DESC";
				cursor = _database.rawQuery(sqlQuery,null);

				if (cursor != null && cursor.moveToFirst()) {
					do {
						Map.Entry<String,Double> item = new AbstractMap.SimpleEntry<String, Double>(cursor.getString(0),cursor.getDouble(1));
						results.add(item);
					} while (cursor.moveToNext());
				}

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}

		this.closeDatabase();

		return results;
	}

	/**
	 * Returns (screen name, last-visit millis) pairs; there is no ORDER BY, so the order is
	 * whatever SQLite returns.
	 */
	public ArrayList<Map.Entry<String,Long>> getScreenNavigationsDatesValues(){
		ArrayList<Map.Entry<String,Long>>results = new ArrayList<>();
		Cursor cursor;

		try {

			if (initializeDatabase()) {

				String sqlQuery = "Select screenName,dateByTime from NavigateCalls";
				cursor = _database.rawQuery(sqlQuery,null);

				if (cursor != null && cursor.moveToFirst()) {
					do {
						Map.Entry<String,Long> item = new AbstractMap.SimpleEntry<String, Long>(cursor.getString(0),cursor.getLong(1));
						results.add(item);
					} while (cursor.moveToNext());
				}

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}

		this.closeDatabase();

		return results;
	}
}
