/*
 * Defines the app's one local table of power station records and manages it through
 * SQLiteOpenHelper. The framework calls onCreate when the database file is new, and that method
 * runs the create statement. On a version change onUpgrade drops the table and then creates it
 * again, so stored rows are discarded rather than migrated.
 */
package com.ht.saae.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 *
 */
public class SqliteHelper extends SQLiteOpenHelper {

    public final static String TB_PVSTATION = "pvstation";

    /**
     * Apart from the autoincrement _id, every column is text and is named after a StationItem
     * field. Because of "if not exists", running this again on an existing table leaves it and its
     * rows in place.
     */
    private static final String CREATE_TABLE_PVSTATION = "create table if not exists "+ TB_PVSTATION +" ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "uid text,"
            + "percent text,"
            + "psid text,"
            + "updateTime text,"
            + "name text,"
            + "address text,"
            + "phone text,"
            + "longtitude text,"
            + "latitude text,"
            + "instCapacity text,"
            + "picURL text,"
            + "genercapac text,"
            + "ongridelecquant text,"
            + "statelequant text,"
            + "genercapac_D text,"
            + "ongridelecquant_D text,"
            + "statelequant_D text,"
            + "genercapac_M text,"
            + "ongridelecquant_M text,"
            + "statelequant_M text,"
            + "genercapac_Y text,"
            + " ongridelecquant_Y text,"
            + "statelequant_Y text,"
            + " powerGenPlan_Y text,"
            + "bevelradiant text,"
            + "currentpower text,"
            + "lastPatrolDate text,"
            + "nextPatrolDate text"
            + ")";


    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Passes null as the cursor factory, so the default cursor is used whatever factory is
        // given.
        super(context, name, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_PVSTATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleAllTable(db, oldVersion, newVersion);
        // Must run after the drop, so the upgraded database still has the table, now empty.
        this.onCreate(db);
    }

    private void deleAllTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("deleAllTable:" + oldVersion + "--" + newVersion);
        // For a move from version 1 to 2, the table is dropped here and then recreated by
        // onUpgrade.
        if (newVersion != oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TB_PVSTATION);
        }
    }


}
