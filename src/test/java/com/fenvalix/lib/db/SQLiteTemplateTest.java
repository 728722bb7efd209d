/*
 * Checks SQLiteTemplate against a database that DBManager opens under the name template_user.
 * Before each test, setUp gets a template over that database. Each test then writes its own rows
 * through the template and reads them back. Two RowMappers turn cursor rows into strings or
 * integers for the comparisons.
 */
package com.fenvalix.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTemplateTest {

    private SQLiteTemplate st;

    /**
     * Prefixes each row with the index queryForList passes, so the expected list also checks that
     * indexes start at 0 in cursor order. For example, the first row with _id 4 and tag "sand"
     * maps to "0:4=sand".
     */
    private final SQLiteTemplate.RowMapper<String> tagMapper = new SQLiteTemplate.RowMapper<String>() {
        @Override
        public String mapRow(Cursor cursor, int index) {
            return index + ":" + cursor.getInt(0) + "=" + cursor.getString(1);
        }
    };

    private final SQLiteTemplate.RowMapper<Integer> versionMapper = new SQLiteTemplate.RowMapper<Integer>() {
        @Override
        public Integer mapRow(Cursor cursor, int index) {
            return cursor.getInt(0);
        }
    };

    @Before
    public void setUp() {
        st = SQLiteTemplate.getInstance(DBManager.getInstance(RuntimeEnvironment.getApplication(), "template_user"), false);
    }

    private static ContentValues tag(int id, String title) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("tag", title);
        return cv;
    }

    @Test
    public void versionRowsAreSeeded() {
        // Creating the database seeds exactly two version rows. The row with _id 2 starts at 0.
        assertEquals(2, st.getCount("select * from version", null));
        assertEquals(Integer.valueOf(0), st.queryForObject(versionMapper, "select version from version where _id=?", new String[]{"2"}));
        // execSQL binds the Object array to the placeholders in order, so 7 goes to version and 2
        // to _id.
        st.execSQL("update version set version=? where _id=?", new Object[]{7, 2});
        assertEquals(Integer.valueOf(7), st.queryForObject(versionMapper, "select version from version where _id=?", new String[]{"2"}));
        // No row has _id 3, and queryForObject returns null instead of throwing.
        assertNull(st.queryForObject(versionMapper, "select version from version where _id=?", new String[]{"3"}));
    }

    @Test
    public void insertReplacesRowWithSameKey() {
        // insert returns the row id, which here equals the explicit _id of 4.
        assertEquals(4, st.insert("tag", tag(4, "sea")));
        st.insert("tag", tag(9, "sky"));
        // A second insert with _id 4 replaces the earlier row instead of failing on the key, so
        // the list holds "sand" and not "sea".
        st.insert("tag", tag(4, "sand"));
        List<String> tags = st.queryForList(tagMapper, "select _id,tag from tag order by _id", null);
        assertEquals(Arrays.asList("0:4=sand", "1:9=sky"), tags);
        st.execSQL("delete from tag");
        assertEquals(0, st.getCount("select _id from tag", null));
    }

    @Test
    public void updateByIdChangesMatchingRowOnly() {
        for (String name : new String[]{"ann", "bob"}) {
            ContentValues cv = new ContentValues();
            cv.put("username", name);
            cv.put("nick", "old");
            st.insert("ofvcard", cv);
        }
        ContentValues change = new ContentValues();
        change.put("nick", "new");
        // updateById matches on the named column, here username, and returns the number of changed
        // rows: only one of the two inserted rows.
        assertEquals(1, st.updateById("ofvcard", "username", "bob", change));
        assertEquals(1, st.getCount("select * from ofvcard where nick=?", new String[]{"new"}));
        assertEquals(1, st.getCount("select * from ofvcard where username=? and nick=?", new String[]{"ann", "old"}));
    }
}
