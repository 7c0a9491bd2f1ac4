/*
 * Drives SMIntercom on a shared SMMediaEngine through bind, connet, speakTo, speakStop and
 * release, checking isBusy after each step. A last test repeats the calls with a null engine,
 * where getHost stays null and nothing turns busy.
 */
package com.valdario.intercom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdario.media.SMMediaEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The intercom's talk group on one engine connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SMIntercomTest {

    @Test
    public void speaksToAGroupAndReleases() {
        SMMediaEngine engine = SMMediaEngine.create();
        SMIntercom intercom = new SMIntercom(engine, null);
        intercom.bind("127.0.0.1", 6000);
        intercom.setUserID(1001);
        intercom.connet("sip.prison-b.example", 6000);
        assertEquals("sip.prison-b.example", intercom.getHost());

        // speakTo answers 0 here and also with no engine, so the busy state, not the return value,
        // shows that talking started.
        assertEquals(0, intercom.speakTo(7));
        assertTrue(intercom.isBusy());
        intercom.speakStop();
        assertFalse("track off and nobody speaking", intercom.isBusy());

        intercom.release();
        // A second release must pass without throwing. The engine is disposed only after the
        // intercom is done with it.
        intercom.release();
        engine.dispose();
    }

    @Test
    public void gatewayModeKeepsTheTrackOnAfterStop() {
        SMMediaEngine engine = SMMediaEngine.create();
        SMIntercom intercom = new SMIntercom(engine, true, null);
        intercom.bind("127.0.0.1", 6010);
        intercom.speakTo(3);
        intercom.speakStop();
        // Built with the extra true argument, the intercom keeps its track on after speakStop, so
        // isBusy stays true.
        assertTrue(intercom.isBusy());
        intercom.release();
        engine.dispose();
    }

    @Test
    public void withoutEngineNothingIsCreated() {
        SMIntercom intercom = new SMIntercom(null, null);
        intercom.bind("127.0.0.1", 6020);
        intercom.connet("sip.prison-b.example", 6020);
        assertNull(intercom.getHost());
        assertEquals(0, intercom.speakTo(1));
        assertFalse(intercom.isBusy());
        intercom.release();
    }
}
