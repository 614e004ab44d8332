package com.welvario.android.swyftapi.util;

import android.database.Cursor;

import com.dorvivio.swyftapisdk.util.NetworkConst;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.welvario.android.swyftapi.PacksLaunch;
import com.welvario.android.swyftapi.db.SwyftDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Util.indexPacksAndAssets after a launch (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class IndexPacksAndAssetsTest {

    @Test
    public void everyStoredStickerGetsOneEntryWithItsNameImageAndTags() throws Exception {
        PacksLaunch.launch();
        Util.indexPacksAndAssets();

        Map<String, Indexable> byUrl = new HashMap<>();
        for (Indexable entry : FirebaseAppIndex.getInstance().getIndexables()) byUrl.put(entry.getUrl(), entry);
        Cursor stickers = SwyftDBManager.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("asset_table", null, null, null, null, null, null);
        assertEquals(7, stickers.getCount());
        assertEquals(stickers.getCount(), byUrl.size());
        while (stickers.moveToNext()) {
            Indexable entry = byUrl.get(NetworkConst.getSharingUrl(
                    stickers.getString(stickers.getColumnIndex("assetId")), stickers.getString(stickers.getColumnIndex("packId"))));
            assertEquals(stickers.getString(stickers.getColumnIndex("assetName")), entry.getName());
            assertEquals(stickers.getString(stickers.getColumnIndex("assetUrl")), entry.getImage());
        }
        List<String> redDot = Arrays.asList(byUrl.get(NetworkConst.getSharingUrl("s1", "p1")).getKeywords());
        assertTrue(redDot.containsAll(Arrays.asList("happy", "sticker", "Classic Stickers")));
    }
}
