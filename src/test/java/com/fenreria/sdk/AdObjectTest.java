/*
 * Checks how AdObject.parse turns a creative written as loose JSON into an ad object for a style,
 * when that object counts as valid, and that AdvertData keeps every field through a Parcel round
 * trip. In the creative, asset id 1 is read as the title, 4 as the images and 23 as the sponsor.
 */
package com.fenreria.sdk;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdObjectTest {
    /**
     * Keys are unquoted and strings use single quotes or no quotes at all, so parse has to accept
     * lenient JSON. The XB_ENTRY_ID in the video URL is expected back unchanged.
     */
    static final String CREATIVE = "{target:{url:'https://a.test/l',store_url:'market://details?id=a',open_type:2},"
            + "video:{url:'http://v.test/1.mp4?e=XB_ENTRY_ID'},assets:[{id:1,text:Title},"
            + "{id:4,items:[{url:'http://i.test/1.png',w:320,h:200}]},{id:23,text:Sp},{id:99,text:x}]}";

    @Test
    public void parseBuildsTheStyleCreativeFromNumberedAssets() {
        // The style name "flow_img_b" picks FlowImgBAdObject; with any other class the cast
        // throws.
        FlowImgBAdObject ad = (FlowImgBAdObject) AdObject.parse(CREATIVE, "flow_img_b");
        assertEquals("Text(Title)", ad.getTitle().toString());
        assertEquals("Text(Sp)", ad.getSponsor().toString());
        assertEquals("http://i.test/1.png", ad.getImages().getItems()[0].getUrl());
        // The creative has no asset for a description, so the getter gives null rather than an
        // empty value.
        assertNull(ad.getDesc());
        assertEquals("http://v.test/1.mp4?e=XB_ENTRY_ID", ad.getVideo().getVideoUrl());
        assertEquals("market://details?id=a", ad.getTarget().getStoreUrl());
        assertEquals(2, ad.getTarget().getOpenType());
        assertTrue(ad.isValid());
        // "sharp" is given a plain AdObject rather than a subclass, and a JSON array instead of an
        // object gives null.
        assertSame(AdObject.class, AdObject.parse(CREATIVE, "sharp").getClass());
        assertNull(AdObject.parse("[1]", "flow_img_b"));
    }

    @Test
    public void flowImgNeedsAnImageAndEveryImageUrl() {
        // The three cases are no image asset, an image asset with no items, and two items where
        // one url is empty; each must be invalid.
        for (String assets : new String[]{"{id:1,text:T}", "{id:4,items:[]}", "{id:4,items:[{url:'http://i/1'},{url:''}]}"}) {
            assertFalse(assets, AdObject.parse("{assets:[" + assets + "]}", "flow_img_b").isValid());
        }
    }

    @Test
    public void parcelRoundTripKeepsEveryFieldCreativeAndNull() {
        Gson gson = new Gson();
        // full sets every AdvertData field, including nested objects and lists, while sparse below
        // leaves most of them null, so both paths of the Parcel code are covered.
        AdvertData full = gson.fromJson("{impid:i,styleid:flow_img_b,type:t,order_id:o,sid:s,crid:c,click_id:k,source:src,"
                + "bill_type:b,landing_page_version:7,extra:{x:1},clicktrackers:[c1,c2],config:{show_time:5},"
                + "imptrackers:[{imp_min_rate:0.5,imp_min_time:2,imp_dup_time:3,urls:[u]}],"
                + "app_ext:{bundle:p,app_name:n,icon:i},entry_stat:{entry_play:e}}", AdvertData.class);
        // The parsed creative is attached here, so the round trip must also carry the style
        // subclass and its assets.
        full.setAdObject(AdObject.parse(CREATIVE, "flow_img_b"));
        AdvertData sparse = gson.fromJson("{sid:s,entry_stat:{entry_play:e}}", AdvertData.class);
        for (AdvertData ad : new AdvertData[]{full, sparse}) {
            Parcel p = Parcel.obtain();
            ad.writeToParcel(p, 0);
            // Rewinds the parcel; without it createFromParcel would start reading at the end of
            // what was written.
            p.setDataPosition(0);
            AdvertData copy = AdvertData.CREATOR.createFromParcel(p);
            // Compares Gson output field by field instead of relying on equals.
            assertEquals(gson.toJson(ad), gson.toJson(copy));
            assertEquals(AdObject.toJson(ad.getAdObject()), AdObject.toJson(copy.getAdObject()));
        }
        // toJson writes the creative back in numbered-asset form, so the sponsor's id 23 shows up
        // again.
        assertTrue(AdObject.toJson(full.getAdObject()).contains("\"id\":23"));
    }
}
