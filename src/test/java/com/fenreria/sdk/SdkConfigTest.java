/*
 * Checks that AdPlacement's per-style lookups read values from Gson-parsed config, and otherwise
 * fall back to null, -1 or true.
 */
package com.fenreria.sdk;

import static org.junit.Assert.*;

import com.fenreria.sdk.SdkConfig.FeatureConfig.AdPlacement;
import com.google.gson.Gson;

import org.junit.Test;

public class SdkConfigTest {
    @Test
    public void styleLookupsReadTheStyleOrGiveTheirDefaults() {
        // sharp sets every value. typo holds values of the wrong type, bare has an empty overlay,
        // and flat is a number instead of an object.
        AdPlacement p = new Gson().fromJson("{styles:{sharp:{click_areas:[button,title],close_icon_show_time:5,"
                + "last_overlay_ad:{position:bottom,play_area_clickable:false}},"
                + "typo:{close_icon_show_time:x,last_overlay_ad:{play_area_clickable:no}},"
                + "bare:{last_overlay_ad:{}},flat:3}}", AdPlacement.class);
        assertArrayEquals(new String[]{"button", "title"}, p.getClickAreas("sharp"));
        assertEquals(5, p.getCloseIconShowTime("sharp"));
        assertEquals("bottom", p.getLastOverlayPosition("sharp"));
        assertFalse(p.isPlayAreaClickable("sharp"));
        // This placement has no styles map at all.
        AdPlacement none = new Gson().fromJson("{}", AdPlacement.class);
        for (AdPlacement a : new AdPlacement[]{p, none}) {
            // missing names no style, and none of these four styles gives a usable value, so each
            // lookup must return its default.
            for (String style : new String[]{"typo", "bare", "flat", "missing"}) {
                assertNull(a.getClickAreas(style));
                assertEquals(-1, a.getCloseIconShowTime(style));
                assertNull(a.getLastOverlayPosition(style));
                // Clickable is the default, so a wrong-type "no" still reads as true.
                assertTrue(a.isPlayAreaClickable(style));
            }
        }
    }
}
