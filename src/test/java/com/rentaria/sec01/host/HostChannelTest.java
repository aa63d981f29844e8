/*
 * Tests MainActivity's Flutter method channel under Robolectric. setUp installs host-device.txt
 * and starts the activity. call sends a MethodCall on CHANNEL and waits for its single answer, and
 * decode parses JSON replies with the data classes' kotlinx serializers. Errors come back as one
 * string, so tests check them by prefix. Intents that handlers start are read with started, and
 * calls made back to Dart are read with getCallsToDart.
 */
package com.rentaria.sec01.host;

import static android.Manifest.permission.PACKAGE_USAGE_STATS;
import static android.Manifest.permission.READ_CONTACTS;
import static android.content.pm.PermissionInfo.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;

import com.rentaria.sec01.MainActivity;
import com.rentaria.sec01.TestApk;
import com.rentaria.sec01.data.App;
import com.rentaria.sec01.data.Item;
import com.rentaria.sec01.data.Permission;
import com.rentaria.sec01.data.Pkg;
import com.rentaria.sec01.data.PkgList;
import com.rentaria.sec01.data.RequestPermissionsResult;
import com.rentaria.sec01.data.UsageStats;
import com.rentaria.sec01.data.UsageStatsList;
import com.rentaria.sec01.launcher.DeviceFile;
import com.rentaria.sec01.launcher.Start;
import com.rentaria.sec01.methodcall.AppList;
import com.rentaria.sec01.methodcall.Convert;
import com.rentaria.sec01.methodcall.ItemList;
import com.rentaria.sec01.methodcall.PermissionList;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/**
 * Each channel method sent as Dart sends it, and the rules its handler rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class HostChannelTest {
    private static final String CHANNEL = "sec01.rentaria.com/apps";
    private static final String GROUP = "com.example.permission-group.MAIL";
    /**
     * Milliseconds in an hour, 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000;
    /**
     * Expected decoded values for the two permissions com.example.mail requests, compared by
     * equality in request order.
     */
    private static final Permission READ = new Permission("com.example.permission.READ_MAIL", "dangerous", "read your mail", GROUP, true, false, "");
    private static final Permission NET = new Permission("android.permission.INTERNET", "normal", "have full network access", "", true, true, "");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The path is relative, so it resolves against the working directory the tests run in.
        DeviceFile.read(new File("src/test/resources/host-device.txt")).install(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The reply, or "CODE message details" for an error. */
    private Object call(String method, Object args) throws Exception {
        Object[] reply = new Object[1];
        // Every reply is folded into one Object: error(code, message, details) becomes "code
        // message details". An EXCEPTION error with null details therefore ends in "null".
        activity.getFlutterView().send(CHANNEL, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { reply[0] = r; }
            public void error(String code, String message, Object details) { reply[0] = code + " " + message + " " + details; }
        });
        // The wait ends only on a non-null reply, so a method answered with success(null) would
        // never satisfy it.
        Start.await(() -> reply[0] != null);
        return reply[0];
    }

    private static <T> T decode(KSerializer<T> s, Object reply) {
        // The reply is cast to String, so only JSON text can be decoded here; an error string
        // fails to parse.
        return Json.Default.decodeFromString(s, (String) reply);
    }

    private List<Item> items(String method, Object args) throws Exception {
        return decode(ItemList.Companion.serializer(), call(method, args)).getItems();
    }

    /**
     * Pairs each key with the value after it: args("pkg", "x", "size", 48) gives {pkg=x, size=48}.
     * An odd count runs past the end of the array.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String started() {
        // Consumes the next started intent; its flags print as a decimal int.
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i.getAction() + " " + i.getData() + " " + i.getFlags();
    }

    @Test
    public void getAppList() throws Exception {
        Map<String, App> apps = new HashMap<>();
        for (App a : decode(AppList.Companion.serializer(), call("getAppList", null)).getApps()) apps.put(a.getPackageName(), a);
        App mail = apps.get("com.example.mail");
        // The expected Mail fields are label, sourceDir, targetSdkVersion 30, not a system app,
        // and enabled.
        assertEquals("Mail /data/app/com.example.mail-1/base.apk 30 false true",
                mail.getLabel() + " " + mail.getSourceDir() + " " + mail.getTargetSdkVersion() + " " + mail.isSystemApp() + " " + mail.getEnabled());
        assertTrue(apps.get("com.android.settings").isSystemApp());
    }

    @Test
    public void getAppInfoAndSynchronousException() throws Exception {
        App s = decode(App.Companion.serializer(), call("getAppInfo", "com.android.settings"));
        assertEquals("Settings com.android.settings true", s.getLabel() + " " + s.getPackageName() + " " + s.isSystemApp());
        // An unknown package gives an EXCEPTION error whose message is the NameNotFoundException
        // text.
        assertTrue(call("getAppInfo", "com.example.none").toString().startsWith("EXCEPTION android.content.pm.PackageManager$NameNotFoundException"));
    }

    private String iconSize(Drawable icon, Integer size) throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.icon";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        // The icon id is 0 when no drawable is given and 1 otherwise, paired with
        // setApplicationIcon for the drawable itself.
        p.applicationInfo.icon = icon == null ? 0 : 1;
        shadowOf(app.getPackageManager()).installPackage(p);
        shadowOf(app.getPackageManager()).setApplicationIcon(p.packageName, icon);
        String png = (String) call("getAppIcon", args("pkg", p.packageName, "size", size));
        // An empty reply means no icon. Otherwise the reply is Base64 image data, which is decoded
        // and measured.
        if (png.isEmpty()) return "";
        byte[] b = Base64.decode(png, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
        return bmp.getWidth() + "x" + bmp.getHeight();
    }

    private BitmapDrawable bitmap(int w, int h) {
        return new BitmapDrawable(app.getResources(), Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void getAppIcon() throws Exception {
        // 200×100 asked at 48 keeps its 2:1 shape: the longer side becomes 48, and the shorter
        // becomes 100 × 48 / 200 = 24.
        assertEquals("48x24", iconSize(bitmap(200, 100), 48));
    }

    @Test
    public void iconContainedSize() throws Exception {
        // Portrait 100×200 gives 24×48. With no size, the icon keeps its own 200×100. A shape
        // sized 30×60 with setSize scales to 24×48. A ColorDrawable, which has no size of its own,
        // comes out 1×1. A missing icon gives an empty reply.
        assertEquals("24x48", iconSize(bitmap(100, 200), 48));
        assertEquals("200x100", iconSize(bitmap(200, 100), null));
        GradientDrawable shape = new GradientDrawable();
        shape.setSize(30, 60);
        assertEquals("24x48", iconSize(shape, 48));
        assertEquals("1x1", iconSize(new ColorDrawable(), null));
        assertEquals("", iconSize(null, 48));
    }

    @Test
    public void getPkgList() throws Exception {
        Map<String, Pkg> pkgs = new HashMap<>();
        for (Pkg p : decode(PkgList.Companion.serializer(), call("getPkgList", null)).getPkgs()) pkgs.put(p.getPackageName(), p);
        // READ comes before NET, in the order Mail requests them.
        assertEquals(asList(READ, NET), pkgs.get("com.example.mail").getPermissions());
        assertTrue(pkgs.get("com.android.settings").isSystemApp());
    }

    @Test
    public void getPkgInfo() throws Exception {
        Pkg mail = decode(Pkg.Companion.serializer(), call("getPkgInfo", "com.example.mail"));
        assertEquals(asList(READ, NET), mail.getPermissions());
        // firstInstallTime must lie within a minute of 72 hours ago.
        assertTrue(Math.abs(System.currentTimeMillis() - 72 * HOUR - mail.getFirstInstallTime()) < 60000);
        assertTrue(call("getPkgInfo", "com.example.none").toString().startsWith("EXCEPTION "));
    }

    @Test
    public void getApkInfo() throws Exception {
        File apk = TestApk.make(tmp.getRoot(), Collections.emptyList(),
                "lib/armeabi-v7a/libmonodroid.so", "lib/x86/libyoyo.so", "lib/armeabi/libUE4.so");
        // The three library names yield two engine items, in this order; the libyoyo.so entry adds
        // none.
        assertEquals(asList(new Item("Xamarin", "", "", "ic_xamarin.png", "", "https://www.xamarin.com/"),
                        new Item("UNREAL ENGINE 4", "", "", "ic_unreal_engine.png", "", "https://www.unrealengine.com")),
                items("getApkInfo", apk.getPath()));
    }

    private Map<String, Object> javaApk() throws Exception {
        // Five classes in five packages, plus libfoo.so under two ABIs. pkg names the app, whose
        // own package is com.example.mail.
        File apk = TestApk.make(tmp.getRoot(), asList("com/google/gson/Gson", "okio/Buffer", "com/example/mail/Main",
                "org/unknown/lib/Foo", "android/support/v4/Bar"), "lib/x86/libfoo.so", "lib/arm64-v8a/libfoo.so");
        return args("file", apk.getPath(), "pkg", "com.example.mail");
    }

    @Test
    public void analyzeApk() throws Exception {
        // Two 4-byte library entries give 8 bytes. Of five packages only org.unknown.lib is
        // unknown: 1 of 5 is 20.0% unknown and 80% analyzed. The app's own package and
        // android.support.v4 get no row of their own.
        assertEquals(asList(new Item("libfoo.so", "", "x86, arm64-v8a", ".so", "", ""),
                        new Item("2 native library file(s)", "", "8 bytes", "java", "", ""),
                        new Item("Gson", "", "JSON serialization (Java)", "", "", "https://github.com/google/gson"),
                        new Item("Okio", "", "I/O library (Java)", "", "", "https://square.github.io/okio/"),
                        new Item("80% analyzed (Java)", "", "20.0% unknown (Java)", "", "", "")),
                items("analyzeApk", javaApk()));
    }

    private List<String> names(List<Item> items) {
        List<String> names = new ArrayList<>();
        for (Item i : items) names.add(i.getName());
        // The names are sorted, so only the set of names is compared, not the reply order.
        Collections.sort(names);
        return names;
    }

    @Test
    public void analyzeApkJavaPackages() throws Exception {
        Map<String, Object> a = javaApk();
        // The action key selects the listing. Putting it again replaces the earlier action in the
        // same map.
        a.put("action", "listUnknownJavaPackages");
        assertEquals(asList("org.unknown.lib"), names(items("analyzeApk", a)));
        a.put("action", "listAllJavaPackages");
        assertEquals(asList("android.support.v4", "com.example.mail", "com.google.gson", "okio", "org.unknown.lib"),
                names(items("analyzeApk", a)));
    }

    @Test
    public void startAppSettings() throws Exception {
        String details = Settings.ACTION_APPLICATION_DETAILS_SETTINGS, usage = Settings.ACTION_USAGE_ACCESS_SETTINGS;
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        // The name this refers to the host app's own package. The details action adds a package:
        // URI and three flags: NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS.
        assertEquals("ok", call("startAppSettings", args("name", "this", "action", details)));
        assertEquals(details + " package:com.rentaria.sec01 " + flags, started());
        call("startAppSettings", args("name", "com.example.mail", "action", details));
        assertEquals(details + " package:com.example.mail " + flags, started());
        call("startAppSettings", args("name", "com.example.mail", "action", usage));
        // The usage-access action starts with no data and no flags, whatever name is passed.
        assertEquals(usage + " null 0", started());
    }

    @Test
    public void viewUrl() throws Exception {
        assertEquals("ok", call("viewUrl", "https://example.com/a"));
        assertEquals(Intent.ACTION_VIEW + " https://example.com/a 0", started());
    }

    @Test
    public void requestPermission() throws Exception {
        // The permission is not held and there is no rationale to show, so the request goes out
        // and the reply is requesting.
        assertEquals("requesting", call("requestPermission", READ_CONTACTS));
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST, r.requestCode);
        // back is fetched before any result arrives and read afterwards, so it must reflect calls
        // added later.
        List<MethodCall> back = activity.getFlutterView().getCallsToDart(CHANNEL);
        // A result under another request code, 7, sends nothing to Dart.
        activity.onRequestPermissionsResult(7, r.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(back.isEmpty());
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("RequestPermissionsResult", back.get(0).method);
        // The answer pairs each requested permission with whether it was granted, as JSON.
        assertEquals(new RequestPermissionsResult(asList(READ_CONTACTS), asList(true)),
                decode(RequestPermissionsResult.Companion.serializer(), back.get(0).arguments));
    }

    @Test
    public void requestPermissionAnswers() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        // For READ_CONTACTS, a rationale flag gives explanation and a grant gives granted.
        // PACKAGE_USAGE_STATS follows the GET_USAGE_STATS app op instead: it is granted by default
        // here and gives explanation once the mode is IGNORED.
        assertEquals("explanation", call("requestPermission", READ_CONTACTS));
        shadowOf(app).grantPermissions(READ_CONTACTS);
        assertEquals("granted", call("requestPermission", READ_CONTACTS));
        assertEquals("granted", call("requestPermission", PACKAGE_USAGE_STATS));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals("explanation", call("requestPermission", PACKAGE_USAGE_STATS));
    }

    @Test
    public void getPermissionInfo() throws Exception {
        assertEquals(READ, decode(Permission.Companion.serializer(), call("getPermissionInfo", READ.getName())));
        assertTrue(call("getPermissionInfo", "com.example.UNDEFINED").toString().startsWith("EXCEPTION "));
    }

    @Test
    public void getPermissionGroups() throws Exception {
        assertTrue(items("getPermissionGroups", null).contains(new Item(GROUP, "Mail data", "", "", "", "")));
    }

    @Test
    public void queryPermissionsByGroup() throws Exception {
        // NET has an empty group, so it is not in the Mail group; only READ comes back.
        assertEquals(asList(READ), decode(PermissionList.Companion.serializer(), call("queryPermissionsByGroup", GROUP)).getPermissions());
    }

    private String download(File src, String newname) throws Exception {
        Files.write(src.toPath(), new byte[] {1, 2, 3});
        // The reply is the source path. The file's three bytes let the test check the download's
        // size.
        assertEquals(src.getPath(), call("downloadFile", args("filepath", src.getPath(), "newname", newname)));
        ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
        // The latest completed download is read, so each call checks its own download.
        ShadowDownloadManager.CompletedDownload d = dm.getCompletedDownload(dm.getCompletedDownloadsCount() - 1);
        return d.getTitle() + " " + new File(d.getPath()).length();
    }

    @Test
    public void downloadFile() throws Exception {
        // base.apk inside the folder com.example.mail-1 is titled after the folder, as
        // com.example.mail-1.apk. The downloads screen is opened afterwards.
        assertEquals("com.example.mail-1.apk 3", download(new File(tmp.newFolder("com.example.mail-1"), "base.apk"), null));
        assertEquals("android.intent.action.VIEW_DOWNLOADS null 0", started());
    }

    @Test
    public void downloadFileName() throws Exception {
        File dir = tmp.newFolder("com.example.mail-1");
        // Names other than base.apk are kept as they are, even without .apk, and newname overrides
        // the title. A missing file gives an EXCEPTION error.
        assertEquals("split_lib_slice_0_apk 3", download(new File(dir, "split_lib_slice_0_apk"), null));
        assertEquals("notes.apk 3", download(new File(dir, "notes.apk"), null));
        assertEquals("mail.apk 3", download(new File(dir, "base.apk"), "mail.apk"));
        assertTrue(call("downloadFile", args("filepath", dir + "/none.apk")).toString().startsWith("EXCEPTION "));
    }

    @Test
    public void getUsageStats() throws Exception {
        long now = System.currentTimeMillis();
        for (long end : new long[] {now - 50 * HOUR, now - 30 * 24 * HOUR}) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                    UsageStatsBuilder.newBuilder().setPackageName("com.example.mail").setFirstTimeStamp(end - HOUR)
                            .setLastTimeStamp(end).setLastTimeUsed(end).setTotalTimeInForeground(HOUR).build());
        }
        // The period is sent as an Integer: 7 × 24 × 3600000 = 604800000, which fits in an int.
        // The handler parses it from text.
        List<UsageStats> stats = decode(UsageStatsList.Companion.serializer(), call("getUsageStats", 7 * 24 * (int) HOUR)).getStats();
        assertEquals(1, stats.size());
        // All buckets fold into one entry for Mail. The two buckets added here hold 1 hour each,
        // and the later one's last use is 50 hours back. The expected 4 hours and last use an hour
        // ago therefore need usage from more than these two buckets.
        assertEquals(4 * HOUR, stats.get(0).getTotalTimeMs());
        assertTrue(Math.abs(now - HOUR - stats.get(0).getLastTimeUsed()) < 60000);
    }

    @Test
    public void customCall() throws Exception {
        // customCall answers with an empty string.
        assertEquals("", call("customCall", args("name", "x")));
    }

    @Test
    public void unknownMethod() throws Exception {
        // The error's message is unknown method and its details are the method name, which call
        // prints after the code.
        assertEquals("UNKNOWN unknown method noSuchMethod", call("noSuchMethod", null));
    }

    @Test
    public void protectionToString() {
        Convert c = new Convert(app.getPackageManager());
        assertEquals("normal", c.protectionToString(PROTECTION_NORMAL));
        assertEquals("signatureOrSystem", c.protectionToString(PROTECTION_SIGNATURE_OR_SYSTEM));
        assertEquals("signature|privileged|appop", c.protectionToString(PROTECTION_SIGNATURE | PROTECTION_FLAG_PRIVILEGED | PROTECTION_FLAG_APPOP));
        // A base level of 15 has no name and prints as ????. Each flag then adds its name after a
        // |, in the order shown.
        assertEquals("????|development|pre23|installer|verifier|preinstalled|setup|instant|runtime",
                c.protectionToString(15 | PROTECTION_FLAG_DEVELOPMENT | PROTECTION_FLAG_PRE23 | PROTECTION_FLAG_INSTALLER
                        | PROTECTION_FLAG_VERIFIER | PROTECTION_FLAG_PREINSTALLED | PROTECTION_FLAG_SETUP
                        | PROTECTION_FLAG_INSTANT | PROTECTION_FLAG_RUNTIME_ONLY));
    }
}
