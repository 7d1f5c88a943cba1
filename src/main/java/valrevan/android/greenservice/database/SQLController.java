/*
 * Wraps one writable SQLiteDatabase from DBHelper with insert, update, read, count and delete
 * helpers for the five tables. Callers must call open() before any other method, because every
 * helper uses the database field that open() sets, and they call close() when finished. Each read
 * method returns a Cursor already moved to its first row, and the caller closes that cursor. Title
 * searches wrap the text in % wildcards for a LIKE match, while numeric filters are concatenated
 * straight into the where clause.
 */
package valrevan.android.greenservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SQLController {

	/**
	 * dbhelper owns the connection; database stays null until open() runs.
	 */
	private DBHelper dbhelper;
	private Context ourcontext;
	private SQLiteDatabase database;

	/**
	 * Builds a helper without opening the database, so calling an insert or read before open()
	 * meets a null database field.
	 */
	public SQLController(Context c) {
		ourcontext = c;
		dbhelper=new DBHelper(ourcontext);
	}

	/**
	 * Replaces the helper with a fresh one and opens it for writing, which may create the file and
	 * run DBHelper.onCreate; returning this allows new SQLController(c).open().
	 */
	public SQLController open() throws SQLException {
		dbhelper = new DBHelper(ourcontext);
		database = dbhelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper's database; the database field keeps its old reference, so open() must run
	 * again before any further call.
	 */
	public void close() {
		dbhelper.close();
	}

	/**
	 * The insert result is ignored, so a duplicate UserName, which is the primary key, leaves the
	 * existing row unchanged without any error reaching the caller.
	 */
	public void insertUser(String UserName, String ImagePath, String HardwareCode,
			String FirstName, String LastName,long UserId, int CityId,String CityTitle) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(DBHelper.User_UserName, UserName);
		contentValue.put(DBHelper.User_ImagePath, ImagePath);
		contentValue.put(DBHelper.User_HardwareCode, HardwareCode);
		contentValue.put(DBHelper.User_FirstName, FirstName);
		contentValue.put(DBHelper.User_LastName, LastName);
                contentValue.put(DBHelper.User_UserId, UserId);
                contentValue.put(DBHelper.User_CityId, CityId);
                contentValue.put(DBHelper.User_CityTitle, CityTitle);
                
		database.insert(DBHelper.TBL_User, null, contentValue);
	}
        
        /**
         * Matches the row by UserName and rewrites all eight columns; when no row has that name,
         * update changes 0 rows and nothing is written.
         */
        public void updateUser(String UserName, String ImagePath, String HardwareCode,
			String FirstName, String LastName,long UserId, int CityId,String CityTitle) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(DBHelper.User_UserName, UserName);
		contentValue.put(DBHelper.User_ImagePath, ImagePath);
		contentValue.put(DBHelper.User_HardwareCode, HardwareCode);
		contentValue.put(DBHelper.User_FirstName, FirstName);
		contentValue.put(DBHelper.User_LastName, LastName);
                contentValue.put(DBHelper.User_UserId, UserId);
                contentValue.put(DBHelper.User_CityId, CityId);
                contentValue.put(DBHelper.User_CityTitle, CityTitle);
                String where="UserName=?";
                database.update(DBHelper.TBL_User, contentValue, where, new String[] {String.valueOf(UserName)});
	}
        
        /**
         * The id is supplied by the caller, so inserting an id that already exists fails on the
         * primary key and the -1 result is ignored.
         */
        public void insertProvince(int ProvinceId, String ProvinceTitle, String ModifyDate) {
		ContentValues contentValue = new ContentValues();
                contentValue.put(DBHelper.Province_Id, ProvinceId);
		contentValue.put(DBHelper.Province_Title, ProvinceTitle);
		contentValue.put(DBHelper.Province_ModifyDate, ModifyDate);
                
		database.insert(DBHelper.TBL_Province, null, contentValue);
	} 
        public void insertCity(int CityId, String CityTitle, int ProvinceId, String ModifyDate) {
		ContentValues contentValue = new ContentValues();
                contentValue.put(DBHelper.City_Id, CityId);
                contentValue.put(DBHelper.City_ProvinceId, ProvinceId);
		contentValue.put(DBHelper.City_Title, CityTitle);
		contentValue.put(DBHelper.City_ModifyDate, ModifyDate);
                
		database.insert(DBHelper.TBL_City, null, contentValue);
	}
        
        /**
         * Coordinates are stored as text, so a Latitude of 35.7 becomes the string "35.7".
         */
        public void insertParish(int ParishId, String ParishTitle, int CityId, String ModifyDate, double Latitude, double Longitude) {
		ContentValues contentValue = new ContentValues();
                contentValue.put(DBHelper.Parish_Id, ParishId);
                contentValue.put(DBHelper.Parish_CityId, CityId);
		contentValue.put(DBHelper.Parish_Title, ParishTitle);
		contentValue.put(DBHelper.Parish_ModifyDate, ModifyDate);
                contentValue.put(DBHelper.Parish_Latitude, String.valueOf(Latitude));
                contentValue.put(DBHelper.Parish_Longitude,String.valueOf(Longitude));
                
		database.insert(DBHelper.TBL_Parish, null, contentValue);
	}
        
        /**
         * With no key on the table, repeated calls with the same Value add further rows instead of
         * replacing the earlier ones.
         */
        public void insertResult(int Value, String String) {
		ContentValues contentValue = new ContentValues();
                contentValue.put(DBHelper.Result_Value, Value);
		contentValue.put(DBHelper.Result_String, String);
                
		// rowId is the new rowid, or -1 when the insert fails. It is logged only.
		long rowId=database.insert(DBHelper.TBL_Result, null, contentValue);
                Log.v(getClass().getName(), "result Insert : "+rowId);
	}

	/**
	 * Returns every user row with no filter; on an empty table moveToFirst returns false and the
	 * cursor has no current row, so callers check getCount first.
	 */
	public Cursor readUserEntry() {
		String[] allColumns = new String[] {DBHelper.User_UserId,DBHelper.User_UserName,
				DBHelper.User_FirstName,DBHelper.User_LastName,DBHelper.User_CityId,DBHelper.User_CityTitle,
                DBHelper.User_ImagePath,DBHelper.User_HardwareCode };
		Cursor cursor = database.query(DBHelper.TBL_User,
				allColumns, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
        /**
         * Title "ab" becomes the argument "%ab%", which matches any title containing "ab"; an
         * empty Title gives "%%", matching every non-null title, and a null Title becomes "%null%"
         * through string concatenation.
         */
        public Cursor readProvince(String Title) {
		String where = DBHelper.Province_Title + " LIKE ?";
                String[] allColumns = new String[] {DBHelper.Province_Id,DBHelper.Province_Title,
				DBHelper.Province_ModifyDate };
		Cursor cursor = database.query(DBHelper.TBL_Province,allColumns, where, new String[] {"%"+Title+"%"}, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
        
        
        public Cursor readCity(String Title) {
		String where = DBHelper.City_Title + " LIKE ?";
                String[] allColumns = new String[] {DBHelper.City_Id,DBHelper.City_Title,
                                DBHelper.City_ProvinceId,DBHelper.City_ModifyDate };
		// Results are ordered by ProvinceId and then by Title.
		Cursor cursor = database.query(DBHelper.TBL_City,allColumns, where, new String[] {"%"+Title+"%"}, null, null, DBHelper.City_ProvinceId + "," + DBHelper.City_Title);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
        public Cursor readParish(int CityId, String Title) {
        		// CityId is concatenated and only the title is bound; CityId 12 with Title "x"
        		// gives "CityId = 12 And Title LIKE ?" with the argument "%x%".
        		String where = DBHelper.Parish_CityId + " = "+CityId + " And "+DBHelper.Parish_Title + " LIKE ?";
                String[] allColumns = new String[] {DBHelper.Parish_Id,DBHelper.Parish_Title,
                                DBHelper.Parish_CityId,DBHelper.Parish_ModifyDate,DBHelper.Parish_Latitude,DBHelper.Parish_Longitude };
		Cursor cursor = database.query(DBHelper.TBL_Parish,allColumns, where, new String[] {"%"+Title+"%"}, null, null, DBHelper.Parish_CityId + "," + DBHelper.Parish_Title);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
        
        /**
         * Matches rows whose ResultValue equals Value exactly; several rows can come back because
         * the column is not unique.
         */
        public Cursor readResult(int Value) {
                
        		String where = DBHelper.Result_Value + " = "+Value;
                String[] allColumns = new String[] {DBHelper.Result_Value,DBHelper.Result_String };
		Cursor cursor = database.query(DBHelper.TBL_Result,allColumns, where, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
        /**
         * An overload of readCity. A ProvinceId of -1 or lower leaves the where clause null and
         * returns every city, while 0 or above filters on that province. Its columns are Id,
         * ProvinceId and Title, a different order from readCity(String), with no date column.
         */
        public Cursor readCity(int ProvinceId) {
                String[] allColumns = new String[] {DBHelper.City_Id,DBHelper.City_ProvinceId,
				DBHelper.City_Title };
                String where=null;
                if(ProvinceId>-1){
                    where = DBHelper.City_ProvinceId + "="+ProvinceId;
                }
		Cursor cursor = database.query(DBHelper.TBL_City,allColumns, where, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
        
        /**
         * tableName and field are concatenated into the SQL and only value is bound; ("tblUser",
         * "UserName", "a") runs "select count(*) As count from tblUser where UserName = ? " and
         * returns the number of matching rows.
         */
        public int searchStringField(String tableName, String field, String value){
            String stSearch = "select count(*) As count from " + tableName + " where " + field + " = ?";          
            Cursor cur = database.rawQuery(stSearch, new String[] {String.valueOf(value)}); 
            // count(*) always yields exactly one row, so moveToFirst succeeds even when nothing
            // matches, and the result is then 0.
            cur.moveToFirst();
            int cnt = Integer.valueOf(cur.getString(cur.getColumnIndex("count")));
            cur.close();
            return cnt;
        }
        
        /**
         * Each deleteAll method returns true only when at least one row was removed, so an already
         * empty table gives false.
         */
        public boolean deleteAllUser() {
            return database.delete(DBHelper.TBL_User, null, null) > 0;
        }
        public boolean deleteAllProvince() {
            return database.delete(DBHelper.TBL_Province, null, null) > 0;
        }
        public boolean deleteAllCity() {
            return database.delete(DBHelper.TBL_City, null, null) > 0;
        }
        public boolean deleteAllParish() {
            return database.delete(DBHelper.TBL_Parish, null, null) > 0;
        }
        /**
         * Removes only the result rows whose ResultValue equals Value; other values stay in the
         * table.
         */
        public boolean deleteAllResult(int Value) {
            String where = DBHelper.Result_Value + " = " + Value;
            return database.delete(DBHelper.TBL_Result, where, null) > 0;
        }
        /**
         * tableName is concatenated into the query, so callers pass one of the DBHelper table
         * constants.
         */
        public int count(String tableName) {
            String selectQuery = "select count(*) As count from " + tableName;
            Cursor cursor= database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            int count= cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            return count;
        }

        /**
         * Counts the parish rows of one city, with CityId concatenated the same way as in
         * readParish.
         */
        public int countParish(int CityId) {
            String selectQuery = "select count(*) As count from " + DBHelper.TBL_Parish + " Where " + DBHelper.Parish_CityId + " = " + CityId;
            Cursor cursor= database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            int count= cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            return count;
        }
}
