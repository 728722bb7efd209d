/*
 * Exercises LoadListViewRef's pull-to-refresh header and load-more footer. setUp places the list,
 * backed by an empty ArrayAdapter, in an activity at 480x800 and counts onRefresh and onLoad
 * calls. showPage appends a page, reports its size, ends any load and refresh, and idles the
 * looper. scrollToBottom selects the last data row, and pull sends a down event, moves in 20-pixel
 * steps and an up event. Each test shows a page, then scrolls or pulls, then reads the counters.
 */
package com.fenvalix.lib.view.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenvalix.lib.view.callinterface.OnLoadListener;
import com.fenvalix.lib.view.callinterface.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadListViewRefTest {

    private LoadListViewRef list;
    private ArrayAdapter<String> adapter;
    /**
     * Incremented by the listeners set in setUp. A fresh instance per test starts both at zero.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new LoadListViewRef(activity);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh() {
                refreshes++;
            }
        });
        list.setOnLoadListener(new OnLoadListener() {
            public void onLoad() {
                loads++;
            }
        });
        // A fixed size gives the list a real layout, so selection and touch coordinates take
        // effect.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showPage(int from, int count) {
        List<String> page = new ArrayList<String>();
        for (int i = from; i < from + count; i++) {
            page.add("item" + i);
        }
        adapter.addAll(page);
        // Passes this page's size before onLoadComplete. The tests show that a page of 10 lets
        // another load happen, while pages of 0 or 4 do not.
        list.setResultSize(page.size());
        list.onLoadComplete();
        list.onRefreshComplete();
        idle();
    }

    private void scrollToBottom() {
        // the last row is the footer, which cannot be selected
        list.setSelection(list.getCount() - 2);
        idle();
    }

    @Test
    public void headerIsPositionZero() {
        showPage(0, 3);
        // callers subtract 1 from the clicked position
        assertEquals("item0", list.getItemAtPosition(1));
        // The header row is disabled, so it cannot be clicked as an item.
        assertFalse(list.getAdapter().isEnabled(0));
    }

    @Test
    public void fullPageLoadsMoreOnceAtTheBottomAndShortPageStops() {
        showPage(0, 10);
        scrollToBottom();
        assertEquals(1, loads);
        scrollToBottom();
        // While a load is pending, reaching the bottom again fires nothing until showPage calls
        // onLoadComplete.
        assertEquals("no second load while loading", 1, loads);
        showPage(10, 10);
        scrollToBottom();
        assertEquals(2, loads);
        // A page of 4, shorter than the earlier pages of 10, marks the end, so scrolling away and
        // back no longer loads.
        showPage(20, 4);
        scrollToBottom();
        list.setSelection(0);
        idle();
        scrollToBottom();
        assertEquals("all loaded after a short page", 2, loads);
    }

    @Test
    public void emptyResultNeverLoads() {
        // With no rows getCount is 2, so the selection is 0, which is the header. The footer is
        // never reached and no load fires.
        showPage(0, 0);
        scrollToBottom();
        assertEquals(0, loads);
    }

    @Test
    public void pullDownAndReleaseRefreshes() {
        showPage(0, 3);
        // A 40-pixel pull is too short to refresh, while 600 is long enough.
        pull(40);
        assertEquals("a short pull does not refresh", 0, refreshes);
        pull(600);
        assertEquals(1, refreshes);
        // onRefreshComplete resets the header, which lets the next long pull refresh again.
        list.onRefreshComplete();
        pull(600);
        assertEquals(2, refreshes);
    }

    /**
     * Moves start at y=50 and step by 20 up to 50+distance, so a distance of 40 gives moves at 50,
     * 70 and 90. The up event comes at 50+distance, 1000 ms after the down.
     */
    private void pull(int distance) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 50; y <= 50 + distance; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
        idle();
    }
}
