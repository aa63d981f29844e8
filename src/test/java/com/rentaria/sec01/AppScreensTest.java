/*
 * Drives the app's screens under Robolectric. Each test starts ItemListActivity, taps RecyclerView
 * rows, opens the ItemDetailActivity that each tap asks for, and compares the texts of chosen row
 * views. The static phone and install helpers, which AppRulesTest also uses, build the simulated
 * device from the device.txt resource, extra text and a generated mail.apk. They then refresh
 * AppList and wait for RefreshManager to finish. Every activity started goes into opened, so
 * tearDown can pause, stop and destroy it.
 */
package com.rentaria.sec01;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentaria.sec01.data.AppList;
import com.rentaria.sec01.data.RefreshManager;
import com.rentaria.sec01.data.Utils;
import com.rentaria.sec01.launcher.DeviceFile;
import com.rentaria.sec01.launcher.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Controllers for every activity started through start, in start order, torn down after each
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;
    private File apk;

    /** Installs device.txt, with mail.apk made beside it, plus the extra text, and loads the apps. */
    static File phone(File dir, String extra) throws Exception {
        // mail.apk holds three classes and three native library entries, one of them libUE4.so.
        // The details, download and libraries tests below read these.
        File apk = new File(dir, "mail.apk");
        TestApk.make(dir, Arrays.asList("com/google/gson/Gson", "com/example/mail/Main", "org/unknown/Thing"),
                "lib/x86/libfoo.so", "lib/armeabi-v7a/libUE4.so", "lib/arm64-v8a/libfoo.so").renameTo(apk);
        File device = new File(dir, "device.txt");
        // device.txt is copied out of the test resources so DeviceFile.read gets a real file. It
        // is installed before the extra text.
        Files.copy(AppScreensTest.class.getResourceAsStream("device.txt"), device.toPath());
        DeviceFile.read(device).install(RuntimeEnvironment.getApplication());
        install(dir, extra);
        return apk;
    }

    static void install(File dir, String device) throws Exception {
        // createTempFile gives each call its own file name in dir, so repeated installs within one
        // test keep separate files.
        File f = File.createTempFile("device", ".txt", dir);
        Files.write(f.toPath(), device.getBytes());
        DeviceFile.read(f).install(RuntimeEnvironment.getApplication());
        AppList.refresh(RuntimeEnvironment.getApplication());
        // This wait returns only once RefreshManager reports no update in progress, so callers see
        // the refreshed apps.
        Start.await(() -> !RefreshManager.getInstance().isUpdating());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        apk = phone(tmp.getRoot(), "");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private Activity start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private Activity main() {
        return start(ItemListActivity.class, null);
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.item_list);
        // Measuring and laying out by hand at 1000 by 5000 pixels makes the RecyclerView create
        // its row views. Only rows within that height become children and are counted.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    /** The text of the given view in each row, "-" where the row has none. */
    private static List<String> rows(Activity a, int view) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(view);
            // A row without the view gives "-", so the result stays aligned with the row
            // positions; texts are trimmed.
            out.add(t == null ? "-" : t.getText().toString().trim());
        }
        return out;
    }

    private static Intent tap(Activity a, int row) {
        // Returns the intent the click started, or null when the click started none.
        list(a).getChildAt(row).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private Activity open(Activity a, int row) {
        Intent next = tap(a, row);
        // Every open must lead to a detail screen; any other target fails here, before the
        // activity is built.
        assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
        return start(ItemDetailActivity.class, next);
    }

    @Test
    public void mainListOpensEachListById() {
        Activity m = main();
        // Rows 1 and 3 both read App list. Only the item ids read below tell the plain list and
        // the recently-used list apart.
        assertEquals(Arrays.asList("Permission groups", "App list", "Apps by install time", "App list",
                "Apps by usage", "Apps not used", "About"), rows(m, R.id.text));
        List<String> ids = new ArrayList<>();
        // Each tap is made on the same main activity, so the seven ids come back in row order.
        for (int i = 0; i < 7; i++) {
            ids.add(tap(m, i).getStringExtra(ItemDetailFragment.ARG_ITEM_ID));
        }
        assertEquals(Arrays.asList("PermissionGroupList", "AppList", "AppWithInstallTimeList",
                "AppWithRecentlyUsedList", "AppWithUsageList", "NotUsedAppList", "About"), ids);
    }

    @Test
    public void permissionGroupListCountsAppsUsingEachDangerousGroup() {
        Activity a = open(main(), 0);
        assertEquals(Arrays.asList("Calendar", "Camera", "Contacts"), rows(a, R.id.text));
        // The state column holds a count per group and is empty for Calendar. Row 1, Camera, is
        // the row the next test opens.
        assertEquals(Arrays.asList("", "2", "1"), rows(a, R.id.state));
    }

    @Test
    public void permissionGroupShowsItsAppsOnOffOrUnknown() {
        Activity a = open(open(main(), 0), 1);
        assertEquals("Camera", a.getTitle().toString());
        assertEquals(Arrays.asList("Mail", "notes", "Snap"), rows(a, R.id.text));
        // The title takes the group's label, and each app row shows its own grant state.
        assertEquals(Arrays.asList("On", "Off", "Unknown"), rows(a, R.id.state));
    }

    @Test
    public void appListByNameWithActiveGroupCounts() {
        Activity a = open(main(), 1);
        // notes sorts between Mail and Security, so names are compared without case; plain String
        // order would put lowercase after every capital. Apps with no active group show an empty
        // state.
        assertEquals(Arrays.asList("Mail", "notes", "Security", "Settings", "Snap"), rows(a, R.id.text));
        assertEquals(Arrays.asList("2", "", "", "", "1"), rows(a, R.id.state));
    }

    @Test
    public void appsByInstallTimeNewestFirstWithoutSystemApps() {
        Activity a = open(main(), 2);
        // Settings, which the plain list shows, is missing here. The top row's state gives Snap's
        // install age of 3 days.
        assertEquals(Arrays.asList("Snap", "Mail", "notes", "Security"), rows(a, R.id.text));
        assertEquals("Install time: 3 days ago", rows(a, R.id.state).get(0));
    }

    @Test
    public void recentlyUsedAppsLatestFirst() {
        Activity a = open(main(), 3);
        assertEquals(Arrays.asList("Settings", "Mail", "Snap"), rows(a, R.id.text));
        // Latest use comes first, and the state shows how long ago it was.
        assertEquals(Arrays.asList("10 minutes ago", "1 hour ago", "3 hours ago"), rows(a, R.id.state));
    }

    @Test
    public void appsByWeeklyUsageMostFirst() {
        Activity a = open(main(), 4);
        assertEquals(Arrays.asList("Mail", "Snap", "Settings"), rows(a, R.id.text));
        // Apps are sorted by foreground time, largest first, with that time as the state.
        assertEquals(Arrays.asList("3 hours", "20 minutes", "10 minutes"), rows(a, R.id.state));
    }

    @Test
    public void notUsedAppsNewestInstallFirst() {
        Activity a = open(main(), 5);
        // The other three apps of the plain list all appear in the usage lists.
        assertEquals(Arrays.asList("notes", "Security"), rows(a, R.id.text));
    }

    @Test
    public void appDetailsWithEngineSizesUsageAndGroupedPermissions() throws Exception {
        Activity a = open(open(main(), 1), 0);
        assertEquals("Mail", a.getTitle().toString());
        // Row 1, the engine row, comes from libUE4.so in mail.apk. Contacts shows both of its
        // permission descriptions in one row. The empty row 14 is a group row without a name,
        // followed by its single permission.
        assertEquals(Arrays.asList("Mail", "UNREAL ENGINE 4", "Install time", "Update time", "Data", "Target SDK",
                "Package size", "Usage in the last week", "APK", "Libraries in the APK",
                "Contacts", "read your contacts\nmodify your contacts", "Camera", "take pictures",
                "", "full network access"), rows(a, R.id.text));
        // Package size, state row 6, reads ... until it is loaded, so the test waits for it to
        // change.
        Start.await(() -> !rows(a, R.id.state).get(6).equals("..."));
        List<String> states = rows(a, R.id.state);
        assertEquals("com.example.mail  2.4.1 (241)", states.get(0));
        assertTrue(new File(states.get(4)).isDirectory());
        // State rows 5 to 8 hold the target SDK, the code and data sizes, weekly usage and the APK
        // path. Group rows show On, permission rows have no state view (-), and the unnamed
        // group's state is empty.
        assertEquals(Arrays.asList("34", "Code: 900 bytes\nData: 40 KB", "3 hours", apk.getPath()), states.subList(5, 9));
        assertEquals(Arrays.asList("On", "-", "On", "-", "", "-"), states.subList(10, 16));
    }

    @Test
    public void apkDownloadAsksForStorageAndCopiesOnceGranted() throws Exception {
        // Main list, then app list, then Mail, then row 8, which is the APK row.
        Activity a = open(open(open(main(), 1), 0), 8);
        assertEquals(Arrays.asList("File path", "File size", "Download file"), rows(a, R.id.text));
        assertEquals(Arrays.asList(apk.getPath(), Utils.formatBytes(apk.length()), ""), rows(a, R.id.state));
        View button = list(a).getChildAt(2).findViewById(R.id.button);
        String[] storage = {WRITE_EXTERNAL_STORAGE};
        File dst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mail.apk");
        // Storage is not granted yet, so the first click only asks for it and reports the denial;
        // nothing is copied.
        button.performClick();
        assertEquals("Permission denied!", rows(a, R.id.state).get(2));
        assertArrayEquals(storage, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertFalse(dst.exists());
        // The grant is given first and the result delivered second, so the callback finds the
        // permission held. The copy then matches mail.apk byte for byte.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(111, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(dst.toPath()));
        assertEquals(dst.getPath(), rows(a, R.id.state).get(2));
        // The copy is also registered as exactly one completed download, and the downloads screen
        // is opened.
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
        assertEquals(1, dm.getCompletedDownloadsCount());
        assertEquals(dst.getPath(), dm.getCompletedDownload(0).getPath());
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void apkLibrariesShownAfterLoading() throws Exception {
        Activity mail = open(open(main(), 1), 0);
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued into held instead of being run, so the screen can be read while
        // still loading. Running the held tasks later finishes the load.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity a = open(mail, 9);
        // While loading, the list has a single row with no text view.
        assertEquals(Arrays.asList("-"), rows(a, R.id.text));
        held.forEach(Runnable::run);
        Start.await(() -> rows(a, R.id.text).size() > 1);
        // libfoo.so is listed under both of its ABIs and libUE4.so under one. Three entries of 4
        // bytes each make 12 bytes. Of the three classes only org.unknown.Thing is unknown: 1 of 3
        // gives 33.33% unknown and 67% analyzed.
        assertEquals(Arrays.asList("libfoo.so", "libUE4.so", "3 native library file(s)", "Gson", "67% analyzed"),
                rows(a, R.id.text));
        assertEquals(Arrays.asList("x86, arm64-v8a", "armeabi-v7a", "12 bytes", "JSON serialization", "33.33% unknown"),
                rows(a, R.id.state));
    }

    /** mail.apk with a classes2.dex after classes.dex: one of dex format 038, or one whose zipped data is damaged. */
    private void addSecondDex(boolean damaged) throws Exception {
        // A new APK with two classes and one library is the base. Its entries are copied unchanged
        // into an in-memory zip so the bytes can be edited before they are written.
        File plain = TestApk.make(tmp.getRoot(), Arrays.asList("com/google/gson/Gson", "org/unknown/Thing"), "lib/x86/libfoo.so");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipFile in = new ZipFile(plain); ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e : Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(in.getInputStream(e).readAllBytes());
            }
            byte[] dex = in.getInputStream(in.getEntry("classes.dex")).readAllBytes();
            dex[6] = '8';
            // The edited dex goes in after all the original entries, under its own name.
            out.putNextEntry(new ZipEntry("classes2.dex"));
            out.write(dex);
        }
        byte[] b = bytes.toByteArray();
        // ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. Its first hit is
        // the name in the entry's local header, which comes before the central directory. Adding
        // the name's 12 characters lands on the first data byte while the header has no extra
        // field.
        if (damaged) {
            // The first byte of the deflated data asks for a block type that doesn't exist.
            b[new String(b, StandardCharsets.ISO_8859_1).indexOf("classes2.dex") + 12] = (byte) 0xFF;
        }
        // Writing over mail.apk changes the file that the installed Mail already points to, with
        // no new install or refresh.
        Files.write(apk.toPath(), b);
    }

    @Test
    public void apkLibrariesShowWhyADexFileCouldNotBeRead() throws Exception {
        // Both cases run in one test, damaged first, and each builds its own screens from the main
        // list.
        for (boolean damaged : new boolean[] {true, false}) {
            addSecondDex(damaged);
            // No engine row in the details, so the libraries row is the ninth.
            Activity a = open(open(open(main(), 1), 0), 8);
            Start.await(() -> rows(a, R.id.text).size() > 1);
            List<String> rows = rows(a, R.id.text);
            assertEquals(Arrays.asList("libfoo.so", "1 native library file(s)"), rows.subList(0, 2));
            // There are exactly three rows: after the library rows only the error's text is shown,
            // and no class rows follow.
            assertEquals(3, rows.size());
            assertTrue(rows.get(2), rows.get(2).startsWith(damaged ? "java.util.zip.ZipException"
                    : "org.jf.dexlib2.dexbacked.DexBackedDexFile$NotADexFile"));
        }
    }

    @Test
    public void aboutLicencesAndTheirTexts() {
        Activity about = open(main(), 6);
        // Row 1 opens the licence list. Its row 1, commons-io, opens the licence text, whose link
        // row starts an ACTION_VIEW for that address.
        assertEquals(Arrays.asList("Version", "Open source licenses"), rows(about, R.id.text));
        assertEquals("1.27", rows(about, R.id.state).get(0));
        Activity licences = open(about, 1);
        assertEquals(Arrays.asList("baksmali", "commons-io"), rows(licences, R.id.text));
        Activity text = open(licences, 1);
        String url = "https://commons.apache.org/proper/commons-io/";
        assertEquals(Arrays.asList(url, "Apache License 2.0"), rows(text, R.id.text));
        Intent link = tap(text, 0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(url, link.getDataString());
    }

    @Test
    public void pullToRefreshReloadsAppsAndRebuildsTheList() throws Exception {
        Activity a = open(main(), 1);
        File f = tmp.newFile();
        Files.write(f.toPath(), "[app com.example.zed]\nlabel = Zed\n".getBytes());
        // Zed is installed into the device without AppList.refresh, so only the fragment's
        // onRefresh can bring it into the list.
        DeviceFile.read(f).install(app);
        ((ItemDetailFragment) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.item_detail_container)).onRefresh();
        View progress = a.findViewById(R.id.progress_bar);
        // The progress bar shows as soon as onRefresh runs and hides only after RefreshManager
        // finishes.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Start.await(() -> !RefreshManager.getInstance().isUpdating());
        assertEquals(View.GONE, progress.getVisibility());
        // After the refresh rebuilds the list, Zed lands last in name order.
        assertEquals(Arrays.asList("Mail", "notes", "Security", "Settings", "Snap", "Zed"), rows(a, R.id.text));
    }

    @Test
    public void tapsLeadingOutOfTheApp() throws Exception {
        Activity mail = open(open(main(), 1), 0);
        Intent settings = tap(mail, 0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.mail", settings.getDataString());
        // Row 2 of Mail's details opens the store page for the package name.
        Intent store = tap(mail, 2);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.mail", store.getDataString());

        // With usage access denied, the three usage lists collapse into one Usage access needed
        // row, which opens the usage-access settings. Row 7 of the details then explains the need
        // instead of showing usage.
        install(tmp.getRoot(), "[device]\nusage-access = denied\n");
        Activity m = main();
        assertEquals(Arrays.asList("Permission groups", "App list", "Apps by install time", "Usage access needed",
                "About"), rows(m, R.id.text));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, tap(m, 3).getAction());
        Activity details = open(open(m, 1), 0);
        assertEquals("Usage in the last week", rows(details, R.id.text).get(7));
        assertEquals("Allow usage access to see how apps are used", rows(details, R.id.state).get(7));
    }
}
