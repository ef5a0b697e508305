/*
 * Gives Room the concrete database for AppDatabase: it creates and validates the single
 * analytics_item table, opens it through the configured SQLite helper factory and builds one
 * AnalyticsDao on first use. createOpenHelper wires in a RoomOpenHelper delegate with schema
 * version 1. That delegate writes the identity hash into room_master_table when it creates the
 * tables, so the hash can be compared on later opens. onOpen stores the database and starts
 * invalidation tracking before user callbacks run. clearAllTables empties the table inside a
 * transaction and then compacts the file.
 */
package com.almedex.fadskit.sdk.analytics.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation Room.databaseBuilder looks up for AppDatabase, kept by hand like
 * AnalyticsItemDaoImpl. The table matches that DAO: date as text, the app version column "appver".
 */
public final class AppDatabase_Impl extends AppDatabase {
    private static final String IDENTITY_HASH = "afeb7ee8528507b278eb3bbd6ffc9182";

    private volatile AnalyticsDao analyticsDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate's version is 1, and IDENTITY_HASH is passed both as the identity hash and
        // as the legacy hash that RoomOpenHelper checks against room_master_table.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The column names, types and NOT NULL flags here must match the TableInfo built
                // in onValidateSchema; any difference makes validation fail when the database
                // opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS `analytics_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `count` INTEGER NOT NULL, `sum` REAL NOT NULL, `date` TEXT NOT NULL, `network` TEXT NOT NULL, `oid` INTEGER NOT NULL, `waterfall` TEXT NOT NULL, `type` TEXT NOT NULL, `sendStatus` INTEGER NOT NULL, `appver` TEXT NOT NULL, `revenue` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `analytics_item`");
                // Guarded because mCallbacks may be null when no callbacks were added.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database must be assigned and invalidation tracking set up before the user
                // onOpen callbacks run. A callback that queries then finds a ready database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The capacity of 11 matches the eleven columns below. Only id is a primary key,
                // at position 1; every other column uses 0.
                final HashMap<String, TableInfo.Column> columns = new HashMap<>(11);
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("sum", new TableInfo.Column("sum", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("network", new TableInfo.Column("network", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("oid", new TableInfo.Column("oid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("waterfall", new TableInfo.Column("waterfall", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("sendStatus", new TableInfo.Column("sendStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("appver", new TableInfo.Column("appver", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("revenue", new TableInfo.Column("revenue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo expected = new TableInfo(AnalyticsTable.tableName, columns,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo found = TableInfo.read(db, AnalyticsTable.tableName);
                // Any difference in columns, foreign keys or indices fails the open. The message
                // shows both the expected and the found table.
                if (!expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, AnalyticsTable.tableName
                            + "(AnalyticsEntity).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(openCallback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so only analytics_item is observed.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0), AnalyticsTable.tableName);
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread refuses calls made on the main thread.
        assertNotMainThread();
        final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // The checkpoint and the VACUUM run in finally, so they happen even if the delete fails.
        // VACUUM is skipped while an outer transaction is still open, because SQLite cannot vacuum
        // inside one.
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `analytics_item`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> converters = new HashMap<>();
        // Room reads this map to learn which type converters AnalyticsDao needs.
        converters.put(AnalyticsDao.class, AnalyticsItemDaoImpl.getRequiredConverters());
        return converters;
    }

    @Override
    public AnalyticsDao analyticsDao() {
        // Double-checked locking on the volatile field. Once the DAO exists, the first read
        // returns without locking. The second check inside synchronized keeps it to one instance
        // when two threads race.
        if (analyticsDao != null) {
            return analyticsDao;
        }
        synchronized (this) {
            if (analyticsDao == null) {
                analyticsDao = new AnalyticsItemDaoImpl(this);
            }
            return analyticsDao;
        }
    }
}
