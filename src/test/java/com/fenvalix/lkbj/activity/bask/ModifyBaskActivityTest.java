package com.fenvalix.lkbj.activity.bask;

import static com.fenvalix.lkbj.activity.bask.FeedServer.indexOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvalix.Jobs;
import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.person.PersonInfoActivity;
import com.fenvalix.lkbj.entity.Bask;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing and deleting one's own post from the "my posts" page, against the real servers. */
@RunWith(RobolectricTestRunner.class)
public class ModifyBaskActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void editThenDeleteOwnPostAndEditingAGonePostFails() {
        long n = System.nanoTime() % 100000000L;
        String me = FeedServer.user("我" + n);
        FeedServer.signIn(me, "我" + n);
        int id = FeedServer.photoPost(me, "旧的 " + n);

        PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        BasicAdapter<Bask> mine = FeedServer.<List<BasicAdapter<Bask>>>field(person, "adapters").get(0);
        ListView list = (ListView) FeedServer.<List<View>>field(person, "views").get(0);
        Jobs.waitFor("my post", () -> indexOf(mine, id) >= 0);

        mine.getView(indexOf(mine, id), null, list).findViewById(R.id.edit_view).performClick();
        Intent edit = shadowOf(person).getNextStartedActivity();
        assertEquals(ModifyBaskActivity.class.getName(), edit.getComponent().getClassName());
        ModifyBaskActivity modify = Robolectric.buildActivity(ModifyBaskActivity.class, edit).setup().get();
        EditText desc = modify.findViewById(R.id.desc_txt_view);
        assertEquals("旧的 " + n, desc.getText().toString());
        desc.setText(" ");
        modify.findViewById(R.id.push_btn).performClick();
        assertEquals("您还没有对动态进行描述", ShadowToast.getTextOfLatestToast());
        desc.setText("新的 " + n);
        modify.findViewById(R.id.push_btn).performClick();
        Jobs.waitFor("the edit", modify::isFinishing);
        assertEquals("新的 " + n, FeedServer.serverPost(me, id).get("content").getAsString());
        Jobs.waitFor("my posts reloaded", () -> indexOf(mine, id) >= 0
                && ("新的 " + n).equals(mine.getItem(indexOf(mine, id)).getContent()));

        mine.getView(indexOf(mine, id), null, list).findViewById(R.id.delete_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_action).performClick();
        Jobs.waitFor("the delete", () -> indexOf(mine, id) < 0);
        assertEquals(1, FeedServer.json(Jobs.get(FeedServer.BASK + "?type=checkIsDle&id=" + id)).get("data").getAsInt());

        ModifyBaskActivity stale = Robolectric.buildActivity(ModifyBaskActivity.class, edit).setup().get();
        ((EditText) stale.findViewById(R.id.desc_txt_view)).setText("再改 " + n);
        stale.findViewById(R.id.push_btn).performClick();
        Jobs.waitFor("the refusal", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
    }
}
