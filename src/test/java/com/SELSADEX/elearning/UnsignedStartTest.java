/*
 * Without the signing shadow that AppTestBase configures, the real signing check runs and does not
 * match, so the app shows a toast and finishes at once.
 */
package com.SELSADEX.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnsignedStartTest {
    @Test
    public void unsignedAppRefusesToRun() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Aplikasi tidak valid. Download ulang dari halaman resmi.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
