/*
 * Keeps analytics events as JSON text rows in an SQLite table, each with an event time and its
 * string length, behind one shared instance. insertEvent stores a row and returns the stored total
 * of those lengths, so a caller can tell when enough has built up. queryEvents reads the oldest
 * rows up to a size budget and returns the last event time it took. Passing that time to
 * deleteEventsBefore removes exactly that batch. Each method takes the lock, opens the database,
 * works, then closes it, so calls never overlap.
 */
package com.calsario.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.calsario.sdk.StatisticsSdk;
import com.calsario.sdk.model.EventBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EventsDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "EventsDB.db";
    private static final int DATABASE_VERSION = 4;

    /**
     * Volatile, so a thread that sees a non-null instance in the unlocked check also sees it fully
     * built.
     */
    private static volatile EventsDB instance;

    /**
     * Builds the helper from StatisticsSdk.appContext on the first call, so that field must
     * already hold a context by then; later calls return the same instance.
     */
    public static EventsDB getInstance() {
        if (instance == null) {
            synchronized (EventsDB.class) {
                if (instance == null) {
                    instance = new EventsDB(StatisticsSdk.appContext);
                }
            }
        }
        return instance;
    }

    private final String tableName = "events";
    private final String idColumn = "_id";
    private final String eventColumn = "_event";
    private final String eventTimeColumn = "_event_time";
    private final String eventBytesColumn = "_event_bytes";
    private final String eventTimeIndex = "event_time_index";

    /**
     * Every method opens and closes the database while holding one of these locks. Reads are
     * exclusive too, as each one closes the database that all share.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.writeLock();
    private final Lock writeLock = lock.writeLock();

    /**
     * The check constraint rejects an empty event string, so inserting "" fails and insert returns
     * -1 rather than storing a row.
     */
    private final String createTableSql = "CREATE TABLE IF NOT EXISTS " +

            tableName + "(" +
            idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            eventColumn + " TEXT NOT NULL," +
            "check(" + eventColumn + " <> ''));";

    private final String createTableWithTimeSql = "CREATE TABLE IF NOT EXISTS " +

            tableName + "(" +
            idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            eventColumn + " TEXT NOT NULL," +
            eventTimeColumn + " INTEGER," +
            "check(" + eventColumn + " <> ''));";

    private final String createTableWithBytesSql = "CREATE TABLE IF NOT EXISTS " +

            tableName + "(" +
            idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            eventColumn + " TEXT NOT NULL," +
            eventTimeColumn + " INTEGER," +
            eventBytesColumn + " INTEGER," +
            "check(" + eventColumn + " <> ''));";

    /**
     * Has no IF NOT EXISTS, so it runs only where the table was just created, or in the upgrade
     * from version 1, whose table had no time column to index.
     */
    private final String createIndexSql = "CREATE INDEX " + eventTimeIndex + " ON " + tableName + "(" + eventTimeColumn + ");";

    public EventsDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 创建事件数据库，并创建索引
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first means creation always yields the newest schema with all three data
        // columns, even if an older table is somehow present.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        db.execSQL(createTableWithBytesSql);
        db.execSQL(createIndexSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps fall through, so a version 1 database passes every later step. The time
        // default is fixed when the upgrade runs, so all old rows share one time and leave
        // together in one batch.
        if (oldVersion <= 1) {
            // 旧版本数据库没有eventTime字段,升级时添加
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + eventTimeColumn + " INTEGER DEFAULT " + System.currentTimeMillis());
            db.execSQL(createIndexSql);
        }
        if (oldVersion <= 2) {
            // 旧版本数据库没有eventBytesColumn字段,升级时添加
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + eventBytesColumn + " INTEGER DEFAULT 200");
        }
        if (oldVersion <= 3) {
            // A database at version 2 or lower already gained the column in the step above, and
            // adding it twice would throw; the check lets only a version 3 table lacking it get
            // it.
            if (!columnExists(db, tableName, eventBytesColumn)) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + eventBytesColumn + " INTEGER DEFAULT 200");

            }
        }
    }

    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            int columnIndex = cursor.getColumnIndexOrThrow("name");

            while (cursor.moveToNext()) {
                String name = cursor.getString(columnIndex);
                if (name.equals(columnName)) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Stores the event's string length as its size, then sums the sizes of every row, including
     * the new one, and returns that sum with the insert result.
     */
    public EventBeansByAddWapper insertEvent(String event, long eventTime) {
        SQLiteDatabase db = null;
        boolean success = false;
        Cursor cursor = null;
        long
                eventBytes = 0l;
        try {
            writeLock.lock();
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(eventColumn, event);
            values.put(eventTimeColumn, eventTime);
            values.put(eventBytesColumn, event.length());
            // A failed insert returns -1 instead of throwing, so the sum still runs and reports
            // the existing total.
            success = db.insert(tableName, null, values) != -1;
            String str = "SELECT sum(" + eventBytesColumn + ") as bytes FROM " + tableName;
            cursor = db.rawQuery(str, null);
            if (cursor.moveToFirst()) {
                eventBytes = cursor.getLong(cursor.getColumnIndex("bytes"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            writeLock.unlock();
        }
        return new EventBeansByAddWapper(success, eventBytes);
    }

    /**
     * Walks the rows in time order, adding each size until the total reaches byteLimit. After that
     * it keeps taking rows with the same time as the row that crossed the limit. Example: limit
     * 500 and rows (time 10, 200), (20, 200), (20, 200), (30, 200). The total reaches 600 on the
     * third row, so the time becomes 20. The row at 30 then breaks the loop, and three events
     * return with time 20.
     */
    public EventBeansByGetWapper queryEvents(long byteLimit) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<EventBean> events = new ArrayList<>();
        String event = "";
        long
                eventTime = 0l;
        try {
            readLock.lock();
            db = this.getReadableDatabase();
            String str = "SELECT * FROM " + tableName + " ORDER BY " + eventTimeColumn + " ASC";
            cursor = db.rawQuery(str, null);

            // An empty table gives an empty list and time 0.
            if (!cursor.moveToFirst()) {
                return new EventBeansByGetWapper(events, eventTime);
            }
            long syncBytes = 0l;
            // With byteLimit 0 or less, the first row already meets the limit and its time differs
            // from the initial 0, so nothing is returned and the time is 0.
            do {
                // Rows of the bounding time go in too, since deleteEventsBefore removes them all.
                if (syncBytes >= byteLimit && cursor.getLong(cursor.getColumnIndex(eventTimeColumn)) != eventTime) {
                    break;
                }
                event = cursor.getString(cursor.getColumnIndex(eventColumn));
                long
                        eventBytes = cursor.getLong(cursor.getColumnIndex(eventBytesColumn));
                syncBytes += eventBytes;
                // A parse failure lands in the catch below. The events parsed so far are returned
                // with whatever time was recorded, which is 0 if no bound was reached.
                EventBean bean = new Gson().fromJson(event, EventBean.class);
                events.add(bean);
                // 累计字节数达到上限，记录该条事件的时间
                if (syncBytes >= byteLimit) {
                    eventTime = cursor.getLong(cursor.getColumnIndex(eventTimeColumn));
                    // Continue moves on to the next row. Rows sharing this time are added, and the
                    // first row with a different time breaks at the top.
                    continue;
                }
                // 已经是最后一条事件
                if (cursor.isLast()) {
                    // The budget was not reached, so every row is taken and the bound becomes the
                    // newest row's time.
                    eventTime = cursor.getLong(cursor.getColumnIndex(eventTimeColumn));
                    break;
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            readLock.unlock();
        }
        return new EventBeansByGetWapper(events, eventTime);
    }

    /**
     * Deletes every row. Failures are swallowed, so the caller cannot tell if the clear did not
     * happen.
     */
    public void clearEvents() {
        SQLiteDatabase db = null;
        try {
            writeLock.lock();
            db = this.getWritableDatabase();
            db.delete(tableName, null, null);
        } catch (Exception e) {
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            writeLock.unlock();
        }
    }

    public void deleteEventsBefore(long eventTime) {
        SQLiteDatabase db = null;
        try {
            writeLock.lock();
            db = this.getWritableDatabase();
            // Inclusive bound, matching queryEvents, which takes every row at its returned time.
            db.delete(tableName, eventTimeColumn + " <=? ", new String[]{Long.toString(eventTime)});
        } catch (Exception e) {
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            writeLock.unlock();
        }
    }


    /**
     * Reports false when the count query fails, as well as when rows exist.
     */
    public boolean isEmpty() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean isEmpty = false;
        try {
            readLock.lock();
            db = this.getReadableDatabase();
            String str = "SELECT COUNT(*) FROM " + tableName;
            cursor = db.rawQuery(str, null);
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count <= 0) {
                    isEmpty = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            readLock.unlock();
        }
        return isEmpty;
    }

    /**
     * Returns 0 when the query fails, which looks the same as an empty table.
     */
    public long getEventCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        long count = 0l;
        try {
            readLock.lock();
            db = this.getWritableDatabase();
            String str = "SELECT count(*) as count FROM " + tableName;
            cursor = db.rawQuery(str, null);
            if (cursor.moveToFirst()) {
                count = cursor.getLong(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            readLock.unlock();
        }
        return count;
    }

    /**
     * success is the insert outcome. bytes is the total stored size after the insert, or 0 when
     * it threw.
     */
    public static class EventBeansByAddWapper {
        public boolean success;
        public long bytes;

        public EventBeansByAddWapper(boolean success, long bytes) {
            this.success = success;
            this.bytes = bytes;
        }
    }

    /**
     * Holds the events read by queryEvents with the time bounding them; that time is what
     * deleteEventsBefore needs to remove the same rows.
     */
    public static class EventBeansByGetWapper {
        public List<EventBean> events;
        public long time;

        public EventBeansByGetWapper(List<EventBean> events, long time) {
            this.events = events;
            this.time = time;
        }
    }
}
