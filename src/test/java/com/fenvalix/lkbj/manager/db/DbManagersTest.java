/*
 * Checks the fans and bask database managers against the app's local SQLite store, opened under
 * the user name set in setUp. The fans test saves, updates, lists by type and deletes rows through
 * FansDbManager. The bask test saves one bask twice through BaskDBManager and then reads the raw
 * tables through SQLiteTemplate to check that the second save replaced the first.
 */
package com.fenvalix.lkbj.manager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.fenvalix.lib.db.DBManager;
import com.fenvalix.lib.db.SQLiteTemplate;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.Fans;
import com.fenvalix.lkbj.entity.PhotoOrVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagersTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same name is later passed to DBManager.getInstance, so the managers and the raw
        // queries open the same database.
        app.getSharedPreferences("eim_login_set", 0).edit().putString("username", "managers_user").commit();
    }

    private static Fans fans(String jid, String nick, int type) {
        Fans fans = new Fans();
        fans.setUsername(jid);
        fans.setNick(nick);
        fans.setPhone(123);
        fans.setType(type);
        return fans;
    }

    @Test
    public void fansAreSavedUpdatedListedAndDeleted() {
        FansDbManager manager = FansDbManager.getInstance(app);
        assertTrue(manager.saveFans(fans("amy", "Amy", 0), 0) > 0);
        // A second save of the same user name updates the one existing row, so 1 is returned
        // rather than a new id.
        assertEquals(1, manager.saveFans(fans("amy", "Amy2", 0), 0));
        assertEquals("Amy2", manager.searchFans("amy").getNick());
        assertEquals(123, manager.searchFans("amy").getPhone());

        manager.saveFansList(new ArrayList<Fans>(Arrays.asList(fans("bo", "Bo", 1), fans("cy", "Cy", 1))), 1);
        manager.saveFansList(new ArrayList<Fans>(Arrays.asList(fans("dan", "Dan", 1))), 1);
        manager.saveFans(fans("eve", "Eve", 2), 2);
        List<String> nicks = new ArrayList<String>();
        for (Fans f : manager.searchFansList(1)) {
            nicks.add(f.getNick());
        }
        // Neither Bo nor Cy is listed, so the second saveFansList for type 1 replaced the earlier
        // batch. Amy, saved as type 0, is not listed either.
        assertEquals(Arrays.asList("Dan", "Eve"), nicks);

        // Only the user name is needed to match the row, so the nick is null here.
        manager.deleteFans(fans("dan", null, 1), 1);
        assertFalse(manager.checkExist("dan"));
        assertTrue(manager.checkExist("amy"));
    }

    @Test
    public void baskIsSavedWithItsMediaAndReplacedOnResave() {
        Bask bask = new Bask();
        bask.setId(41);
        bask.setContent("first");
        bask.setTag(new Tag(3, "运动"));
        bask.setLike(false);
        bask.setAttention(true);
        ArrayList<PhotoOrVideo> media = new ArrayList<PhotoOrVideo>();
        for (int id : new int[]{7, 8}) {
            PhotoOrVideo pv = new PhotoOrVideo();
            pv.setId(id);
            pv.setUrl("res/" + id + ".png");
            media.add(pv);
        }
        bask.setPhotoOrVideos(media);
        BaskDBManager.getInstance(app).saveBask(bask);
        bask.setContent("second");
        BaskDBManager.getInstance(app).saveBask(bask);

        SQLiteTemplate st = SQLiteTemplate.getInstance(DBManager.getInstance(app, "managers_user"), false);
        List<String> rows = st.queryForList(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int index) {
                // Reads columns as strings, so islike and isatt come back as their stored text
                // "false" and "true", and tag as the id 3 from the Tag.
                return cursor.getString(0) + "/" + cursor.getInt(1) + "/" + cursor.getString(2) + "/" + cursor.getString(3);
            }
        }, "select content,tag,islike,isatt from bask", null);
        // A single row holding "second" shows the resave replaced the bask row instead of adding
        // one.
        assertEquals(Arrays.asList("second/3/false/true"), rows);
        // Two media rows rather than four show that the photos were replaced along with the bask.
        assertEquals(2, st.getCount("select _id from photo_or_video where main_id=?", new String[]{"41"}));
    }
}
