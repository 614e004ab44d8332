/*
 * Checks that List.contains, which goes through Asset's equals, finds the asset itself and rejects
 * another asset whose URL differs.
 */
package com.welvario.android.swyftapi.model.dbmodels;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Asset's equality, as lists and sets use it. */
public class AssetTest {

    @Test
    public void aListHoldsItsOwnAssetAndNoOther() {
        Asset asset = new Asset();
        asset.setAssetUrl("https://example.com/a.png");
        Asset other = new Asset();
        other.setAssetUrl("https://example.com/b.png");
        List<Asset> list = Collections.singletonList(asset);
        assertTrue(list.contains(asset));
        // Two assets differing only in URL must not be equal.
        assertFalse(list.contains(other));
    }
}
