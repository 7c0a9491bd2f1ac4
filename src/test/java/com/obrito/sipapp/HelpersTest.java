/*
 * Checks three helpers without any back end. The first is ClickUtils' time-based click guard. The
 * second is SIPHelper.saveData's rule for turning a prison's API URL into Constants.BASE_URL and
 * the cached base URL. The third is LogUtils' file log, which appends a line per call. The URL
 * test resets Constants.BASE_URL first because it is a static shared with every other test.
 */
package com.obrito.sipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.ui.sip.LogUtils;
import com.obrito.sipapp.utils.ClickUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The helpers the screens rest on: the click guard, the base URL rule of SIPHelper and the SIP
 * file log.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void clickGuardMeasuresFromTheLastAcceptedClick() throws Exception {
        View view = new View(RuntimeEnvironment.getApplication());
        // A null view is never valid; the first click on a fresh view is, and that accepted click
        // starts the interval.
        assertFalse(ClickUtils.isValid(null));
        assertTrue(ClickUtils.isValid(view));
        Thread.sleep(100);
        // Rejected 100 ms later; the rejected call does not restart the timer, so the next check
        // counts 100 + 160 = 260 ms from the accepted click.
        assertFalse(ClickUtils.isValid(view));
        Thread.sleep(160);
        assertTrue("260 ms after the accepted click", ClickUtils.isValid(view));
    }

    @Test
    public void baseUrlIsSavedOnlyForHttpUrlsWithAppAppended() {
        // Cleared so the first assertion can only pass if saveData set it.
        Constants.BASE_URL = "";
        SIPHelper.saveData(prison("http://prison-a.example:9528/campus"));
        // For an http URL the base becomes that URL with "/app/" appended, and the same string is
        // cached.
        assertEquals("http://prison-a.example:9528/campus/app/", Constants.BASE_URL);
        assertEquals(Constants.BASE_URL, CacheManager.getInstance().getBaseUrl());

        // An ftp URL fails the http check: the prison is still cached, but BASE_URL and the cached
        // base keep the previous value.
        PrisonBean rejected = prison("ftp://prison-c.example/campus");
        SIPHelper.saveData(rejected);
        assertSame("cached even when its URL is rejected", rejected, CacheManager.getInstance().getPrison());
        assertEquals("http://prison-a.example:9528/campus/app/", Constants.BASE_URL);
        assertEquals("http://prison-a.example:9528/campus/app/", CacheManager.getInstance().getBaseUrl());
    }

    @Test
    public void sipFileLogAppendsTimedLines() throws Exception {
        LogUtils.writerFile("first");
        LogUtils.writerFile("second");
        File log = new File(Environment.getExternalStorageDirectory() + "/SIPlog/", "log.TXT");
        String text = new String(Files.readAllBytes(log.toPath()));
        // Each line is a yyyy-MM-dd HH:mm:ss stamp joined directly to the message and ended with
        // CRLF; matches() needs the whole file to be exactly these two lines.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\dfirst\r\n"
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\dsecond\r\n"));
    }

    private static PrisonBean prison(String baseApiUrl) {
        PrisonBean prison = new PrisonBean();
        prison.setBaseApiUrl(baseApiUrl);
        return prison;
    }
}
