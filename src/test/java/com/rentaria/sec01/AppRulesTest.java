/*
 * Checks the rules behind the app lists and permission data without any screens. setUp first
 * builds the simulated phone with AppScreensTest.phone, adding apps and a permission to the shared
 * device data. Only then does it start a bare Activity, which list items and PermissionList take
 * as their first argument. Each test either expands a ListItem into an ItemList and reads the
 * rows' display texts, or queries AppList and PermissionList directly.
 */
package com.rentaria.sec01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;

import com.rentaria.sec01.data.AppData;
import com.rentaria.sec01.data.AppList;
import com.rentaria.sec01.data.AppPermissionGroupData;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.ListItem;
import com.rentaria.sec01.data.PermissionList;
import com.rentaria.sec01.item.AppListItem;
import com.rentaria.sec01.item.AppListNotUsedItem;
import com.rentaria.sec01.item.AppListWithInstallTimeItem;
import com.rentaria.sec01.item.AppListWithRecentlyUsedItem;
import com.rentaria.sec01.item.AppListWithUsageItem;
import com.rentaria.sec01.item.PermissionGroupItem;
import com.rentaria.sec01.item.PermissionGroupListItem;
import com.rentaria.sec01.item.TextItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    /**
     * Camera's permission-group name, shared by the sorting, grant-state and group-count checks.
     */
    private static final String CAMERA = "android.permission-group.CAMERA";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity a;

    @Before
    public void setUp() throws Exception {
        // Each section gives a test its case: target SDK 22 against 23 for grant state, a
        // requested permission that no section declares, zero foreground time, a last use 20 days
        // back, and a system app.
        AppScreensTest.phone(tmp.getRoot(), """
                [permission com.example.permission.STEPS]
                group = com.example.group.SENSORS
                protection = dangerous
                label = count your steps

                [app com.example.legacy]
                label = Legacy
                installed = 70d ago
                target-sdk = 22
                requested = android.permission.CAMERA
                granted = android.permission.CAMERA

                [app com.example.fresh]
                label = Fresh
                installed = 80d ago
                target-sdk = 23
                requested = android.permission.CAMERA

                [app com.example.odd]
                label = Odd
                installed = 85d ago
                requested = android.permission.INTERNET, android.permission.READ_CONTACTS, \
                com.example.permission.MISSING, com.example.permission.STEPS, android.permission.WRITE_CONTACTS
                granted = com.example.permission.STEPS

                [app com.example.games]
                label = Games
                installed = 10d ago
                foreground = 0s
                last-used = 1d ago

                [app com.example.old]
                label = Old Maps
                installed = 90d ago
                foreground = 5h
                last-used = 20d ago
                foreground-events = 20d ago

                [app com.android.phone]
                label = Phone
                system = true
                """);
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Expands the parent into an empty ItemList and returns each child's display text in list
     * order.
     */
    private List<String> rows(ListItem parent) {
        ItemList list = new ItemList();
        parent.createChildren(a, list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.at(i).getDisplayText());
        }
        return out;
    }

    /**
     * Reads an app's active-dangerous-permission value for one group; the assertions below expect
     * -1, 0 or 1.
     */
    private static int state(String app, String group) {
        return AppList.getAppInfo(app).findPermissionGroup(group).getActiveDangerousPermissions();
    }

    @Test
    public void sortingStartsAfterRowsAlreadyInTheList() {
        for (ListItem parent : new ListItem[] {new AppListItem(a), new AppListWithInstallTimeItem(a),
                new AppListWithRecentlyUsedItem(a), new AppListWithUsageItem(a), new AppListNotUsedItem(a),
                new PermissionGroupListItem(a), new PermissionGroupItem(a, PermissionList.getGroupData(a, CAMERA))}) {
            ItemList list = new ItemList();
            // The ~ row goes in first. It sorts after letters in plain string order, so a parent
            // whose sort also covered rows already in the list would move it off the top.
            list.add(new TextItem("~"));
            parent.createChildren(a, list);
            // The parent's id labels any failure. A size above 1 shows that every parent added at
            // least one row of its own.
            assertEquals(parent.getId(), "~", list.at(0).getDisplayText());
            assertTrue(parent.getId(), list.size() > 1);
        }
    }

    @Test
    public void grantStateIsUnknownUpToSdk22AndGroupCountsSurviveARefresh() throws Exception {
        // legacy targets SDK 22 and has CAMERA granted, yet it reads -1. fresh targets 23 with no
        // grant and reads 0. mail, which comes from device.txt, reads 1.
        assertEquals(-1, state("com.example.legacy", CAMERA));
        assertEquals(0, state("com.example.fresh", CAMERA));
        assertEquals(1, state("com.example.mail", CAMERA));
        assertEquals(3, PermissionList.getGroupData(a, CAMERA).count);
        // Installing empty text and refreshing AppList must leave the Camera group's count at 3.
        AppScreensTest.install(tmp.getRoot(), "");
        assertEquals(3, PermissionList.getGroupData(a, CAMERA).count);
    }

    @Test
    public void permissionsGroupedByTheirGroupSkippingUnknownOnes() {
        AppData odd = AppList.getAppInfo("com.example.odd");
        List<String> groups = new ArrayList<>();
        for (AppPermissionGroupData g : odd.permissionGroups) {
            groups.add(g.data.displayName + ":" + g.permissions.size());
        }
        // odd requests five permissions, but its groups hold only 1 + 2 + 1 = 4. The SENSORS group
        // is listed under its raw name, after an empty-named group. Only STEPS is granted, so
        // exactly one group is active.
        assertEquals(Arrays.asList(":1", "Contacts:2", "com.example.group.SENSORS:1"), groups);
        assertEquals(1, odd.getNumActivePermissionGroups());
    }

    @Test
    public void usageListsKeepTheirWindowsAndSkipSystemOrUnusedApps() {
        long now = System.currentTimeMillis();
        // Snap gets a yearly bucket that ends an hour ago with 3 hours in the foreground. It is
        // added before any list is built.
        shadowOf(a.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.snap").setFirstTimeStamp(now - 14400000)
                        .setLastTimeStamp(now - 3600000).setTotalTimeInForeground(10800000).build());
        assertEquals(Arrays.asList("Settings", "Mail", "Snap"), rows(new AppListWithRecentlyUsedItem(a)));
        assertEquals(Arrays.asList("Snap", "Mail", "Settings"), rows(new AppListWithUsageItem(a)));
        // Old Maps, last used 20 days back, and Phone, a system app, appear in none of the three
        // lists. Games is listed as not used even though its last use was a day ago; its
        // foreground time is 0s.
        assertEquals(Arrays.asList("Games", "notes", "Legacy", "Fresh", "Odd", "Security"),
                rows(new AppListNotUsedItem(a)));
    }
}
