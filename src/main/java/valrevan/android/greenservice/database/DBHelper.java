/*
 * Defines the local SQLite schema of five tables (user, province, city, parish and result) as
 * public name constants plus CREATE statements built from them, and creates those tables when the
 * database file is first made. SQLController uses the same constants for its ContentValues keys,
 * selections and orderings, so a name changed here changes both the schema and the queries. When
 * DB_VERSION is raised, onUpgrade drops all five tables and calls onCreate, so every stored row is
 * discarded and the tables start empty.
 */
package valrevan.android.greenservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Table names. The DROP statements in onUpgrade spell these names as literals, so renaming a
	 * table here also needs its DROP line changed.
	 */
	public static final String TBL_User="tblUser";
        public static final String TBL_Province="Province";
        public static final String TBL_City = "City";
        public static final String TBL_Parish = "Parish";
        public static final String TBL_Result = "Result";

	
	/**
	 * User columns. UserName is the primary key, so a second insert with an existing UserName
	 * makes SQLiteDatabase.insert return -1 instead of adding a row.
	 */
	public static final String User_UserName="UserName";
	public static final String User_ImagePath="ImagePath";
	public static final String User_HardwareCode="HardwareCode";
	public static final String User_FirstName="FirstName";
	public static final String User_LastName="LastName";
        public static final String User_UserId="UserId";
        public static final String User_CityId="CityId";
        public static final String User_CityTitle="CityTitle";
        
        /**
         * Province, City and Parish each key on a column named "Id", and every ModifyDate constant
         * maps to a column actually named "CreatedDate".
         */
        public static final String Province_Id = "Id";
        public static final String Province_Title = "Title";
        public static final String Province_ModifyDate = "CreatedDate";
        
        public static final String City_Id = "Id";
        public static final String City_Title = "Title";
        public static final String City_ProvinceId = "ProvinceId";
        public static final String City_ModifyDate = "CreatedDate";
        
        public static final String Parish_Id = "Id";
        public static final String Parish_Title = "Title";
        public static final String Parish_CityId = "CityId";
        public static final String Parish_ModifyDate = "CreatedDate";
        /**
         * Coordinates are TEXT columns; SQLController writes them with String.valueOf(double), so
         * callers read them back as strings and parse them.
         */
        public static final String Parish_Latitude = "Latitude";
        public static final String Parish_Longitude = "Longitude";
        
        /**
         * The result table has no primary key, so several rows may share one ResultValue; reads
         * and deletes select rows by that value.
         */
        public static final String Result_Value = "ResultValue";
        public static final String Result_String = "ResultString";
        
	/**
	 * Each fragment carries its own leading space, so joining them yields well-formed column
	 * definitions such as "UserName TEXT PRIMARY KEY , ImagePath TEXT".
	 */
	private static final String COMMA_SEP = " , ";
	private static final String PRIMARY_KEY = " PRIMARY KEY";
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	
       private static final String CREATE_TABLE_USER = "create table " + TBL_User + "("
                    + User_UserName + TEXT_TYPE + PRIMARY_KEY + COMMA_SEP     
                    + User_ImagePath + TEXT_TYPE + COMMA_SEP
                    + User_HardwareCode + TEXT_TYPE + COMMA_SEP
                    + User_FirstName + TEXT_TYPE + COMMA_SEP
                    + User_LastName + TEXT_TYPE + COMMA_SEP
                    + User_UserId + INTEGER_TYPE + COMMA_SEP
                    + User_CityTitle + TEXT_TYPE + COMMA_SEP
                    + User_CityId + INTEGER_TYPE + 
                    ");"; 
       /**
        * The last column of each statement is followed by ");" instead of COMMA_SEP, so no
        * trailing comma appears; this one builds "create table Province(Id INTEGER PRIMARY KEY ,
        * Title TEXT , CreatedDate TEXT);".
        */
       private static final String CREATE_TABLE_PROVINCE = "create table " + TBL_Province + "("
                    + Province_Id + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP     
                    + Province_Title + TEXT_TYPE + COMMA_SEP
                    + Province_ModifyDate + TEXT_TYPE + 
                    ");"; 
       private static final String CREATE_TABLE_CITY = "create table " + TBL_City + "("
                    + City_Id + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP  
                    + City_ProvinceId + INTEGER_TYPE + COMMA_SEP   
                    + City_Title + TEXT_TYPE + COMMA_SEP
                    + City_ModifyDate + TEXT_TYPE + 
                    ");"; 
       private static final String CREATE_TABLE_PARISH = "create table " + TBL_Parish + "("
                    + Parish_Id + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP  
                    + Parish_CityId + INTEGER_TYPE + COMMA_SEP 
                    + Parish_Title + TEXT_TYPE + COMMA_SEP
                    + Parish_ModifyDate + TEXT_TYPE + COMMA_SEP
                    + Parish_Latitude + TEXT_TYPE + COMMA_SEP
                    + Parish_Longitude + TEXT_TYPE + 
                    ");"; 
       private static final String CREATE_TABLE_RESULT = "create table " + TBL_Result + "("
                    + Result_Value + INTEGER_TYPE + COMMA_SEP     
                    + Result_String + TEXT_TYPE + 
                    ");";
	
	/**
	 * SQLiteOpenHelper stores DB_VERSION in the file; it calls onCreate for a new file and
	 * onUpgrade when this number is higher than the stored one.
	 */
	private static final String DB_NAME = "GS.DB";
	private static final int DB_VERSION = 1;
	
	/**
	 * Nothing is opened here; the file is created, and onCreate runs, only on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs once for a new database file; the five statements are independent, with no foreign keys
	 * between tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_USER);		
                db.execSQL(CREATE_TABLE_PROVINCE);
                db.execSQL(CREATE_TABLE_CITY);
                db.execSQL(CREATE_TABLE_PARISH);
                db.execSQL(CREATE_TABLE_RESULT);
	}

	/**
	 * IF EXISTS keeps a DROP from failing when a table is absent, and the closing onCreate call
	 * rebuilds all five tables empty, so old data is not carried across versions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tblUser");
                
                db.execSQL("DROP TABLE IF EXISTS Province");
                db.execSQL("DROP TABLE IF EXISTS City");
                db.execSQL("DROP TABLE IF EXISTS Parish");
                db.execSQL("DROP TABLE IF EXISTS Result");
                
		onCreate(db);
		
	}

}
