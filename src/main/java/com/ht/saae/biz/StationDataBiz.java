/*
 * Caches station records in the local pvstation table, keyed by the uid stored in SharedPreConfig.
 * insert replaces every row for the current uid with the given list, and getDataFromLocal reads
 * those rows back into StationItem objects. Both methods read the uid again on each call, so a
 * read returns what the last insert wrote only if the stored uid has not changed in between and
 * each item's own uid matches it. Every value is placed inside a quoted SQL literal after escape
 * doubles its single quotes.
 */
package com.ht.saae.biz;

import android.database.Cursor;

import com.ht.saae.db.DBHelper;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.SharedPreConfig;

import java.util.ArrayList;
import java.util.List;

public class StationDataBiz {

    /**
     * Returns every cached station for the current uid. The list is empty when none are stored
     * or the query fails (queryItems then returns null).
     */
    public static ArrayList<StationItem> getDataFromLocal() {

        ArrayList<StationItem> list = new ArrayList<StationItem>();

        // Example: a uid of a'b becomes a''b inside the quotes. If no uid is stored, escape passes
        // null through and String.format writes the text null, so the query matches uid='null'.
        String sql = String.format("SELECT * FROM %s WHERE uid='%s'",
                "pvstation",
                escape(SharedPreConfig.getInstance().getShareInfoByKey(
                        SharedPreConfig.UID)));

        Cursor cursor = DBHelper.queryItems(sql);
        // A null cursor ends the loop at once and yields an empty list, the same as a query with
        // no rows.
        while (cursor != null && cursor.moveToNext()) {
            StationItem item = new StationItem();
            // Columns are found by name, so the order of the table's columns does not matter, only
            // that each name exists.
            item.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            item.setPsID(cursor.getString(cursor.getColumnIndex("psid")));
            item.setPercent(cursor.getString(cursor.getColumnIndex("percent")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            item.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            item.setLongtitude(cursor.getString(cursor.getColumnIndex("longtitude")));
            item.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            item.setInstCapacity(cursor.getString(cursor.getColumnIndex("instCapacity")));
            item.setPicURL(cursor.getString(cursor.getColumnIndex("picURL")));
            item.setGenercapac(cursor.getString(cursor.getColumnIndex("genercapac")));
            item.setOngridelecquant(cursor.getString(cursor.getColumnIndex("ongridelecquant")));
            item.setStatelequant(cursor.getString(cursor.getColumnIndex("statelequant")));
            item.setGenercapac_D(cursor.getString(cursor.getColumnIndex("genercapac_D")));
            item.setOngridelecquant_D(cursor.getString(cursor.getColumnIndex("ongridelecquant_D")));
            item.setStatelequant_D(cursor.getString(cursor.getColumnIndex("statelequant_D")));
            item.setGenercapac_M(cursor.getString(cursor.getColumnIndex("genercapac_M")));
            item.setOngridelecquant_M(cursor.getString(cursor.getColumnIndex("ongridelecquant_M")));
            item.setStatelequant_M(cursor.getString(cursor.getColumnIndex("statelequant_M")));
            item.setGenercapac_Y(cursor.getString(cursor.getColumnIndex("genercapac_Y")));
            item.setOngridelecquant_Y(cursor.getString(cursor.getColumnIndex("ongridelecquant_Y")));
            item.setStatelequant_Y(cursor.getString(cursor.getColumnIndex("statelequant_Y")));
            item.setPowerGenPlan_Y(cursor.getString(cursor.getColumnIndex("powerGenPlan_Y")));
            item.setBevelradiant(cursor.getString(cursor.getColumnIndex("bevelradiant")));
            item.setCurrentpower(cursor.getString(cursor.getColumnIndex("currentpower")));
            item.setLastPatrolDate(cursor.getString(cursor.getColumnIndex("lastPatrolDate")));
            item.setNextPatrolDate(cursor.getString(cursor.getColumnIndex("nextPatrolDate")));
            list.add(item);
        }
        // Closed only after every row is copied, since the items hold strings and keep no link to
        // the cursor.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes by the uid from preferences but inserts each row with the item's own uid, so items
     * whose uid differs are stored yet not returned by getDataFromLocal.
     */
    public static void insert(List<StationItem> lists) {
        String sql = String.format("SELECT * FROM %s WHERE uid='%s'",
                "pvstation",
                escape(SharedPreConfig.getInstance().getShareInfoByKey(
                        SharedPreConfig.UID)));
        // The count query comes first, and the delete runs only when there are rows for this uid.
        if (DBHelper.getCount(sql) > 0) {

            sql = String.format("DELETE FROM %s WHERE uid='%s'",
                    "pvstation",
                    escape(SharedPreConfig.getInstance().getShareInfoByKey(
                            SharedPreConfig.UID)));
            DBHelper.doUpdate(sql);
        }
        // An empty list leaves the table with no rows for this uid.
        int totalNum = lists.size();
        String ssql = "";

        StationItem item = null;
        for (int i = 0; i < totalNum; i++) {
            item = lists.get(i);

            // The 27 column names and the 27 values must stay in the same order. A null field
            // becomes the four-letter text null, because escape returns null and string
            // concatenation writes it that way.
            ssql = "insert into pvstation"
                    + " (uid,percent,psid,name,address,phone,"
                    + "longtitude,latitude,instCapacity,picURL,"
                    + "genercapac,ongridelecquant,statelequant,"
                    + "genercapac_D,ongridelecquant_D,statelequant_D,"
                    + "genercapac_M,ongridelecquant_M,statelequant_M,"
                    + "genercapac_Y,ongridelecquant_Y,statelequant_Y,"
                    + "powerGenPlan_Y,"
                    + "bevelradiant,currentpower,lastPatrolDate,nextPatrolDate"
                    + ") values ('" + escape(item.getUid()) + "','" + escape(item.getPercent()) + "','" + escape(item.getPsID())
                    + "','" + escape(item.getName()) + "','" + escape(item.getAddress()) + "','" + escape(item.getPhone())
                    + "','" + escape(item.getLongtitude()) + "','" + escape(item.getLatitude()) + "','"
                    + escape(item.getInstCapacity()) + "','" + escape(item.getPicURL()) + "','"
                    + escape(item.getGenercapac()) + "','" + escape(item.getOngridelecquant()) + "','"
                    + escape(item.getStatelequant()) + "','"
                    + escape(item.getGenercapac_D()) + "','" + escape(item.getOngridelecquant_D()) + "','"
                    + escape(item.getStatelequant_D()) + "','"
                    + escape(item.getGenercapac_M()) + "','" + escape(item.getOngridelecquant_M()) + "','"
                    + escape(item.getStatelequant_M()) + "','"
                    + escape(item.getGenercapac_Y()) + "','" + escape(item.getOngridelecquant_Y()) + "','"
                    + escape(item.getStatelequant_Y()) + "','"
                    + escape(item.getPowerGenPlan_Y()) + "','"
                    + escape(item.getBevelradiant()) + "','" + escape(item.getCurrentpower()) + "','"
                    + escape(item.getLastPatrolDate()) + "','" + escape(item.getNextPatrolDate()) + "')";


            // Each row is written by its own statement.
            DBHelper.doUpdate(ssql);

        }

    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escape(String value) {
        // Example: it's becomes it''s; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
