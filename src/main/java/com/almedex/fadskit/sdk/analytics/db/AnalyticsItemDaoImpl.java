/*
 * Stores analytics records in the SQLite table analytics_item through Room. It can insert a
 * record, overwrite records by id, fold an amount into a matching record's running sum and count,
 * read records by send status, and delete records by send status. The constructor builds four
 * reusable statements on the shared RoomDatabase. Each method binds its arguments, runs inside a
 * transaction and commits only if the statement finishes without throwing. Dates go into and out
 * of the table as text through AnalyticsDates.instance, so the stored date column and every date
 * filter depend on that one text format.
 */
package com.almedex.fadskit.sdk.analytics.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AnalyticsItemDaoImpl implements AnalyticsDao {
    /**
     * The database that all adapters and shared statements are built on; it is also the object
     * every method begins and ends its transactions on.
     */
    private final RoomDatabase database;

    /**
     * Binds the 11 entity fields in table column order for the insert statement.
     */
    private final EntityInsertionAdapter<AnalyticsEntity> insertionAdapter;

    /**
     * Binds the same 11 fields, then binds the id a second time as parameter 12 for the WHERE
     * clause.
     */
    private final EntityDeletionOrUpdateAdapter<AnalyticsEntity> updateAdapter;

    /**
     * Holds one compiled copy of the accumulate-into-row UPDATE. Each use must pair acquire with
     * release.
     */
    private final SharedSQLiteStatement incrementSumStatement;

    /**
     * Holds one compiled copy of the delete-by-status statement, reused in the same
     * acquire/release way.
     */
    private final SharedSQLiteStatement deleteBySendStatusStatement;

    public AnalyticsItemDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<AnalyticsEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL before it is stored. OR IGNORE skips a
                // row that breaks a constraint instead of throwing.
                return "INSERT OR IGNORE INTO `analytics_item` (`id`,`count`,`sum`,`date`,`network`,`oid`,`waterfall`,`type`,`sendStatus`,`appver`,`revenue`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AnalyticsEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCount());
                stmt.bindDouble(3, value.getSum());
                // A null Date or a null formatted result is stored as SQL NULL rather than as a
                // string.
                final String _tmp = AnalyticsDates.instance.formatDate(value.getDate());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                if (value.getNetwork() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNetwork());
                }
                stmt.bindLong(6, value.getOid());
                if (value.getWaterfall() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getWaterfall());
                }
                if (value.getType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getType());
                }
                stmt.bindLong(9, value.getSendStatus());
                if (value.getAppVer() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAppVer());
                }
                if (value.getRevenue() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getRevenue());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AnalyticsEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE lets an update that breaks a uniqueness constraint replace the row it
                // clashes with, instead of failing.
                return "UPDATE OR REPLACE `analytics_item` SET `id` = ?,`count` = ?,`sum` = ?,`date` = ?,`network` = ?,`oid` = ?,`waterfall` = ?,`type` = ?,`sendStatus` = ?,`appver` = ?,`revenue` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AnalyticsEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCount());
                stmt.bindDouble(3, value.getSum());
                final String _tmp = AnalyticsDates.instance.formatDate(value.getDate());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                if (value.getNetwork() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNetwork());
                }
                stmt.bindLong(6, value.getOid());
                if (value.getWaterfall() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getWaterfall());
                }
                if (value.getType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getType());
                }
                stmt.bindLong(9, value.getSendStatus());
                if (value.getAppVer() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAppVer());
                }
                if (value.getRevenue() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getRevenue());
                }
                // Parameter 12 is the WHERE id, so the row is matched by the entity's id before it
                // is rewritten.
                stmt.bindLong(12, value.getId());
            }
        };
        this.incrementSumStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // A row grows only while count + 1 stays within the cap in the second parameter.
                // The new sum is rounded to 2 decimal places. Every other column must be equal,
                // and a NULL parameter never compares equal in SQL, so it matches no row.
                final String _query = "UPDATE analytics_item SET sum = (round(sum + ?, 2)), count = count + 1 WHERE count + 1 <= ? AND date = ?  AND waterfall = ? AND oid = ? AND type = ? AND sendStatus = ? AND appver = ?";
                return _query;
            }
        };
        this.deleteBySendStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The subquery only returns values equal to the bound status, so this deletes
                // every row whose sendStatus equals that value.
                final String _query = "DELETE FROM analytics_item WHERE analytics_item.sendStatus IN (SELECT analytics_item.sendStatus FROM analytics_item WHERE analytics_item.sendStatus = ?)";
                return _query;
            }
        };
    }

    @Override
    public long insert(AnalyticsEntity analytics) {
        // Room throws here if the call comes from inside a suspending transaction, where a
        // blocking call is not allowed.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long _result = this.insertionAdapter.insertAndReturnId(analytics);
            // This is reached only if the insert did not throw; otherwise endTransaction rolls the
            // insert back.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int insertAll(List<AnalyticsEntity> analyticsList) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int _total = 0;
            // handleMultiple runs the update once per entity and adds up the changed-row counts.
            _total += this.updateAdapter.handleMultiple(analyticsList);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateFieldsSumAndCount(final double sum, final Date date, final String currentBannerWater, final int bannerType, final String networkName, final String appver, final int analyticsMaxCount, final int sendStatusDefault) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement must be released even if binding or execution fails, which the
        // finally block below guarantees.
        final SupportSQLiteStatement _stmt = this.incrementSumStatement.acquire();
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, sum);
        _argIndex = 2;
        // The cap is compared against count + 1, so the largest count a row can reach is exactly
        // analyticsMaxCount.
        _stmt.bindLong(_argIndex, analyticsMaxCount);
        _argIndex = 3;
        final String _tmp = AnalyticsDates.instance.formatDate(date);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 4;
        if (currentBannerWater == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, currentBannerWater);
        }
        _argIndex = 5;
        // bannerType is bound to the oid placeholder, position 5.
        _stmt.bindLong(_argIndex, bannerType);
        _argIndex = 6;
        if (networkName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            // networkName is bound to the type placeholder, position 6.
            _stmt.bindString(_argIndex, networkName);
        }
        _argIndex = 7;
        _stmt.bindLong(_argIndex, sendStatusDefault);
        _argIndex = 8;
        if (appver == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appver);
        }
        // The transaction starts only after binding, so a failure while binding leaves no
        // transaction open.
        this.database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            // Released after endTransaction, so the statement can be reused by the next call.
            this.incrementSumStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAllSendRecords(int sendStatus) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteBySendStatusStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sendStatus);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteBySendStatusStatement.release(_stmt);
        }
    }

    @Override
    public List<AnalyticsEntity> getAnalyticsEntitiesForSend(int count, Date date, int sendStatus) {
        final String _sql = "SELECT * FROM analytics_item WHERE (analytics_item.count >= ? OR analytics_item.date < ?) AND analytics_item.sendStatus = ?";
        // RoomSQLiteQuery comes from a shared pool sized for 3 arguments; it is returned to the
        // pool in the inner finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, count);
        _argIndex = 2;
        final String _tmp = AnalyticsDates.instance.formatDate(date);
        if (_tmp == null) {
            // If the date is null, "date < NULL" is never true, so only the count test can select
            // a row.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, sendStatus);
        this.database.assertNotSuspendingTransaction();
        // Reading the whole cursor inside one transaction keeps every row on one connection and
        // one view of the table while it is walked.
        this.database.beginTransaction();
        try {
            // The false argument turns off cancellation; the null is the CancellationSignal.
            final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
            try {

                // Columns are found by name once, before the loop, because SELECT * gives
                // positions that depend on the table. A missing column throws
                // IllegalArgumentException.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
                final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
                final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                final int _cursorIndexOfNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "network");
                final int _cursorIndexOfOid = CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
                final int _cursorIndexOfWaterfall = CursorUtil.getColumnIndexOrThrow(_cursor, "waterfall");
                final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
                final int _cursorIndexOfAppver = CursorUtil.getColumnIndexOrThrow(_cursor, "appver");
                final int _cursorIndexOfRevenue = CursorUtil.getColumnIndexOrThrow(_cursor, "revenue");
                // The cursor's row count sets the list's starting capacity; an empty result gives
                // an empty list, not null.
                List<AnalyticsEntity> _result = new ArrayList<AnalyticsEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final AnalyticsEntity _item;
                    final int _tmpId;
                    // id, count, oid and sendStatus are read as Java int, so they fit the
                    // AnalyticsEntity constructor used below.
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                    final int _tmpCount;
                    _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                    final double _tmpSum;
                    _tmpSum = _cursor.getDouble(_cursorIndexOfSum);
                    final Date _tmpDate;
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfDate)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfDate);
                    }
                    // parseDate receives null when the column is NULL, so any null handling is up
                    // to AnalyticsDates.
                    _tmpDate = AnalyticsDates.instance.parseDate(_tmp_1);
                    final String _tmpNetwork;
                    if (_cursor.isNull(_cursorIndexOfNetwork)) {
                        _tmpNetwork = null;
                    } else {
                        _tmpNetwork = _cursor.getString(_cursorIndexOfNetwork);
                    }
                    final int _tmpOid;
                    _tmpOid = _cursor.getInt(_cursorIndexOfOid);
                    final String _tmpWaterfall;
                    if (_cursor.isNull(_cursorIndexOfWaterfall)) {
                        _tmpWaterfall = null;
                    } else {
                        _tmpWaterfall = _cursor.getString(_cursorIndexOfWaterfall);
                    }
                    final String _tmpType;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmpType = null;
                    } else {
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                    }
                    final int _tmpSendStatus;
                    _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
                    final String _tmpAppver;
                    if (_cursor.isNull(_cursorIndexOfAppver)) {
                        _tmpAppver = null;
                    } else {
                        _tmpAppver = _cursor.getString(_cursorIndexOfAppver);
                    }
                    final String _tmpRevenue;
                    if (_cursor.isNull(_cursorIndexOfRevenue)) {
                        _tmpRevenue = null;
                    } else {
                        _tmpRevenue = _cursor.getString(_cursorIndexOfRevenue);
                    }
                    // The arguments follow the same field order used by the bind methods above.
                    _item = new AnalyticsEntity(_tmpId, _tmpCount, _tmpSum, _tmpDate, _tmpNetwork, _tmpOid, _tmpWaterfall, _tmpType, _tmpSendStatus, _tmpAppver, _tmpRevenue);
                    _result.add(_item);
                }
                // Commits the read-only transaction; if mapping throws, this line is skipped and
                // endTransaction rolls back instead.
                this.database.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed and the query returned to the pool before the transaction
                // ends.
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<AnalyticsEntity> getAllRecordWithStatusInProgress(int sendStatus) {
        final String _sql = "SELECT * FROM analytics_item WHERE analytics_item.sendStatus = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sendStatus);
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The query uses the same transaction, cursor and cleanup order as the method above:
            // close the cursor, release the query, then end the transaction.
            Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
                final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
                final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                final int _cursorIndexOfNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "network");
                final int _cursorIndexOfOid = CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
                final int _cursorIndexOfWaterfall = CursorUtil.getColumnIndexOrThrow(_cursor, "waterfall");
                final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
                final int _cursorIndexOfAppver = CursorUtil.getColumnIndexOrThrow(_cursor, "appver");
                final int _cursorIndexOfRevenue = CursorUtil.getColumnIndexOrThrow(_cursor, "revenue");
                List<AnalyticsEntity> _result = new ArrayList<AnalyticsEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final AnalyticsEntity _item;
                    final int _tmpId;
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                    final int _tmpCount;
                    _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                    final double _tmpSum;
                    _tmpSum = _cursor.getDouble(_cursorIndexOfSum);
                    final Date _tmpDate;
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfDate)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfDate);
                    }
                    // The stored date text is turned back into a Date through the same
                    // AnalyticsDates instance that wrote it.
                    _tmpDate = AnalyticsDates.instance.parseDate(_tmp);
                    final String _tmpNetwork;
                    if (_cursor.isNull(_cursorIndexOfNetwork)) {
                        _tmpNetwork = null;
                    } else {
                        _tmpNetwork = _cursor.getString(_cursorIndexOfNetwork);
                    }
                    final int _tmpOid;
                    _tmpOid = _cursor.getInt(_cursorIndexOfOid);
                    final String _tmpWaterfall;
                    if (_cursor.isNull(_cursorIndexOfWaterfall)) {
                        _tmpWaterfall = null;
                    } else {
                        _tmpWaterfall = _cursor.getString(_cursorIndexOfWaterfall);
                    }
                    final String _tmpType;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmpType = null;
                    } else {
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                    }
                    final int _tmpSendStatus;
                    _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
                    final String _tmpAppver;
                    if (_cursor.isNull(_cursorIndexOfAppver)) {
                        _tmpAppver = null;
                    } else {
                        _tmpAppver = _cursor.getString(_cursorIndexOfAppver);
                    }
                    final String _tmpRevenue;
                    if (_cursor.isNull(_cursorIndexOfRevenue)) {
                        _tmpRevenue = null;
                    } else {
                        _tmpRevenue = _cursor.getString(_cursorIndexOfRevenue);
                    }
                    _item = new AnalyticsEntity(_tmpId, _tmpCount, _tmpSum, _tmpDate, _tmpNetwork, _tmpOid, _tmpWaterfall, _tmpType, _tmpSendStatus, _tmpAppver, _tmpRevenue);
                    _result.add(_item);
                }
                // An empty match gives an empty list and still commits.
                this.database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The list is empty because every Date is converted through direct AnalyticsDates calls inside
     * this class, not through registered type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
