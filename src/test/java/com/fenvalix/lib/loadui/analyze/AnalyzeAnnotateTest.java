/*
 * Checks AnalyzeAnnotate's two binders. findById fills @FindById fields from an activity or from a
 * given root view. onClick attaches a listener to the ids in a class-level @OnClick. BoundActivity
 * inflates a photo-album layout, binds both in onCreate and records the ids it sees clicked.
 * NoClickActivity inherits that onCreate but adds no annotation, and Holder is a plain object
 * bound against an inflated root.
 */
package com.fenvalix.lib.loadui.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lkbj.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeAnnotateTest {

    // core_album_list is not in this layout: it must be skipped
    @OnClick({R.id.return_btn, R.id.title_btn, R.id.core_album_list})
    public static class BoundActivity extends Activity implements View.OnClickListener {
        @FindById(R.id.title_btn_text)
        private TextView title;
        @FindById(R.id.photo_gridview)
        private GridView grid;
        // Click ids are kept in arrival order so a test can check the sequence.
        final List<Integer> clicked = new ArrayList<Integer>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_photoalbum_gridview);
            // Called after setContentView, because the ids are looked up in the inflated content.
            AnalyzeAnnotate.findById(this);
            // The activity is both the object whose class is read and the listener that receives
            // the clicks.
            AnalyzeAnnotate.onClick(this, this);
        }

        @Override
        public void onClick(View v) {
            clicked.add(v.getId());
        }
    }

    // no @OnClick of its own: fields of the superclass still bind, clicks do not
    public static class NoClickActivity extends BoundActivity {
    }

    static class Holder {
        @FindById(R.id.title_btn_text)
        private TextView title;
    }

    @Test
    public void bindsFieldsAndClassLevelClickIds() {
        BoundActivity activity = Robolectric.buildActivity(BoundActivity.class).setup().get();
        // assertSame requires each field to hold the very view in the layout.
        assertSame(activity.findViewById(R.id.title_btn_text), activity.title);
        assertSame(activity.findViewById(R.id.photo_gridview), activity.grid);

        activity.findViewById(R.id.title_btn).performClick();
        activity.findViewById(R.id.return_btn).performClick();
        // The list follows the click order, not the order of ids in the annotation. Setup already
        // passed without an error despite the id missing from the layout.
        assertEquals(Arrays.asList(R.id.title_btn, R.id.return_btn), activity.clicked);
    }

    @Test
    public void withoutOnClickOnlyFieldsBind() {
        // The reference is typed as BoundActivity to reach its fields, while the instance is a
        // NoClickActivity.
        BoundActivity activity = Robolectric.buildActivity(NoClickActivity.class).setup().get();
        assertSame(activity.findViewById(R.id.title_btn_text), activity.title);
        // performClick returns false when a view has no click listener. So onClick did not apply
        // the superclass's @OnClick here, while the field above was still bound.
        assertFalse(activity.findViewById(R.id.return_btn).performClick());
        assertTrue(activity.clicked.isEmpty());
    }

    @Test
    public void bindsFromRootView() {
        // Inflated with no parent, so the root stands alone, and the two-argument findById
        // searches it instead of an activity window.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_photoalbum_gridview, null);
        Holder holder = new Holder();
        AnalyzeAnnotate.findById(holder, root);
        assertSame(root.findViewById(R.id.title_btn_text), holder.title);
    }
}
