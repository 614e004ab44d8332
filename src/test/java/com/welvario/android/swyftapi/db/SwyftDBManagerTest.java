/*
 * Inserts three groups of pack p into group_table and reads them back as Group objects through
 * DbUtil. It checks that Group's natural order follows display_order as a number, and that
 * updateGroup changes a stored row's type.
 */
package com.welvario.android.swyftapi.db;

import com.welvario.android.swyftapi.model.dbmodels.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Groups come back from group_table as objects, page in display order, and keep updates. */
@RunWith(RobolectricTestRunner.class)
public class SwyftDBManagerTest {

    @Test
    public void groupsRoundTripSortByDisplayOrderAndKeepUpdates() throws Exception {
        SwyftDBManager db = SwyftDBManager.getInstance(RuntimeEnvironment.getApplication());
        // Inserted out of order, and as strings where text order would give 1, 10, 2; the sorted
        // result must instead be 1, 2, 10.
        for (String order : new String[]{"10", "2", "1"}) {
            Group group = new Group();
            group.setPackId("p");
            group.setGroupId("g" + order);
            group.setDisplay_order(order);
            group.setType("Paid");
            db.addRowsInTable("group_table", group, 5);
        }
        ArrayList<Group> groups = DbUtil.getObjectListFromTable(db.getGroupByPackId("p"), new Group());
        Collections.sort(groups);
        assertEquals("g1", groups.get(0).getGroupId());
        assertEquals("g2", groups.get(1).getGroupId());
        assertEquals("g10", groups.get(2).getGroupId());

        groups.get(2).setType("Free");
        db.updateGroup(groups.get(2));
        // Read again without sorting, so index 0 is the updated g10 in the query's own row order,
        // and index 1 is still Paid.
        groups = DbUtil.getObjectListFromTable(db.getGroupByPackId("p"), new Group());
        assertEquals("Free", groups.get(0).getType());
        assertEquals("Paid", groups.get(1).getType());
    }
}
