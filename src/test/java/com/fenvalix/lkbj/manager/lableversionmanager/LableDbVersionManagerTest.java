/*
 * Checks, under Robolectric, that LableDbVersionManager keeps one version number per type, with 0
 * for a type never set, and that each insertTagList or insertReport call replaces the stored list
 * instead of adding to it. Each test writes through the manager and reads back with searchVersion,
 * searchTags or searchReports.
 */
package com.fenvalix.lkbj.manager.lableversionmanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lkbj.entity.Report;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LableDbVersionManagerTest {

    private LableDbVersionManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The username is written to the "eim_login_set" preferences before getInstance runs, so
        // it is already there when the manager is obtained.
        app.getSharedPreferences("eim_login_set", 0).edit().putString("username", "lable_user").commit();
        manager = LableDbVersionManager.getInstance(app);
    }

    @Test
    public void versionsStartAtZeroAndUpdate() {
        assertEquals(0, manager.searchVersion(1));
        manager.modifyVersion(2, 5);
        assertEquals(5, manager.searchVersion(2));
        // Type 1 was never set. It must still read 0 after type 2 is changed to 5.
        assertEquals(0, manager.searchVersion(1));
    }

    @Test
    public void tagListReplacesStoredTags() {
        manager.insertTagList(Arrays.asList(new Tag(1, "旅行"), new Tag(2, "美食")));
        manager.insertTagList(Arrays.asList(new Tag(3, "运动")));
        List<Tag> tags = manager.searchTags();
        // The second call stored only tag 3. A single result shows the first two tags were dropped
        // rather than merged.
        assertEquals(1, tags.size());
        assertEquals(3, tags.get(0).getId());
        assertEquals("运动", tags.get(0).getTitle());
    }

    @Test
    public void reportsReplaceStoredReports() {
        manager.insertReport(Arrays.asList(report(1, "广告"), report(2, "色情")));
        manager.insertReport(Arrays.asList(report(2, "色情"), report(3, "侵权")));
        List<Report> reports = manager.searchReports();
        // Report 2 is in both lists. Appending would give 3 rows with duplicates removed, or 4
        // without, so a count of 2 shows the old list was replaced. 侵权 at index 1 shows the new
        // order is kept.
        assertEquals(2, reports.size());
        assertEquals("侵权", reports.get(1).getReportName());
    }

    private static Report report(int id, String name) {
        Report report = new Report();
        report.setId(id);
        report.setReportName(name);
        return report;
    }
}
