/*
 * Keeps friend and history user profiles in a local SQLite file with two tables of nearly
 * identical columns, both keyed by uid. A caller builds a DBManager with a Context and calls
 * open(). open() goes through the inner SQLiteOpenHelper to create or upgrade the schema and
 * stores the resulting handle in the static mDB. Every insert, update, query and delete method
 * then runs directly on that one shared handle. Inserts try a plain insert and fall back to an
 * update when the uid already exists, so they act as upserts. Friend rows can be hidden through a
 * remove flag instead of being deleted, and the friend queries filter on it; query methods hand
 * back Cursors without closing them.
 */
package com.zalleria.alozh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalleria.alozh.model.FriendUserInfo;
import com.zalleria.alozh.model.HistoryUserInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds no row state of its own; each method builds a fresh ContentValues or selection and runs
 * its statements at once on mDB, with no transaction around multi-row work.
 */
public class DBManager {

    /**
     * Helper made by this instance's latest open(); the next open() closes it before replacing it.
     */
    private DatabaseHelper dbHelper;

    /**
     * Context handed to every new DatabaseHelper; the database file is resolved against it.
     */
    private Context context;

    /**
     * Static, so all DBManager instances use whichever handle the most recent open() stored. Every
     * data method dereferences it directly, so open() must have run first. After close() the field
     * still holds the closed handle, and calls on it throw IllegalStateException.
     */
    public static SQLiteDatabase mDB;

