/*
 * Launches the app so asset_table holds the stub server's stickers, then starts AppIndexingService
 * with the app index's update action and waits for indexables to appear. Entries are keyed by URL
 * and matched against asset_table rows through NetworkConst.getSharingUrl. The checks are one
 * entry per sticker carrying the sticker's name, plus the image and keywords of s1 in p1.
 */
package com.welvario.android.swyftapi.util;

import android.content.Intent;
import android.database.Cursor;

import com.dorvivio.swyftapisdk.util.NetworkConst;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.welvario.android.swyftapi.AppLaunch;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.service.AppIndexingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.*;

/** AppIndexingService, through Util.indexPacksAndAssets, after a launch. */
@RunWith(RobolectricTestRunner.class)
public class IndexPacksAndAssetsTest {

    @Test
    public void everyStoredStickerGetsOneEntryWithItsNameImageAndTags() throws Exception {
        AppLaunch.launch();
        // the device's app index asks the app to index its content again
        Robolectric.buildService(AppIndexingService.class, new Intent("com.google.firebase.appindexing.UPDATE_INDEX"))
                .create().startCommand(0, 1);
        // Polls for up to 10 s of real time until the index holds any entry; if it stays empty,
        // the counts below fail.
        for (long end = System.currentTimeMillis() + 10000; FirebaseAppIndex.getInstance().getIndexables().isEmpty()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }

        Map<String, Indexable> byUrl = new HashMap<>();
        // Keyed by URL, so two entries sharing a URL would collapse and the size check would fail.
        for (Indexable entry : FirebaseAppIndex.getInstance().getIndexables()) byUrl.put(entry.getUrl(), entry);
        Cursor stickers = SwyftDBManager.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("asset_table", new String[]{"assetId", "packId", "assetName"}, null, null, null, null, null);
        // Seven stored stickers and seven distinct URLs means one entry each.
        assertEquals(7, stickers.getCount());
        assertEquals(7, byUrl.size());
        while (stickers.moveToNext())
            assertEquals(stickers.getString(2), byUrl.get(NetworkConst.getSharingUrl(stickers.getString(0), stickers.getString(1))).getName());
        Indexable redDot = byUrl.get(NetworkConst.getSharingUrl("s1", "p1"));
        assertTrue(redDot.getImage().endsWith("sticker_1.png"));
        // The keywords must include these three, though others may also be present.
        assertTrue(Arrays.asList(redDot.getKeywords()).containsAll(Arrays.asList("happy", "sticker", "Classic Stickers")));
    }
}
