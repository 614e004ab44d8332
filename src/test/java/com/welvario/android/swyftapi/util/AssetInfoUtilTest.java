/*
 * Runs AssetInfoUtil on responses that Gson builds from inline JSON. One test turns a one-asset
 * pack into asset rows; another turns a pack's created_date into the stored value. The single
 * quotes parse because Gson.fromJson reads leniently.
 */
package com.welvario.android.swyftapi.util;

import com.google.gson.Gson;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.ResponseAllPacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** AssetInfoUtil.getAssetTableList on a one-asset response whose data has no alt sizes. */
@RunWith(RobolectricTestRunner.class)
public class AssetInfoUtilTest {

    private static ArrayList<Asset> build(String packType, String url) {
        // One pack, one group and one asset whose data carries only id, name and url, so no
        // alternative sizes exist.
        String json = "{'packs':[{'id':'p','name':'P','pack_type':'" + packType + "','groups':[{'group_id':'g',"
                + "'group_name':'G','assets':{'data':[{'id':'a','name':'A','url':'" + url + "'}]}}]}]}";
        return AssetInfoUtil.getAssetTableList(new Gson().fromJson(json, ResponseAllPacks.class), null,
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void gstAssetWithoutAltSizesHasNoSize() {
        ArrayList<Asset> assets = build("MIS_GST", "https://example.com/Original/g.png");
        assertEquals(1, assets.size());
        // Without size data the width is an empty string, not null.
        assertEquals("", assets.get(0).getWidth());
    }

    @Test
    public void packDatesReadAsYearMonthDay() {
        String json = "{'packs':[{'id':'p','created_date':'2024-03-15T10:00:00Z','groups':[]}]}";
        Calendar created = Calendar.getInstance();
        // created_date is stored as epoch milliseconds in a string and read back through Calendar
        // in the default time zone.
        created.setTimeInMillis(Long.parseLong(AssetInfoUtil.getPackTableList(
                new Gson().fromJson(json, ResponseAllPacks.class)).get(0).getCreated_date()));
        assertEquals(Calendar.MARCH, created.get(Calendar.MONTH));
        // 10:00Z on 15 March stays on the 15th in any zone within ten hours of UTC.
        assertEquals(15, created.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void stickerWithoutAltSizesKeepsItsUrl() {
        ArrayList<Asset> assets = build("STICKER", "https://example.com/s.png");
        // Without alternative sizes the asset URL is kept exactly as given.
        assertEquals("https://example.com/s.png", assets.get(0).getAssetUrl());
    }
}
