/*
 * Checks the friend table through DBManager. A manager is opened on the Robolectric application
 * before each test and closed after it. Rows are built as FriendUserInfo objects with only a uid
 * and a display name, then written with insertFriendUser and the block and hide updates, and read
 * back with getFriendUser.
 */
package com.zalleria.alozh.db;

import android.database.Cursor;

import com.zalleria.alozh.model.FriendUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The friend table that the friend list, block and hide jobs keep. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private DBManager db;

    @Before
    public void open() {
        db = new DBManager(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    private static FriendUserInfo friend(String uid, String name) {
        FriendUserInfo info = new FriendUserInfo();
        info.setUId(uid);
        info.setDisplayname(name);
        return info;
    }

    @Test
    public void insertOfAKnownUserUpdatesTheRow() {
        db.insertFriendUser(friend("u1", "Ann"));
        // A second insert with the same uid must replace the name rather than add a row, leaving
        // one row that reads Anna.
        db.insertFriendUser(friend("u1", "Anna"));
        Cursor cur = db.getFriendUser("u1");
        assertEquals(1, cur.getCount());
        assertEquals("Anna", cur.getString(cur.getColumnIndex("displayname")));
        cur.close();
    }

    @Test
    public void blockTakesOnlyZeroOrOneAndHiddenFriendsAreNotReturned() {
        db.insertFriendUser(friend("u2", "Bob"));
        // A value of 2 is refused with false; only 0 and 1 are accepted.
        assertFalse(db.updateFriendUserBlock("u2", 2));
        assertTrue(db.updateFriendUserBlock("u2", 1));
        assertTrue(db.updateFriendUserHide("u2"));
        // Once hidden, the friend is left out of getFriendUser's result.
        assertEquals(0, db.getFriendUser("u2").getCount());
        // deleteAll reports true when the table is cleared.
        assertTrue(db.deleteAll());
    }
}
