/*
 * Stores ad-reporting events in one local SQLite table as counted rows, then pages them out as
 * JSON for upload and deletes the rows once they are sent. save picks a per-type method from the
 * event's class, and that method builds the key columns and their values. saveContentValues then
 * finds a row with the same keys and raises its count by one, or inserts a new row with count 1.
 * Load-success events also keep a comma-joined list of times and start a new row once count
 * reaches 100. getRepoJson reads rows above a given id and reports the last id read, so the caller
 * can pass that range to delete; every public method does nothing when the database failed to
 * open.
 */
package com.zalvilor.android.adsdk.ads.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.internal.report.RepoAppGet;
import com.zalvilor.android.adsdk.ads.internal.report.RepoAppRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClose;
import com.zalvilor.android.adsdk.ads.internal.report.RepoConfig;
import com.zalvilor.android.adsdk.ads.internal.report.RepoDelete;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAClash;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIALoad;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRepeat;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.internal.report.ReportEvent;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance per process, holding a single writable database handle that every save, read
 * and delete goes through.
 */
public class RepoDataDao {
	
    static final String TABLE_NAME = "repodata"; // 表名
    /**
     * Each row is one distinct key combination for one event type, with count as the number of
     * times it occurred. Columns that an event type does not use stay null. AUTOINCREMENT ids only
     * grow, which lets getRepoJson and delete treat an id as a paging cursor.
     */
    static final String DDL = "create table " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "eventname INTEGER,spaceId TEXT,thirdPartySpIds TEXT,platformId INTEGER,typeCode INTEGER,count INTEGER,st TEXT,errorCode TEXT," +
            "loadSpCount INTEGER,hasAd INTEGER,pushSpaces TEXT,configCode INTEGER,adId TEXT,adType INTEGER,code INTEGER,sessionId TEXT)";
    static final String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME; // 删除表sql

    /**
     * Stays null if opening the database threw. Each entry point checks for null and then returns
     * early, or returns null, instead of failing.
     */
    private SQLiteDatabase db;
    
    /**
     * Any failure while getting the helper or opening the database is swallowed, so a broken
     * database gives an instance whose calls do nothing rather than an exception.
     */
    private RepoDataDao(Context context) {
    	try {
    		DBHelper helper = DBHelper.getInstance(context);
    		db = helper.getWritableDatabase();
    	} catch (Throwable e) {
		}
    }
    
    private static RepoDataDao dao;
    /**
     * Lazy double-checked singleton. Only the context passed on the first call reaches DBHelper,
     * and contexts on later calls are ignored.
     */
    public static RepoDataDao getInstance(Context context) {
    	if (dao == null) {
    		synchronized(RepoDataDao.class){
    			if (dao == null)
    				dao = new RepoDataDao(context);
    		}
    	}
    	return dao;
    }
    
    /**
     * A null context or event is ignored. The first instanceof branch that matches wins, and an
     * event of any type not listed here is dropped without being stored.
     */
    public void save(Context context, ReportEvent ae) {
    	if (db == null) return;
        if (context == null || ae == null) return;
        if (BuildConfig.DEBUG)
            L.i(true, "repoAdEvent db save " + ae.getClass().getSimpleName(), new Object[0]);
        // Each branch hands off to a method that picks the key columns for that type. Those keys
        // decide which events are merged into the same counted row.
        if (ae instanceof RepoRequest)
            saveRequestEvent((RepoRequest)ae);
        else if (ae instanceof RepoShow)
            saveShowEvent((RepoShow)ae);
        else if (ae instanceof RepoClick)
            saveClickEvent((RepoClick)ae);
        else if (ae instanceof RepoSuccess)
        	saveSuccessEvent((RepoSuccess)ae);
        else if (ae instanceof RepoFailed)
            saveFailedEvent((RepoFailed)ae);
        else if (ae instanceof RepoClose)
            saveCloseEvent((RepoClose)ae);
        else if (ae instanceof RepoAppRequest)
        	saveAppRequestEvent((RepoAppRequest)ae);
        else if (ae instanceof RepoAppGet)
        	saveAppGetEvent((RepoAppGet)ae);
        else if (ae instanceof RepoConfig)
        	saveConfigEvent((RepoConfig)ae);
        else if (ae instanceof RepoIAClick)
        	saveIAClickEvent(context, (RepoIAClick)ae);
        else if (ae instanceof RepoIAShow)
        	saveIAShowEvent(context, (RepoIAShow)ae);
        else if (ae instanceof RepoIALoad)
        	saveIALoadEvent((RepoIALoad)ae);
        else if (ae instanceof RepoIAClash)
        	saveIAClashEvent((RepoIAClash)ae);
        else if (ae instanceof RepoDelete)
        	saveDeleteEvent((RepoDelete)ae);
        else if (ae instanceof RepoRepeat)
        	saveRepeatEvent((RepoRepeat)ae);
    }

