/*
 * Pins the rules of the app's helper classes: dotted version comparison, duration and timestamp
 * texts, SPMgr's -1 for an absent long, MD5 of files and strings, and mobile number length.
 */
package com.gc.savecert.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

/** The rules that the upgrade check, the time texts, the resumable downloads and the uploads rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    @Test
    public void compareVersionReadsDottedNumbers() {
        // Parts compare as numbers, so 10 beats 9 here, where a plain text comparison would rank
        // "1.10.0" lower.
        assertTrue(CommonUtil.compareVersion("1.10.0", "1.9.6") > 0);
        // A version that is a prefix of a longer one is the lower of the two.
        assertTrue(CommonUtil.compareVersion("1.9", "1.9.6") < 0);
        assertEquals(0, CommonUtil.compareVersion("1.9.6", "1.9.6"));
    }

    @Test
    public void timeTextsAsTheScreensParseThem() throws Exception {
        // 86399 s = 23·3600 + 59·60 + 59, one second short of a day.
        assertEquals("23小时59分钟59秒", TimeUtil.getDateToStringTwo(86399));
        assertEquals("01:02:05", TimeUtil.intToFormat(3725));
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-01 10:00:00").getTime();
        // Two fields are read as minutes and seconds (+65 s), three as hours, minutes and seconds
        // (+3605 s in the next line).
        assertEquals("2024-01-01 10:01:05", TimeUtil.addTime(start, "01:05"));
        assertEquals("2024-01-01 11:00:05", TimeUtil.addTime(start, "01:00:05"));
        assertEquals(0, DateUtil.getDate("not a date"));
    }

    @Test
    public void missingDownloadOffsetReadsMinusOne() {
        SPMgr store = SPMgr.getInstance(RuntimeEnvironment.getApplication());
        // An absent key reads -1, not 0, so "no saved offset" differs from a saved offset of 0.
        assertEquals(-1, store.getLongElement("report.pdf"));
        store.putLongElement("report.pdf", 2048);
        assertEquals(2048, store.getLongElement("report.pdf"));
    }

    @Test
    public void fileHashesAgreeAndPhoneChecks() throws Exception {
        File file = File.createTempFile("evidence", ".txt");
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        // The MD5 of the bytes "hello" in lowercase hex; the next lines require the other hash
        // helpers to agree with it.
        assertEquals("5d41402abc4b2a76b9719d911017c592", FileUtil.getFileMD5(file.getPath()));
        assertEquals(FileUtil.getFileMD5(file.getPath()), FileUtil.md5HashCode(file.getPath()));
        assertEquals(MD5Utils.MD5Encode("Test1234"), CommonUtil.getMD5Str("Test1234"));
        assertTrue(CommonUtil.checkTel("13800000000"));
        // Ten digits fail where eleven pass.
        assertFalse(CommonUtil.checkTel("1380000000"));
    }
}
