/*
 * Fixes small rules of the string, regex, date and HTTP helpers to exact expected outputs. Each
 * test feeds fixed inputs, including null, blank and malformed cases.
 */
package com.fenvalix.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void jidIsNameAtXmppServiceName() {
        // ChatBaseActivity sends to this JID; prosody's VirtualHost is "lkbj"
        assertEquals("tom@lkbj", StringUtil.getJidByName("tom"));
        // A blank name gives null, not a JID with an empty name part.
        assertNull(StringUtil.getJidByName(" "));
        // Both the resource after "/" and the domain after "@" are dropped.
        assertEquals("tom", StringUtil.getUserNameByJid("tom@lkbj/Smack"));
    }

    @Test
    public void mobileNumberCheckOfRegisterAndForgot() {
        // Only exactly 11 digits starting with 1 pass. Ten or twelve digits, a leading 2, a letter
        // or null all fail.
        assertTrue(RegexUtil.isMobileNumber("13800138000"));
        assertFalse(RegexUtil.isMobileNumber("1380013800"));
        assertFalse(RegexUtil.isMobileNumber("138001380001"));
        assertFalse(RegexUtil.isMobileNumber("23800138000"));
        assertFalse(RegexUtil.isMobileNumber("1380013800a"));
        assertFalse(RegexUtil.isMobileNumber(null));
    }

    @Test
    public void datesHaveTheFormatsTheMessagesUse() throws Exception {
        // ChatRecord cuts message times at 19 characters
        String now = DateUtils.getCurDateStr();
        // A round trip through the same pattern must give back the same string, which checks the
        // yyyy-MM-dd HH:mm:ss layout.
        assertEquals(now, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now)));
        // 19 is the length of yyyy-MM-dd HH:mm:ss.
        assertEquals(19, DateUtils.getDateTime().length());
        // message times carry seconds and millis; the adapters parse the minute prefix
        Date date = DateUtils.parseDateString("2026-12-17 10:20:30 123", "yyyy-MM-dd HH:mm");
        // A pattern ending at minutes parses only the leading part of the string, so the seconds
        // and millis are ignored and the date formats back to month, day, hour and minute.
        assertEquals("12-17 10:20", DateUtils.formatDate(date, "MM-dd HH:mm"));
        // An unparsable string gives null. formatDate on null gives an empty string instead of
        // throwing.
        assertNull(DateUtils.parseDateString("yesterday", "yyyy-MM-dd HH:mm"));
        assertEquals("", DateUtils.formatDate(null, "HH:mm"));
        Date later = DateUtils.parseDateString("2026-12-20 10:19", "yyyy-MM-dd HH:mm");
        // The two times are three calendar days apart but one minute short of three full days, and
        // the result is 2. So the distance counts whole elapsed days.
        assertEquals(Long.valueOf(2), DateUtils.getDistanceDays(date, later));
    }

    @Test
    public void onlyJsonObjectsAreServerData() {
        // Only a JSON object string counts. Null, an empty string, an exception message and an
        // HTML error page do not.
        assertTrue(HttpUtils.isServerData("{\"code\":0}"));
        assertFalse(HttpUtils.isServerData(null));
        assertFalse(HttpUtils.isServerData(""));
        assertFalse(HttpUtils.isServerData("java.net.SocketTimeoutException: timeout"));
        assertFalse(HttpUtils.isServerData("<html>502</html>"));
    }
}