    /**
     * Requests are merged per event, platform, unit ids and type code. The two arrays must list
     * columns and values in the same order, because getSelection turns the columns into
     * placeholders that bind by position.
     */
    private void saveRequestEvent(RepoRequest re) {
        String[] whereColumn = {"eventname","platformId","spaceId","thirdPartySpIds","typeCode"};
        String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getPlatFormType()),re.getHkUnitId(),re.getThirdPartyUnitId(),String.valueOf(re.getTypeCode())};
        ContentValues values = new ContentValues();
        values.put("eventname", re.getReportType());
        values.put("platformId", re.getPlatFormType());
        values.put("spaceId", re.getHkUnitId());
        values.put("thirdPartySpIds", re.getThirdPartyUnitId());
        values.put("typeCode", re.getTypeCode());
        saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * sessionId is part of the key, so shows from different sessions are counted on separate rows
     * even when every other field matches.
     */
    private void saveShowEvent(RepoShow re) {
    	String[] whereColumn = {"eventname","platformId","spaceId","thirdPartySpIds","typeCode","sessionId"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getPlatFormType()),re.getHkUnitId(),re.getThirdPartyUnitId(),String.valueOf(re.getTypeCode()), re.getSessionId()};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("platformId", re.getPlatFormType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("thirdPartySpIds", re.getThirdPartyUnitId());
    	values.put("typeCode", re.getTypeCode());
    	values.put("sessionId", re.getSessionId());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * Same key as show events, sessionId included, so clicks are also counted per session.
     */
    private void saveClickEvent(RepoClick re) {
    	String[] whereColumn = {"eventname","platformId","spaceId","thirdPartySpIds","typeCode","sessionId"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getPlatFormType()),re.getHkUnitId(),re.getThirdPartyUnitId(),String.valueOf(re.getTypeCode()), re.getSessionId()};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("platformId", re.getPlatFormType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("thirdPartySpIds", re.getThirdPartyUnitId());
    	values.put("typeCode", re.getTypeCode());
    	values.put("sessionId", re.getSessionId());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * Handled apart from saveContentValues because each success also appends its time to st. A row
     * is also capped at a count of 100.
     */
    private void saveSuccessEvent(RepoSuccess re) {
        if (db == null) return;

    	String[] whereColumn = {"eventname","platformId","spaceId","thirdPartySpIds","typeCode"};
    	// This array holds six values for five key columns. The extra "100" binds to the count<?
    	// placeholder added below, so only rows still under the cap can match.
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getPlatFormType()),re.getHkUnitId(),re.getThirdPartyUnitId(),String.valueOf(re.getTypeCode()), "100"};
        // count达到100后另起一条记录
        String selection = getSelection(whereColumn) + " and count<?";
        
    	ContentValues values = new ContentValues();
        values.put("eventname", re.getReportType());
        values.put("platformId", re.getPlatFormType());
        values.put("spaceId", re.getHkUnitId());
        values.put("thirdPartySpIds", re.getThirdPartyUnitId());
        values.put("typeCode", re.getTypeCode());

    	int currentCount = 0;
        String timeListStr = "";
        Cursor cursor = null;
        try {
            // Only count and st are read. If several rows match, the first one returned by
            // moveToFirst supplies the current values.
            cursor = db.query(TABLE_NAME, new String[]{"count", "st"}, selection, whereColumnValue, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                currentCount = cursor.getInt(cursor.getColumnIndex("count"));
                timeListStr = cursor.getString(cursor.getColumnIndex("st"));
            }
        } catch (Throwable e) {
        } finally {
        	if (cursor != null)
        		cursor.close();
        }
        
        // A missing row, or a query that threw, leaves currentCount at 0 and leads to an insert.
        if (currentCount <= 0) {
        	values.put("count", 1);
            // st begins as the single time of this event, written as text.
            values.put("st", re.getTime()+"");
            try {
            	db.insert(TABLE_NAME, null, values);
			} catch (Throwable e) {}
        } else {
            values.put("count", currentCount + 1);
            // The times build up as a comma-joined list. For example, st "1000" plus an event at
            // time 2000 becomes "1000,2000", and count goes from 1 to 2.
            values.put("st", timeListStr + "," +re.getTime());
            try {
            	// The update reuses the same selection, count<100 included, so it writes to every
            	// row that is still under the cap for this key.
            	db.update(TABLE_NAME, values, selection, whereColumnValue);
			} catch (Throwable e) {}
        }
    }
    
    /**
     * errorCode is part of the key, so each distinct error gets its own row. The code is converted
     * to a string to bind against the TEXT column.
     */
    private void saveFailedEvent(RepoFailed re) {
    	String[] whereColumn = {"eventname","platformId","spaceId","thirdPartySpIds","typeCode","errorCode"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getPlatFormType()),re.getHkUnitId(),re.getThirdPartyUnitId(),String.valueOf(re.getTypeCode()), String.valueOf(re.getErrorCode())};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("platformId", re.getPlatFormType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("thirdPartySpIds", re.getThirdPartyUnitId());
    	values.put("typeCode", re.getTypeCode());
    	values.put("errorCode", re.getErrorCode());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * typeCode is not part of this key, so closes that differ only in type code share one row. No
     * typeCode value is written either.
     */
    private void saveCloseEvent(RepoClose re) {
    	String[] whereColumn = {"eventname","platformId","spaceId","thirdPartySpIds"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getPlatFormType()),re.getHkUnitId(),re.getThirdPartyUnitId()};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("platformId", re.getPlatFormType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("thirdPartySpIds", re.getThirdPartyUnitId());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * getCount is stored as loadSpCount and is also part of the key, so each distinct load count
     * gets its own row. platformId is not used.
     */
    private void saveAppRequestEvent(RepoAppRequest re) {
    	String[] whereColumn = {"eventname","spaceId","typeCode","loadSpCount"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),re.getHkUnitId(),String.valueOf(re.getTypeCode()),String.valueOf(re.getCount())};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("typeCode", re.getTypeCode());
    	values.put("loadSpCount", re.getCount());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * hasAd is part of the key, so outcomes with and without an ad are counted on separate rows.
     */
    private void saveAppGetEvent(RepoAppGet re) {
    	String[] whereColumn = {"eventname","platformId","spaceId","thirdPartySpIds","typeCode","hasAd"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getPlatFormType()),re.getHkUnitId(),re.getThirdPartyUnitId(),String.valueOf(re.getTypeCode()),String.valueOf(re.getHasAd())};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("platformId", re.getPlatFormType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("thirdPartySpIds", re.getThirdPartyUnitId());
    	values.put("typeCode", re.getTypeCode());
    	values.put("hasAd", re.getHasAd());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * Config events are keyed only by pushSpaces and configCode, with no unit or platform columns.
     */
    private void saveConfigEvent(RepoConfig re) {
    	String[] whereColumn = {"eventname","pushSpaces","configCode"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),re.getPushSpaces(),String.valueOf(re.getConfigCode())};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("pushSpaces", re.getPushSpaces());
    	values.put("configCode", re.getConfigCode());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }

    /**
     * adType comes from getAdType(context). It is called twice, once for the key value and once
     * for the stored value, and the two must agree for later events to find this row again.
     */
    private void saveIAClickEvent(Context context, RepoIAClick re) {
    	String[] whereColumn = {"eventname","spaceId","adId","adType","sessionId"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),re.getHkUnitId(),re.getAdId(),String.valueOf(re.getAdType(context)),re.getSessionId()};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("adId", re.getAdId());
    	values.put("adType", re.getAdType(context));
    	values.put("sessionId", re.getSessionId());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * Same keying as the click variant above: unit, ad id, ad type and session.
     */
    private void saveIAShowEvent(Context context, RepoIAShow re) {
    	String[] whereColumn = {"eventname","spaceId","adId","adType","sessionId"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),re.getHkUnitId(),re.getAdId(),String.valueOf(re.getAdType(context)),re.getSessionId()};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("adId", re.getAdId());
    	values.put("adType", re.getAdType(context));
    	values.put("sessionId", re.getSessionId());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * The only key besides the event number is the integer code, so each distinct code gets its
     * own count.
     */
    private void saveIALoadEvent(RepoIALoad re) {
    	String[] whereColumn = {"eventname","code"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getCode())};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("code", re.getCode());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * Keyed only by adId, so repeated events for the same ad build up on one row.
     */
    private void saveIAClashEvent(RepoIAClash re) {
    	String[] whereColumn = {"eventname","adId"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),re.getAdId()};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("adId", re.getAdId());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * Keyed by platform, unit ids and adId. typeCode is left null.
     */
    private void saveDeleteEvent(RepoDelete re) {
    	String[] whereColumn = {"eventname","platformId","spaceId","thirdPartySpIds","adId"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getPlatFormType()),re.getHkUnitId(),re.getThirdPartyUnitId(),re.getAdId()};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("platformId", re.getPlatFormType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("thirdPartySpIds", re.getThirdPartyUnitId());
    	values.put("adId", re.getAdId());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }
    
    /**
     * Same columns as the delete event. The event number in eventname keeps the two types on
     * separate rows.
     */
    private void saveRepeatEvent(RepoRepeat re) {
    	String[] whereColumn = {"eventname","platformId","spaceId","thirdPartySpIds","adId"};
    	String[] whereColumnValue = {String.valueOf(re.getReportType()),String.valueOf(re.getPlatFormType()),re.getHkUnitId(),re.getThirdPartyUnitId(),re.getAdId()};
    	ContentValues values = new ContentValues();
    	values.put("eventname", re.getReportType());
    	values.put("platformId", re.getPlatFormType());
    	values.put("spaceId", re.getHkUnitId());
    	values.put("thirdPartySpIds", re.getThirdPartyUnitId());
    	values.put("adId", re.getAdId());
    	saveContentValues(values,whereColumn,whereColumnValue);
    }

    /**
     * Shared insert-or-increment step. values must already hold the key columns; this method only
     * adds count.
     */
    private void saveContentValues(ContentValues values, String[] whereColumn, String[] whereColumnValue) {
        if (db == null) return;

        String selection = getSelection(whereColumn);
        // Uses the count of the first row matching all key columns. 0 means there is no row yet.
        int currentCount = getCurrentCount(selection, whereColumnValue);
        if (currentCount <= 0) {
            // A first occurrence inserts a new row with count 1.
            values.put("count", 1);
            try {
                db.insert(TABLE_NAME, null, values);
            } catch (Throwable e) {
            }
        } else {
            // A later occurrence rewrites the whole key set together with count+1. For example, a
            // stored count of 4 becomes 5.
            values.put("count", currentCount + 1);
            try {
                // The update hits every row matching the selection. While inserts only happen when
                // no row matches, that is a single row.
                db.update(TABLE_NAME, values, selection, whereColumnValue);
            } catch (Throwable e) {
            }
        }
        
    }

    /**
     * Returns the count of the first matching row. It returns 0 when no row matches, the database
     * is missing, or the query throws, so the caller inserts in each of those cases.
     */
    private int getCurrentCount(String selection, String[] whereColumnValue){
        if (db == null) return 0;

        int currentCount = 0;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{"count"}, selection, whereColumnValue, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                currentCount = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Throwable e) {
        } finally {
            // The cursor is closed on every path, including after an exception, so no database
            // cursor is leaked.
            if (cursor != null)
                cursor.close();
        }
        return currentCount;
    }

    /**
     * Builds one "col=?" clause per column, joined with " and ". For example, {"eventname","code"}
     * gives "eventname=? and code=?". An empty array gives an empty string.
     */
    private String getSelection(String[] whereColumn){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < whereColumn.length; i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            sb.append(whereColumn[i]);
            sb.append("=?");
        }
        return sb.toString();
    }
    
    /**
     * Returns at most number rows with id greater than id, oldest first, wrapped in the base
     * report JSON under "data", with "lastId" set to the highest id included. It returns null when
     * there are no rows, when the database is missing, or when anything throws.
     */
    public JSONObject getRepoJson(Context context, long id, int number) {
        if (BuildConfig.DEBUG)
            L.i(true, "repoAdEvent db getRepoJson " + " id>" + id + "  number=" + number, new Object[0]);

        if (db == null) return null;
        
        JSONArray ja = new JSONArray();

        int totalCount = 0;
        Cursor cursor = null;
        try {
            // The limit string is "offset,count": number=50 yields at most 50 rows.
            cursor = db.query(TABLE_NAME, null, "id>?", new String[]{id + ""}, null, null,"id ASC", 0 + "," + number);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                JSONObject data = null;
                // Every row is converted and added. id is overwritten each time, so after the loop
                // it holds the id of the last row read.
                while (true) {
                    data = csr2Json(cursor);
                    // totalCount sums the per-row counts and is used only for the debug log.
                    totalCount += data.optInt("count");
                    ja.put(data);
                    id = cursor.getLong(cursor.getColumnIndex("id"));
                    cursor.moveToNext();
                    if (cursor.isAfterLast())
                        break;
                }
                // The base object from Tools.getRepoBaseJson carries the shared report fields. The
                // page of rows and the cursor id are added to it.
                JSONObject base = Tools.getRepoBaseJson(context);
                try {
                    if (BuildConfig.DEBUG)
                        L.i(true, "repoAdEvent db getRepoJson " + " find number=" + ja.length() + ",total count=" + totalCount, new Object[0]);
                    base.put("data", ja);
                    // The caller can pass its original id and this lastId to delete to remove
                    // exactly the id range that was just read.
                    base.put("lastId", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return base;
            } else {
            	if (BuildConfig.DEBUG)
            		L.i(true, "repoAdEvent db getRepoJson " + " find number=0", new Object[0]);
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reached when nothing was found or an error occurred. Callers cannot tell these two cases
        // apart.
        return null;
    }

    /**
     * Turns one row into an upload object. The numeric eventname picks a string name and the
     * columns that type stores. An unknown number gives an empty object, and that row then adds 0
     * to the total count.
     */
    private JSONObject csr2Json(Cursor cursor){
        JSONObject object = new JSONObject();
        try {
            int eventname = cursor.getInt(cursor.getColumnIndex("eventname"));
            // Each case reads only the columns its save method fills, so columns a type never
            // writes are left out of the output.
            switch (eventname) {
                case 1:
                    object.put("eventname", "POLY_CONFIG");
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    object.put("pushSpaces", cursor.getString(cursor.getColumnIndex("pushSpaces")));
                    object.put("configCode", cursor.getInt(cursor.getColumnIndex("configCode")));
                    break;
                case 2:
                    object.put("eventname", "POLY_REQUEST");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    break;
                case 3:
                    object.put("eventname", "POLY_SHOW");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    try {
                    	// sessionId goes out under the key "ssnId". The inner catch makes sure a
                    	// failure here does not stop the object that is already built.
                    	object.put("ssnId", cursor.getString(cursor.getColumnIndex("sessionId")));
					} catch (Exception e) {}
                    break;
                case 4:
                    object.put("eventname", "POLY_CLICK");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    try {
                    	object.put("ssnId", cursor.getString(cursor.getColumnIndex("sessionId")));
					} catch (Exception e) {}
                    break;
                case 5:
                    object.put("eventname", "POLY_LOAD_SUCC");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    // Only load-success rows carry st, the comma-joined list of event times
                    // collected by saveSuccessEvent.
                    object.put("st", cursor.getString(cursor.getColumnIndex("st")));
                    break;
                case 6:
                    object.put("eventname", "POLY_LOAD_FAIL");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    // errorCode is read back as a string, matching how it was bound in the key.
                    object.put("errorCode", cursor.getString(cursor.getColumnIndex("errorCode")));
                    break;
                case 7:
                    object.put("eventname", "POLY_CLOSE_CLICK");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    break;
                case 21:
                    object.put("eventname", "POLY_APP_LOAD");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    // loadSpCount is emitted for app-load rows only. It holds the value that was
                    // part of their key.
                    object.put("loadSpCount", cursor.getInt(cursor.getColumnIndex("loadSpCount")));
                    break;
                case 22:
                    object.put("eventname", "POLY_APP_REQUEST");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("typeCode", cursor.getInt(cursor.getColumnIndex("typeCode")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    object.put("hasAd", cursor.getInt(cursor.getColumnIndex("hasAd")));
                    break;
                case 23:
                    object.put("eventname", "POLY_IA_CLICK");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("adType", cursor.getInt(cursor.getColumnIndex("adType")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    try {
                    	object.put("ssnId", cursor.getString(cursor.getColumnIndex("sessionId")));
					} catch (Exception e) {}
                    break;
                case 24:
                    object.put("eventname", "POLY_IA_SHOW");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("adType", cursor.getInt(cursor.getColumnIndex("adType")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    try {
                    	object.put("ssnId", cursor.getString(cursor.getColumnIndex("sessionId")));
					} catch (Exception e) {}
                    break;
                case 25:
                    object.put("eventname", "POLY_IA_LOAD");
                    // The integer code saved by saveIALoadEvent goes out together with its count.
                    object.put("code", cursor.getInt(cursor.getColumnIndex("code")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    break;
                case 26:
                    object.put("eventname", "POLY_IA_CLASH");
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    break;
                case 27:
                    object.put("eventname", "POLY_EXPIRED_DEL");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    break;
                case 28:
                    object.put("eventname", "POLY_REPEAT");
                    object.put("spaceId", cursor.getString(cursor.getColumnIndex("spaceId")));
                    object.put("thirdPartySpIds", cursor.getString(cursor.getColumnIndex("thirdPartySpIds")));
                    object.put("platformId", cursor.getInt(cursor.getColumnIndex("platformId")));
                    object.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
                    object.put("count", cursor.getInt(cursor.getColumnIndex("count")));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    
    /**
     * Deletes ids in the half-open range (startId, lastId], the same lower bound that getRepoJson
     * uses. Rows added after the read get higher ids and are kept. Errors are swallowed, so a
     * failed delete leaves the rows to be sent again.
     */
    public void delete(long startId, long lastId) {
    	if (db == null) return;

    	if (BuildConfig.DEBUG)
            L.i(true, "repoAdEvent db delete " + " startId>" + startId + "  lastId<=" + lastId, new Object[0]);

    	try {
    		db.delete(TABLE_NAME, "id>? and id<=?", new String[]{startId + "", lastId + ""});
		} catch (Throwable e) {}
    }
}