    /**
     * Only keeps the context; no database work happens until open().
     */
    public DBManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * Creates a new helper on every call and replaces the shared handle after closing the old
     * one. getWritableDatabase creates or upgrades the file on first use.
     */
    public DBManager open() throws SQLException {
        // Closing the previous helper first releases the connection it holds before a new helper
        // reopens the same file.
        if (dbHelper != null) dbHelper.close();
        // Also closes a handle that another instance opened, since this instance's helper does not
        // own that one.
        close();
        dbHelper = new DatabaseHelper(context);
        // If getWritableDatabase throws, the exception leaves open() and mDB keeps its previous,
        // now closed, handle.
        mDB = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes only the shared handle and leaves dbHelper as is. The null and isOpen checks let it
     * run when nothing was opened or when the handle is already closed.
     */
    public void close() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
        }
    }

    /**
     * Writes every friend column from the object as an upsert keyed by uid. It returns the new row
     * id when the insert succeeds, the number of changed rows when it falls back to update, or -1
     * when both fail. For example, inserting uid "u1" a second time breaks the primary key, so the
     * update path runs and normally returns 1.
     */
    public long insertFriendUser(FriendUserInfo friendUserInfo){
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseHelper.KEY_UID, friendUserInfo.getUId());
        initialValues.put(DatabaseHelper.KEY_EMAIL, friendUserInfo.getEmail());
        initialValues.put(DatabaseHelper.KEY_DISPLAYNAME, friendUserInfo.getDisplayname());
        initialValues.put(DatabaseHelper.KEY_WHATSUP, friendUserInfo.getWhatsup());
        initialValues.put(DatabaseHelper.KEY_REGION, friendUserInfo.getRegion());

        // Gender codes 0, 1 and 2 map to the stored words. Any other code leaves gender out, so a
        // fresh row gets null and the update fallback keeps the stored value.
        switch(friendUserInfo.getGender()) {
            case 0:
                initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.MAN);
                break;
            case 1:
                initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.WOMAN);
                break;
            case 2:
                initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.OTHERS);
                break;
        }
        // Age is written as text to match its VARCHAR column; for example 25 becomes "25".
        initialValues.put(DatabaseHelper.KEY_AGE, String.valueOf(friendUserInfo.getAgeyear()));
        initialValues.put(DatabaseHelper.KEY_PROFILE_PHOTO, friendUserInfo.getProfileImageUrl());
        initialValues.put(DatabaseHelper.KEY_SCREENSHOT_PHOTO, friendUserInfo.getScreenshotImagePath());
        initialValues.put(DatabaseHelper.KEY_SHARE_PROFILE_ALLOW, friendUserInfo.getIsshareprofile());
        initialValues.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, friendUserInfo.getIsscreenshot());
        initialValues.put(DatabaseHelper.KEY_LAST_CONNECTION_TIME, friendUserInfo.getLastConnectdate());
        initialValues.put(DatabaseHelper.KEY_REGISTER_TIME, friendUserInfo.getRegisterdate());
        initialValues.put(DatabaseHelper.KEY_LIKE_POINT, friendUserInfo.getLikeCount());
        initialValues.put(DatabaseHelper.KEY_DISLIKE_POINT, friendUserInfo.getDisLikeCount());
        // Booleans become 0 or 1 in INT columns; getFriendUserAll and getFriendUser select only
        // rows whose remove equals 0.
        initialValues.put(DatabaseHelper.KEY_BLOCK, friendUserInfo.isBlock() ? 1:0);
        initialValues.put(DatabaseHelper.KEY_REMOVE, friendUserInfo.isRemove() ? 1:0);
        initialValues.put(DatabaseHelper.KEY_COMMENT, friendUserInfo.getComment());
        initialValues.put(DatabaseHelper.KEY_FRIEND_TYPE, friendUserInfo.getFriendType());
        initialValues.put(DatabaseHelper.KEY_PROFILE_DATETIME, friendUserInfo.getProfileDatetime());
        initialValues.put(DatabaseHelper.KEY_PROFILEBG_DATETIME, friendUserInfo.getProfilebgDatetime());
        long ret;
        try {
            // insertOrThrow raises SQLException on a uid conflict, and that is what reaches the
            // update fallback below. Plain insert would only log the conflict and return -1.
            ret = mDB.insertOrThrow(DatabaseHelper.FRIEND_TABLE, null, initialValues);
        } catch (SQLException e) {
            // The -1 stays the result only if the update below also throws.
            ret = -1;
            e.printStackTrace();

            try {
                // uid is dropped so the update only matches on the key and never rewrites it; all
                // other columns overwrite the stored row.
                initialValues.remove(DatabaseHelper.KEY_UID);
                ret = mDB.update(DatabaseHelper.FRIEND_TABLE, initialValues, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(friendUserInfo.getUId())});
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Applies the single-item insert-or-update to each list element as its own statement. A
     * failure on one element is logged and the loop goes on, and rows already written stay
     * written. The result is true for any list, including an empty one, so per-row outcomes are
     * not reported.
     */
    public boolean insertFriendUser(ArrayList<FriendUserInfo> friendUserInfoList){
        Iterator<FriendUserInfo> it = friendUserInfoList.iterator();
        while (it.hasNext()) {
            FriendUserInfo friendUserInfo = (FriendUserInfo)it.next();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DatabaseHelper.KEY_UID, friendUserInfo.getUId());
            initialValues.put(DatabaseHelper.KEY_EMAIL, friendUserInfo.getEmail());
            initialValues.put(DatabaseHelper.KEY_DISPLAYNAME, friendUserInfo.getDisplayname());
            initialValues.put(DatabaseHelper.KEY_WHATSUP, friendUserInfo.getWhatsup());
            initialValues.put(DatabaseHelper.KEY_REGION, friendUserInfo.getRegion());

            switch(friendUserInfo.getGender()) {
                case 0:
                    initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.MAN);
                    break;
                case 1:
                    initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.WOMAN);
                    break;
                case 2:
                    initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.OTHERS);
                    break;
            }
            initialValues.put(DatabaseHelper.KEY_AGE, String.valueOf(friendUserInfo.getAgeyear()));
            initialValues.put(DatabaseHelper.KEY_PROFILE_PHOTO, friendUserInfo.getProfileImageUrl());
            initialValues.put(DatabaseHelper.KEY_SCREENSHOT_PHOTO, friendUserInfo.getScreenshotImagePath());
            initialValues.put(DatabaseHelper.KEY_SHARE_PROFILE_ALLOW, friendUserInfo.getIsshareprofile());
            initialValues.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, friendUserInfo.getIsscreenshot());
            initialValues.put(DatabaseHelper.KEY_LAST_CONNECTION_TIME, friendUserInfo.getLastConnectdate());
            initialValues.put(DatabaseHelper.KEY_REGISTER_TIME, friendUserInfo.getRegisterdate());
            initialValues.put(DatabaseHelper.KEY_LIKE_POINT, friendUserInfo.getLikeCount());
            initialValues.put(DatabaseHelper.KEY_DISLIKE_POINT, friendUserInfo.getDisLikeCount());
            initialValues.put(DatabaseHelper.KEY_BLOCK, friendUserInfo.isBlock() ? 1:0);
            // Unlike the single-item insert, this writes remove as 0 whatever the object's flag.
            // Every listed friend, on both the insert and update paths, therefore loses a hide set
            // by updateFriendUserHide.
            initialValues.put(DatabaseHelper.KEY_REMOVE, 0);
            initialValues.put(DatabaseHelper.KEY_COMMENT, friendUserInfo.getComment());
            initialValues.put(DatabaseHelper.KEY_FRIEND_TYPE, friendUserInfo.getFriendType());
            initialValues.put(DatabaseHelper.KEY_PROFILE_DATETIME, friendUserInfo.getProfileDatetime());
            initialValues.put(DatabaseHelper.KEY_PROFILEBG_DATETIME, friendUserInfo.getProfilebgDatetime());
            try {
                mDB.insertOrThrow(DatabaseHelper.FRIEND_TABLE, null, initialValues);
            } catch (SQLException e) {
                e.printStackTrace();

                try {
                    // Removing uid touches only this element's own ContentValues, which is built
                    // fresh on each pass.
                    initialValues.remove(DatabaseHelper.KEY_UID);
                    mDB.update(DatabaseHelper.FRIEND_TABLE, initialValues, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(friendUserInfo.getUId())});
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Upserts into the history table with the same insert-then-update scheme and return values as
     * insertFriendUser. The history table has no friendtype column, and this method writes neither
     * registertime nor remove. A new row therefore leaves those two columns null, and the update
     * path keeps their stored values.
     */
    public long insertHistoryUser(HistoryUserInfo historyUserInfo){
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseHelper.KEY_UID, historyUserInfo.getUId());
        initialValues.put(DatabaseHelper.KEY_EMAIL, historyUserInfo.getEmail());
        initialValues.put(DatabaseHelper.KEY_DISPLAYNAME, historyUserInfo.getDisplayname());
        initialValues.put(DatabaseHelper.KEY_WHATSUP, historyUserInfo.getWhatsup());
        initialValues.put(DatabaseHelper.KEY_REGION, historyUserInfo.getRegion());

        // Same gender mapping as for friends; an unknown code is left out of the values.
        switch(historyUserInfo.getGender()) {
            case 0:
                initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.MAN);
                break;
            case 1:
                initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.WOMAN);
                break;
            case 2:
                initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.OTHERS);
                break;
        }
        initialValues.put(DatabaseHelper.KEY_AGE, String.valueOf(historyUserInfo.getAgeyear()));
        initialValues.put(DatabaseHelper.KEY_PROFILE_PHOTO, historyUserInfo.getProfileImageUrl());
        initialValues.put(DatabaseHelper.KEY_SCREENSHOT_PHOTO, historyUserInfo.getScreenshotImagePath());
        initialValues.put(DatabaseHelper.KEY_SHARE_PROFILE_ALLOW, historyUserInfo.getIsshareprofile());
        initialValues.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, historyUserInfo.getIsscreenshot());
        initialValues.put(DatabaseHelper.KEY_LAST_CONNECTION_TIME, historyUserInfo.getLastConnectdate());
        initialValues.put(DatabaseHelper.KEY_LIKE_POINT, historyUserInfo.getLikeCount());
        initialValues.put(DatabaseHelper.KEY_DISLIKE_POINT, historyUserInfo.getDisLikeCount());
        initialValues.put(DatabaseHelper.KEY_BLOCK, historyUserInfo.isBlock() ? 1:0);
        initialValues.put(DatabaseHelper.KEY_COMMENT, historyUserInfo.getComment());
        initialValues.put(DatabaseHelper.KEY_PROFILE_DATETIME, historyUserInfo.getProfileDatetime());
        initialValues.put(DatabaseHelper.KEY_PROFILEBG_DATETIME, historyUserInfo.getProfilebgDatetime());
        long ret;
        try {
            // A repeated uid raises the primary-key error that sends control to the update branch.
            ret = mDB.insertOrThrow(DatabaseHelper.HISTORY_TABLE, null, initialValues);
        } catch (SQLException e) {
            ret = -1;
            e.printStackTrace();

            try {
                initialValues.remove(DatabaseHelper.KEY_UID);
                ret = mDB.update(DatabaseHelper.HISTORY_TABLE, initialValues, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(historyUserInfo.getUId())});
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Per-element history upsert with the same columns as the single-item version. Errors are
     * logged per element and the loop continues; the result is true for any input.
     */
    public boolean insertHistoryUser(ArrayList<HistoryUserInfo> friendUserInfoList){
        Iterator<HistoryUserInfo> it = friendUserInfoList.iterator();
        while (it.hasNext()) {
            HistoryUserInfo historyUserInfo = (HistoryUserInfo)it.next();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DatabaseHelper.KEY_UID, historyUserInfo.getUId());
            initialValues.put(DatabaseHelper.KEY_EMAIL, historyUserInfo.getEmail());
            initialValues.put(DatabaseHelper.KEY_DISPLAYNAME, historyUserInfo.getDisplayname());
            initialValues.put(DatabaseHelper.KEY_WHATSUP, historyUserInfo.getWhatsup());
            initialValues.put(DatabaseHelper.KEY_REGION, historyUserInfo.getRegion());

            switch(historyUserInfo.getGender()) {
                case 0:
                    initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.MAN);
                    break;
                case 1:
                    initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.WOMAN);
                    break;
                case 2:
                    initialValues.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.OTHERS);
                    break;
            }
            initialValues.put(DatabaseHelper.KEY_AGE, String.valueOf(historyUserInfo.getAgeyear()));
            initialValues.put(DatabaseHelper.KEY_PROFILE_PHOTO, historyUserInfo.getProfileImageUrl());
            initialValues.put(DatabaseHelper.KEY_SCREENSHOT_PHOTO, historyUserInfo.getScreenshotImagePath());
            initialValues.put(DatabaseHelper.KEY_SHARE_PROFILE_ALLOW, historyUserInfo.getIsshareprofile());
            initialValues.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, historyUserInfo.getIsscreenshot());
            initialValues.put(DatabaseHelper.KEY_LAST_CONNECTION_TIME, historyUserInfo.getLastConnectdate());
            initialValues.put(DatabaseHelper.KEY_LIKE_POINT, historyUserInfo.getLikeCount());
            initialValues.put(DatabaseHelper.KEY_DISLIKE_POINT, historyUserInfo.getDisLikeCount());
            initialValues.put(DatabaseHelper.KEY_BLOCK, historyUserInfo.isBlock() ? 1:0);
            initialValues.put(DatabaseHelper.KEY_COMMENT, historyUserInfo.getComment());
            initialValues.put(DatabaseHelper.KEY_PROFILE_DATETIME, historyUserInfo.getProfileDatetime());
            initialValues.put(DatabaseHelper.KEY_PROFILEBG_DATETIME, historyUserInfo.getProfilebgDatetime());
            try {
                mDB.insertOrThrow(DatabaseHelper.HISTORY_TABLE, null, initialValues);
            } catch (SQLException e) {
                e.printStackTrace();

                try {
                    // As in the friend list version, uid is removed only from this element's
                    // values before matching on it.
                    initialValues.remove(DatabaseHelper.KEY_UID);
                    mDB.update(DatabaseHelper.HISTORY_TABLE, initialValues, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(historyUserInfo.getUId())});
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return true;
    }

    public boolean updateFriendUser(HistoryUserInfo historyUserInfo){
        boolean _result = true;
        return _result;
    }

    /**
     * Copies eight fields from friend objects onto history rows with the same uid: email, display
     * name, whatsup, region, screenshot permission, like and dislike counts and block flag. A uid
     * with no history row matches nothing and no row is inserted. Each update runs alone with its
     * errors logged, and the result is true for any list.
     */
    public boolean updateHistoryUser(ArrayList<FriendUserInfo> friendUserInfoList){
        Iterator<FriendUserInfo> it = friendUserInfoList.iterator();
        while (it.hasNext()) {
            FriendUserInfo friendUserInfo = (FriendUserInfo)it.next();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DatabaseHelper.KEY_EMAIL, friendUserInfo.getEmail());
            initialValues.put(DatabaseHelper.KEY_DISPLAYNAME, friendUserInfo.getDisplayname());
            initialValues.put(DatabaseHelper.KEY_WHATSUP, friendUserInfo.getWhatsup());
            initialValues.put(DatabaseHelper.KEY_REGION, friendUserInfo.getRegion());
            initialValues.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, friendUserInfo.getIsscreenshot());
            initialValues.put(DatabaseHelper.KEY_LIKE_POINT, friendUserInfo.getLikeCount());
            initialValues.put(DatabaseHelper.KEY_DISLIKE_POINT, friendUserInfo.getDisLikeCount());
            initialValues.put(DatabaseHelper.KEY_BLOCK, friendUserInfo.isBlock() ? 1:0);
            try {
                // The affected-row count is discarded, so a uid missing from history is not
                // reported.
                mDB.update(DatabaseHelper.HISTORY_TABLE, initialValues, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(friendUserInfo.getUId())});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Single-object form of the list method above, with the same eight columns and no insert. It
     * returns true even when no history row matched or the update threw.
     */
    public boolean updateHistoryUser(FriendUserInfo friendUserInfo){
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseHelper.KEY_EMAIL, friendUserInfo.getEmail());
        initialValues.put(DatabaseHelper.KEY_DISPLAYNAME, friendUserInfo.getDisplayname());
        initialValues.put(DatabaseHelper.KEY_WHATSUP, friendUserInfo.getWhatsup());
        initialValues.put(DatabaseHelper.KEY_REGION, friendUserInfo.getRegion());
        initialValues.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, friendUserInfo.getIsscreenshot());
        initialValues.put(DatabaseHelper.KEY_LIKE_POINT, friendUserInfo.getLikeCount());
        initialValues.put(DatabaseHelper.KEY_DISLIKE_POINT, friendUserInfo.getDisLikeCount());
        initialValues.put(DatabaseHelper.KEY_BLOCK, friendUserInfo.isBlock() ? 1:0);
        try {
            mDB.update(DatabaseHelper.HISTORY_TABLE, initialValues, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(friendUserInfo.getUId())});
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Overwrites every friend column except uid and friendtype for the row with this uid,
     * including remove from isRemove. It returns true when at least one row matched. Unlike the
     * insert methods, it does not catch a SQLException, so the error reaches the caller.
     */
    public boolean updateFriendUser(FriendUserInfo friendUserInfo){
        ContentValues args = new ContentValues();
        args.put(DatabaseHelper.KEY_EMAIL, friendUserInfo.getEmail());
        args.put(DatabaseHelper.KEY_DISPLAYNAME, friendUserInfo.getDisplayname());
        args.put(DatabaseHelper.KEY_WHATSUP, friendUserInfo.getWhatsup());
        args.put(DatabaseHelper.KEY_REGION, friendUserInfo.getRegion());
        // An unknown gender code leaves the stored gender unchanged, because the column is simply
        // not in the update.
        switch(friendUserInfo.getGender()) {
            case 0:
                args.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.MAN);
                break;
            case 1:
                args.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.WOMAN);
                break;
            case 2:
                args.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.OTHERS);
                break;
        }
        args.put(DatabaseHelper.KEY_AGE, String.valueOf(friendUserInfo.getAgeyear()));
        args.put(DatabaseHelper.KEY_PROFILE_PHOTO, friendUserInfo.getProfileImageUrl());
        args.put(DatabaseHelper.KEY_SCREENSHOT_PHOTO, friendUserInfo.getScreenshotImagePath());
        args.put(DatabaseHelper.KEY_SHARE_PROFILE_ALLOW, friendUserInfo.getIsshareprofile());
        args.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, friendUserInfo.getIsscreenshot());
        args.put(DatabaseHelper.KEY_LAST_CONNECTION_TIME, friendUserInfo.getLastConnectdate());
        args.put(DatabaseHelper.KEY_REGISTER_TIME, friendUserInfo.getRegisterdate());
        args.put(DatabaseHelper.KEY_LIKE_POINT, friendUserInfo.getLikeCount());
        args.put(DatabaseHelper.KEY_DISLIKE_POINT, friendUserInfo.getDisLikeCount());
        args.put(DatabaseHelper.KEY_BLOCK, friendUserInfo.isBlock() ? 1:0);
        args.put(DatabaseHelper.KEY_REMOVE, friendUserInfo.isRemove() ? 1:0);
        args.put(DatabaseHelper.KEY_COMMENT, friendUserInfo.getComment());
        args.put(DatabaseHelper.KEY_PROFILE_DATETIME, friendUserInfo.getProfileDatetime());
        args.put(DatabaseHelper.KEY_PROFILEBG_DATETIME, friendUserInfo.getProfilebgDatetime());

        return mDB.update(DatabaseHelper.FRIEND_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(friendUserInfo.getUId())}) > 0;
    }

    /**
     * Hides a friend by setting remove to 1 instead of deleting the row, which excludes it from
     * getFriendUserAll and getFriendUser. Any later write of remove as 0, such as insertFriendUser
     * with a list, shows it again. Returns true when a row with that uid existed.
     */
    public boolean updateFriendUserHide(String strExtUId) {
        ContentValues args = new ContentValues();
        args.put(DatabaseHelper.KEY_REMOVE, 1);

        return mDB.update(DatabaseHelper.FRIEND_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(strExtUId)}) > 0;
    }
    /**
     * Sets friendtype to 0. getFriendUserAll lists types 0 and 2, and the column default is 2, so
     * accepted rows and rows left at the default both appear in that list. Returns whether a row
     * matched.
     */
    public boolean updateFriendUserAccept(String strExtUId) {
        ContentValues args = new ContentValues();
        args.put(DatabaseHelper.KEY_FRIEND_TYPE, 0);

        return mDB.update(DatabaseHelper.FRIEND_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(strExtUId)}) > 0;
    }

    /**
     * Overwrites a history row by uid with the same columns as insertHistoryUser plus remove;
     * registertime is not written here either. Returns true when a row matched, and a SQLException
     * reaches the caller.
     */
    public boolean updateHistoryUser(HistoryUserInfo friendUserInfo){
        ContentValues args = new ContentValues();
        args.put(DatabaseHelper.KEY_EMAIL, friendUserInfo.getEmail());
        args.put(DatabaseHelper.KEY_DISPLAYNAME, friendUserInfo.getDisplayname());
        args.put(DatabaseHelper.KEY_WHATSUP, friendUserInfo.getWhatsup());
        args.put(DatabaseHelper.KEY_REGION, friendUserInfo.getRegion());
        switch(friendUserInfo.getGender()) {
            case 0:
                args.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.MAN);
                break;
            case 1:
                args.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.WOMAN);
                break;
            case 2:
                args.put(DatabaseHelper.KEY_GENDER, DatabaseHelper.OTHERS);
                break;
        }
        args.put(DatabaseHelper.KEY_AGE, String.valueOf(friendUserInfo.getAgeyear()));
        args.put(DatabaseHelper.KEY_PROFILE_PHOTO, friendUserInfo.getProfileImageUrl());
        args.put(DatabaseHelper.KEY_SCREENSHOT_PHOTO, friendUserInfo.getScreenshotImagePath());
        args.put(DatabaseHelper.KEY_SHARE_PROFILE_ALLOW, friendUserInfo.getIsshareprofile());
        args.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, friendUserInfo.getIsscreenshot());
        args.put(DatabaseHelper.KEY_LAST_CONNECTION_TIME, friendUserInfo.getLastConnectdate());
        args.put(DatabaseHelper.KEY_LIKE_POINT, friendUserInfo.getLikeCount());
        args.put(DatabaseHelper.KEY_DISLIKE_POINT, friendUserInfo.getDisLikeCount());
        args.put(DatabaseHelper.KEY_BLOCK, friendUserInfo.isBlock() ? 1:0);
        args.put(DatabaseHelper.KEY_REMOVE, friendUserInfo.isRemove() ? 1:0);
        args.put(DatabaseHelper.KEY_COMMENT, friendUserInfo.getComment());
        args.put(DatabaseHelper.KEY_PROFILE_DATETIME, friendUserInfo.getProfileDatetime());
        args.put(DatabaseHelper.KEY_PROFILEBG_DATETIME, friendUserInfo.getProfilebgDatetime());

        return mDB.update(DatabaseHelper.HISTORY_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{String.valueOf(friendUserInfo.getUId())}) > 0;
    }

    /**
     * Returns false without touching the database for a null or empty uid, or for any flag other
     * than 0 or 1; for example nBlock 2 returns false at once. Otherwise it returns whether a
     * friend row matched.
     */
    public boolean updateFriendUserBlock(String strUId, int nBlock) {
        boolean _result = false;

        if(strUId == null || strUId.length() == 0 || (nBlock != 0 && nBlock != 1)) return _result;

        ContentValues args = new ContentValues();
        args.put(DatabaseHelper.KEY_BLOCK, nBlock);
        _result = mDB.update(DatabaseHelper.FRIEND_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{strUId}) > 0;

        return _result;
    }

    /**
     * Same checks and result as updateFriendUserBlock, applied to the history table.
     */
    public boolean updateHistoryUserBlock(String strUId, int nBlock) {
        boolean _result = false;

        if(strUId == null || strUId.length() == 0 || (nBlock != 0 && nBlock != 1)) return _result;

        ContentValues args = new ContentValues();
        args.put(DatabaseHelper.KEY_BLOCK, nBlock);
        _result = mDB.update(DatabaseHelper.HISTORY_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{strUId}) > 0;

        return _result;
    }

    /**
     * Replaces the stored like count with nPoint rather than adding to it. A negative count or an
     * empty uid returns false without an update. Any exception, such as IllegalStateException from
     * a closed handle, is logged and turns into false.
     */
    public boolean updateFriendUserLike(String strUId, int nPoint){
        boolean _result = false;

        if(strUId == null || strUId.length() == 0 || (nPoint < 0)) return _result;
        try {
            ContentValues args = new ContentValues();
            args.put(DatabaseHelper.KEY_LIKE_POINT, nPoint);
            _result = mDB.update(DatabaseHelper.FRIEND_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{strUId}) > 0;
        } catch (IllegalStateException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return _result;
    }

    /**
     * Dislike counterpart of updateFriendUserLike, with the same rejection of negative counts and
     * empty ids and the same catch-all result of false.
     */
    public boolean updateFriendUserDisLike(String strUId, int nPoint){
        boolean _result = false;

        if(strUId == null || strUId.length() == 0 || (nPoint < 0)) return _result;
        try {
            ContentValues args = new ContentValues();
            args.put(DatabaseHelper.KEY_DISLIKE_POINT, nPoint);
            _result = mDB.update(DatabaseHelper.FRIEND_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{strUId}) > 0;
        } catch (IllegalStateException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return _result;
    }

    /**
     * Like-count overwrite on the history table; it rejects input and handles errors exactly as
     * the friend version does.
     */
    public boolean updateHistoryUserLike(String strUId, int nPoint){
        boolean _result = false;

        if(strUId == null || strUId.length() == 0 || (nPoint < 0)) return _result;
        try {
            ContentValues args = new ContentValues();
            args.put(DatabaseHelper.KEY_LIKE_POINT, nPoint);
            _result = mDB.update(DatabaseHelper.HISTORY_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{strUId}) > 0;
        } catch (IllegalStateException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return _result;
    }

    /**
     * Dislike-count overwrite on the history table, with the same checks and false-on-exception
     * result.
     */
    public boolean updateHistoryUserDisLike(String strUId, int nPoint){
        boolean _result = false;

        if(strUId == null || strUId.length() == 0 || (nPoint < 0)) return _result;
        try {
            ContentValues args = new ContentValues();
            args.put(DatabaseHelper.KEY_DISLIKE_POINT, nPoint);
            _result = mDB.update(DatabaseHelper.HISTORY_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{strUId}) > 0;
        } catch (IllegalStateException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return _result;
    }

    /**
     * Updates display name, whatsup, region, screenshot permission and like and dislike counts for
     * one friend. It returns false only for a null or empty uid, or when building the values
     * throws. An update that matches no row, or that fails with SQLException, is logged and still
     * returns true.
     */
    public boolean updateFriendProfileUser(String strUId, String displayname, String whatsup, int nlikepoint, int ndislikepoint,
                                        String subRegion, String region, int nscreenshotallow){
        boolean _result = false;

        if(strUId == null || strUId.length() == 0) return _result;
        try {
            ContentValues args = new ContentValues();
            args.put(DatabaseHelper.KEY_DISPLAYNAME, displayname);
            args.put(DatabaseHelper.KEY_WHATSUP, whatsup);
            // Joins the two region parts. Region "West" with subRegion "Hill" gives "West, Hill";
            // an empty region with "Hill" gives "Hill". When both are null or empty the result is
            // an empty string, which overwrites any stored region.
            if(region != null && region.length() > 0) {
                if(subRegion != null && subRegion.length() > 0) {
                    region += ", ";
                    region += subRegion;
                }
            } else {
                if(subRegion != null && subRegion.length() > 0) {
                    region = subRegion;
                } else {
                    region = "";
                }
            }
            args.put(DatabaseHelper.KEY_REGION, region);
            args.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, nscreenshotallow);
            args.put(DatabaseHelper.KEY_LIKE_POINT, nlikepoint);
            args.put(DatabaseHelper.KEY_DISLIKE_POINT, ndislikepoint);

            try {
                // The row count is discarded, so a uid with no friend row is not reported to the
                // caller.
                mDB.update(DatabaseHelper.FRIEND_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{strUId});
            } catch (SQLException e) {
                e.printStackTrace();
            }

            _result = true;
        } catch (IllegalStateException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return _result;
    }

    /**
     * Same field set and region joining as updateFriendProfileUser, but on the history table. It
     * has no outer catch, so an IllegalStateException from a closed handle reaches the caller. A
     * SQLException from the update itself is logged, and the result stays true.
     */
    public boolean updateHistoryProfileUser(String strUId, String displayname, String whatsup, int nlikepoint, int ndislikepoint,
                                        String subRegion, String region, int nscreenshotallow){
        boolean _result = false;

        if(strUId == null || strUId.length() == 0) return _result;

        ContentValues args = new ContentValues();
        args.put(DatabaseHelper.KEY_DISPLAYNAME, displayname);
        args.put(DatabaseHelper.KEY_WHATSUP, whatsup);
        if(region != null && region.length() > 0) {
            if(subRegion != null && subRegion.length() > 0) {
                region += ", ";
                region += subRegion;
            }
        } else {
            if(subRegion != null && subRegion.length() > 0) {
                region = subRegion;
            } else {
                region = "";
            }
        }
        args.put(DatabaseHelper.KEY_REGION, region);
        args.put(DatabaseHelper.KEY_SCREENSHOT_ALLOW, nscreenshotallow);
        args.put(DatabaseHelper.KEY_LIKE_POINT, nlikepoint);
        args.put(DatabaseHelper.KEY_DISLIKE_POINT, ndislikepoint);

        try {
            mDB.update(DatabaseHelper.HISTORY_TABLE, args, DatabaseHelper.KEY_UID + "=?", new String[]{strUId});
        } catch (SQLException e) {
            e.printStackTrace();
        }

        _result = true;

        return _result;
    }

    /**
     * Lists visible friends: remove must equal 0 and friendtype must be 0 or 2. A row whose remove
     * is null also drops out, because comparing null with 0 is not true in SQL. Results are sorted
     * by display name, then by email for equal names, and the Cursor starts before the first row.
     */
    public Cursor getFriendUserAll() {
        return mDB.query(DatabaseHelper.FRIEND_TABLE,
                null,
                DatabaseHelper.KEY_REMOVE+"=0 and (" + DatabaseHelper.KEY_FRIEND_TYPE + "=0 or " + DatabaseHelper.KEY_FRIEND_TYPE + "=2)",
                null, null, null, DatabaseHelper.KEY_DISPLAYNAME + " asc, " + DatabaseHelper.KEY_EMAIL + " asc");
    }

    /**
     * Returns every history row, whatever its remove value, with the largest lastconnectiontime
     * first. That column has integer affinity, so stored numbers sort numerically.
     */
    public Cursor getHistoryUserAll() {
        return mDB.query(DatabaseHelper.HISTORY_TABLE,
                null,
                null,
                null, null, null, DatabaseHelper.KEY_LAST_CONNECTION_TIME+" desc");
    }

    /**
     * Returns null for a null or empty uid. Otherwise it returns a Cursor over at most one row,
     * because uid is the primary key, and the row is excluded when remove is not 0.
     */
    public Cursor getFriendUser(String strUId) {
        Cursor cur = null;
        if(strUId == null || strUId.length() == 0) return cur;

        cur = mDB.query(DatabaseHelper.FRIEND_TABLE,
                null,
                DatabaseHelper.KEY_REMOVE+"=0 and " + DatabaseHelper.KEY_UID + "=?",
                new String[]{strUId}, null, null, null);
        // When a row is found the Cursor is already on it, so callers can read columns at once. An
        // empty result stays before the first row, so callers must check getCount rather than
        // assume a position.
        if (cur != null && cur.getCount() != 0) {
            cur.moveToFirst();
        }

        return cur;
    }

    /**
     * Same lookup as getFriendUser on the history table, without the remove filter.
     */
    public Cursor getHistoryUser(String strUId) {
        Cursor cur = null;
        if(strUId == null || strUId.length() == 0) return cur;

        cur = mDB.query(DatabaseHelper.HISTORY_TABLE,
                null,
                DatabaseHelper.KEY_UID + "=?",
                new String[]{strUId}, null, null, null);
        if (cur != null && cur.getCount() != 0) {
            cur.moveToFirst();
        }

        return cur;
    }

    /**
     * Removes the friend row outright, unlike updateFriendUserHide. Returns true only if a row
     * with that uid existed, and false without a query for a null or empty uid.
     */
    public boolean deleteFriendUser(String strUId) {
        if(strUId == null || strUId.length() == 0) return false;

        return mDB.delete(DatabaseHelper.FRIEND_TABLE, DatabaseHelper.KEY_UID + "=?", new String[]{strUId}) > 0;
    }

    /**
     * Outright removal of one history row, with the same id check and result as deleteFriendUser.
     */
    public boolean deleteHistoryUser(String strUId) {
        if(strUId == null || strUId.length() == 0) return false;

        return mDB.delete(DatabaseHelper.HISTORY_TABLE, DatabaseHelper.KEY_UID + "=?", new String[]{strUId}) > 0;
    }

    /**
     * A null where clause clears the whole friend table, hidden rows included.
     */
    public boolean deleteAllFriendInfo() {
        return mDB.delete(DatabaseHelper.FRIEND_TABLE, null, null) > 0;
    }

    /**
     * Clears the whole history table through a null where clause.
     */
    public boolean deleteAllHistoryInfo() {
        return mDB.delete(DatabaseHelper.HISTORY_TABLE, null, null) > 0;
    }

    /**
     * Empties the friend table and then the history table in two separate statements with no
     * transaction. An exception from the second leaves the friend table already empty.
     */
    public boolean deleteAll() {
        int nretval1 = mDB.delete(DatabaseHelper.FRIEND_TABLE, null, null);
        int nretval2 = mDB.delete(DatabaseHelper.HISTORY_TABLE, null, null);
        return (nretval1 >= 0 && nretval2 >= 0 ? true:false);
    }

    /**
     * Defines the file name, schema version, table names and column names that every method above
     * relies on. It builds or upgrades both tables when getWritableDatabase first opens the file.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Created in the database directory of the given Context.
         */
        private static final String DATABASE_NAME = "alo.db";
        /**
         * SQLiteOpenHelper compares this with the version stored in the file. A larger value here
         * makes the next open() run onUpgrade, with the stored value as oldVersion.
         */
        private static final int DATABASE_VERSION = 3;
        private static final String FRIEND_TABLE = "friend";
        private static final String HISTORY_TABLE = "history";

        /**
         * Primary key of both tables; every single-row method matches on it.
         */
        public static final String KEY_UID                   = "uid";
        public static final String KEY_EMAIL                = "email";
        public static final String KEY_DISPLAYNAME        = "displayname";
        public static final String KEY_WHATSUP                 = "whatsup";
        public static final String KEY_REGION               = "region";
        public static final String KEY_GENDER               = "gender";
        /**
         * Text stored in the gender column for codes 0, 1 and 2.
         */
        public static final String MAN                  = "male";
        public static final String WOMAN                = "female";
        public static final String OTHERS               = "others";
        public static final String KEY_AGE                  = "age";
        public static final String KEY_PROFILE_PHOTO          = "profilephoto";
        public static final String KEY_SCREENSHOT_PHOTO = "screenshotphoto";
        public static final String KEY_SHARE_PROFILE_ALLOW = "shareprofileallow";
        public static final String KEY_SCREENSHOT_ALLOW     = "screenshotallow";
        public static final String KEY_LAST_CONNECTION_TIME  = "lastconnectiontime";
        public static final String KEY_REGISTER_TIME          = "registertime";
        public static final String KEY_LIKE_POINT          = "likepoint";
        public static final String KEY_DISLIKE_POINT          = "dislikepoint";
        public static final String KEY_BLOCK                 = "block";
        /**
         * 1 hides a friend row from getFriendUserAll and getFriendUser, and 0 shows it.
         */
        public static final String KEY_REMOVE                 = "remove";
        public static final String KEY_COMMENT                 = "comment";
        /**
         * Exists only in the friend table; 0 and 2 are the values getFriendUserAll lists.
         */
        public static final String KEY_FRIEND_TYPE = "friendtype";
        public static final String KEY_PROFILE_DATETIME = "profiledatetime";
        public static final String KEY_PROFILEBG_DATETIME = "profilebgdatetime";

        /**
         * Touches no file; the database is opened only when getWritableDatabase is called.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Builds both tables with the same columns, except friendtype, which only the friend table
         * has. uid is the primary key, so a repeated uid makes insertOrThrow fail with a
         * constraint error; that error is what turns the insert methods into upserts. A column
         * typed INT64 gets integer affinity in SQLite because its type name contains INT.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // friendtype defaults to 2 and both datetime columns default to 0 for any insert
                // that leaves them out.
                db.execSQL("CREATE TABLE " + FRIEND_TABLE + " ( " +
                        KEY_UID + " VARCHAR(50) PRIMARY KEY, " +
                        KEY_EMAIL + " VARCHAR(50), " +
                        KEY_DISPLAYNAME + " VARCHAR(50), " +
                        KEY_WHATSUP + " VARCHAR(50), " +
                        KEY_REGION + " VARCHAR(100), " +
                        KEY_GENDER + " VARCHAR(10), " +
                        KEY_AGE + " VARCHAR(20), " +
                        KEY_PROFILE_PHOTO + " VARCHAR(100), " +
                        KEY_SCREENSHOT_PHOTO + " VARCHAR(100), " +
                        KEY_SHARE_PROFILE_ALLOW + " INT, " +
                        KEY_SCREENSHOT_ALLOW + " INT, " +
                        KEY_LAST_CONNECTION_TIME + " INT64, " +
                        KEY_REGISTER_TIME + " INT64, " +
                        KEY_LIKE_POINT + " INT, " +
                        KEY_DISLIKE_POINT + " INT, " +
                        KEY_BLOCK + " INT, " +
                        KEY_REMOVE + " INT, " +
                        KEY_COMMENT + " VARCHAR(1024), " +
                        KEY_FRIEND_TYPE + " INT default 2, " +
                        KEY_PROFILE_DATETIME + " INT64 default 0, " +
                        KEY_PROFILEBG_DATETIME + " INT64 default 0" + ")");

                db.execSQL("CREATE TABLE " + HISTORY_TABLE + " ( " +
                        KEY_UID + " VARCHAR(50) PRIMARY KEY, " +
                        KEY_EMAIL + " VARCHAR(50), " +
                        KEY_DISPLAYNAME + " VARCHAR(50), " +
                        KEY_WHATSUP + " VARCHAR(50), " +
                        KEY_REGION + " VARCHAR(100), " +
                        KEY_GENDER + " VARCHAR(10), " +
                        KEY_AGE + " VARCHAR(20), " +
                        KEY_PROFILE_PHOTO + " VARCHAR(100), " +
                        KEY_SCREENSHOT_PHOTO + " VARCHAR(100), " +
                        KEY_SHARE_PROFILE_ALLOW + " INT, " +
                        KEY_SCREENSHOT_ALLOW + " INT, " +
                        KEY_LAST_CONNECTION_TIME + " INT64, " +
                        KEY_REGISTER_TIME + " INT64, " +
                        KEY_LIKE_POINT + " INT, " +
                        KEY_DISLIKE_POINT + " INT, " +
                        KEY_BLOCK + " INT, " +
                        KEY_REMOVE + " INT, " +
                        KEY_COMMENT + " VARCHAR(1024), " +
                        KEY_PROFILE_DATETIME + " INT64 default 0, " +
                        KEY_PROFILEBG_DATETIME + " INT64 default 0" + ")");
            } catch (SQLException e) {
                // Failures are logged rather than rethrown, so getWritableDatabase still returns a
                // database, possibly without these tables.
                Log.e(getClass().getName(), "Unable to create database", e);
            }
        }

        /**
         * Runs from getWritableDatabase when the file's stored version is below DATABASE_VERSION;
         * oldVersion is the stored one.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
            onCreate(db);
            try {
                // A version 1 file gets friendtype and both datetime columns on the friend table,
                // plus both datetime columns on history. A version 2 file gets only the four
                // datetime columns.
                if(oldVersion == 1) {
                    db.execSQL("ALTER TABLE '" + FRIEND_TABLE + "' ADD COLUMN " + KEY_FRIEND_TYPE + " INT default 2;");
                    db.execSQL("ALTER TABLE '" + FRIEND_TABLE + "' ADD COLUMN " + KEY_PROFILE_DATETIME + " INT64 default 0;");
                    db.execSQL("ALTER TABLE '" + FRIEND_TABLE + "' ADD COLUMN " + KEY_PROFILEBG_DATETIME + " INT64 default 0;");
                    db.execSQL("ALTER TABLE '" + HISTORY_TABLE + "' ADD COLUMN " + KEY_PROFILE_DATETIME + " INT64 default 0;");
                    db.execSQL("ALTER TABLE '" + HISTORY_TABLE + "' ADD COLUMN " + KEY_PROFILEBG_DATETIME + " INT64 default 0;");
                } else if(oldVersion == 2) {
                    db.execSQL("ALTER TABLE '" + FRIEND_TABLE + "' ADD COLUMN " + KEY_PROFILE_DATETIME + " INT64 default 0;");
                    db.execSQL("ALTER TABLE '" + FRIEND_TABLE + "' ADD COLUMN " + KEY_PROFILEBG_DATETIME + " INT64 default 0;");
                    db.execSQL("ALTER TABLE '" + HISTORY_TABLE + "' ADD COLUMN " + KEY_PROFILE_DATETIME + " INT64 default 0;");
                    db.execSQL("ALTER TABLE '" + HISTORY_TABLE + "' ADD COLUMN " + KEY_PROFILEBG_DATETIME + " INT64 default 0;");
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("DBManager", "Can't drop databases", e);
                // The failure is rethrown as RuntimeException, so open() ends with an exception
                // instead of returning a handle.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }
}
