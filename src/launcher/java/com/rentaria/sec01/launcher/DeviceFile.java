/*
 * Reads a device description written as bracketed section headers, each followed by key = value
 * lines, and turns it into Robolectric's package manager, usage-stats and app-ops state. read must
 * run first: it parses the file into Section objects in file order and remembers the file's
 * folder. install then walks those sections in the same order and hands each kind to the matching
 * shadow. Paths in the file are resolved against that folder. A malformed line fails with an
 * IOException naming the line, and an unknown section kind or value fails with an
 * IllegalArgumentException.
 */
package com.rentaria.sec01.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A device that the user describes in a plain text file (its format is in the README), put into
 * Robolectric's package, usage-stats and app-ops managers. Nothing is added that the file doesn't
 * say.
 */
public class DeviceFile {
    /**
     * One header's kind and name, with the pairs that follow it; a key repeated within a section
     * keeps only its last value.
     */
    private static class Section {
        final String kind, name;
        final Map<String, String> values = new LinkedHashMap<>();

        Section(String kind, String name) {
            this.kind = kind;
            this.name = name;
        }

        String get(String key, String otherwise) {
            String v = values.get(key);
            return v == null ? otherwise : v;
        }

        /**
         * Splits a comma-separated value, trims each entry and drops empty ones, so "a, ,b" gives
         * [a, b] and a missing key gives an empty list.
         */
        List<String> list(String key) {
            List<String> result = new ArrayList<>();
            for (String v : get(key, "").split(",")) {
                if (!v.trim().isEmpty()) {
                    result.add(v.trim());
                }
            }
            return result;
        }
    }

    private static final int APP_ICON_ID = 0x7f020000;

    private final File dir;
    private final List<Section> sections = new ArrayList<>();

    private DeviceFile(File dir) {
        this.dir = dir;
    }

    /**
     * The file's absolute parent folder becomes dir, so that later apk and icon paths resolve
     * relative to the file rather than the working directory.
     */
    public static DeviceFile read(File file) throws IOException {
        DeviceFile device = new DeviceFile(file.getAbsoluteFile().getParentFile());
        Section section = null;
        int lineNo = 0;
        for (String raw : Files.readAllLines(file.toPath())) {
            // The counter is incremented before the skip checks, so it counts blank and comment
            // lines too and the error message points at the real line in the file.
            lineNo++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (line.startsWith("[") && line.endsWith("]")) {
                // The header text splits once at the first whitespace run: "[group storage]" gives
                // kind "group" and name "storage", and "[device]" gives an empty name.
                String[] head = line.substring(1, line.length() - 1).trim().split("\\s+", 2);
                section = new Section(head[0], head.length > 1 ? head[1] : "");
                device.sections.add(section);
            } else if (section != null && eq > 0) {
                section.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            } else {
                throw new IOException(file + ":" + lineNo + ": expected [section] or key = value");
            }
        }
        return device;
    }

    public void install(Application app) {
        // Taken once, so every "ago" time in the whole file is measured from the same instant.
        long now = System.currentTimeMillis();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        for (Section s : sections) {
            switch (s.kind) {
                case "group":
                    PermissionGroupInfo group = new PermissionGroupInfo();
                    group.name = s.name;
                    group.nonLocalizedLabel = s.get("label", s.name);
                    pm.addPermissionGroupInfo(group);
                    break;
                case "permission":
                    PermissionInfo perm = new PermissionInfo();
                    perm.name = s.name;
                    // A permission with no group key gets a null group.
                    perm.group = s.get("group", null);
                    perm.protectionLevel = protection(s.get("protection", "normal"));
                    perm.nonLocalizedLabel = s.get("label", s.name);
                    pm.addPermissionInfo(perm);
                    break;
                case "app":
                    installApp(s, pm, usage, now);
                    break;
                case "device":
                    String usageAccess = s.get("usage-access", null);
                    // An absent key leaves app-ops untouched; a present key gives MODE_ALLOWED
                    // only for a value that granted accepts, and MODE_IGNORED for anything else.
                    if (usageAccess != null) {
                        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                                granted(usageAccess) ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
                    }
                    String storage = s.get("storage", null);
                    // As with usage-access, an absent storage key leaves the permission as
                    // Robolectric has it, and any value that granted rejects denies it.
                    if (storage != null && granted(storage)) {
                        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else if (storage != null) {
                        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    break;
                default:
                    // Sections before the unknown one are already installed when this is thrown.
                    throw new IllegalArgumentException("Unknown section [" + s.kind + "]");
            }
        }
    }

    /**
     * Builds the ApplicationInfo and PackageInfo, installs them with optional sizes, then adds
     * optional usage stats and foreground events for the package.
     */
    private void installApp(Section s, ShadowPackageManager pm, ShadowUsageStatsManager usage, long now) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = s.name;
        appInfo.nonLocalizedLabel = s.get("label", s.name);
        String apk = s.get("apk", null);
        if (apk != null) {
            appInfo.sourceDir = file(apk).getPath();
            appInfo.publicSourceDir = appInfo.sourceDir;
        }
        // The data folder that Robolectric gives a package that it sets up itself.
        appInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(s.name + "-dataDir")
                .toAbsolutePath().toString();
        String icon = s.get("icon", null);
        if (icon != null) {
            Drawable drawable = Drawable.createFromPath(file(icon).getPath());
            if (drawable == null) {
                throw new IllegalArgumentException("Not an image: " + icon + " of " + s.name);
            }
            // On a phone this is the id of the icon in the app's own resources; here any id but 0
            // says that the app has one, and the package manager gives its drawable.
            appInfo.icon = APP_ICON_ID;
            pm.setApplicationIcon(s.name, drawable);
        }
        // The default "false" makes an app a user app unless the file marks it as a system app.
        if (granted(s.get("system", "false"))) {
            appInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        // A non-numeric target-sdk fails here with a NumberFormatException.
        appInfo.targetSdkVersion = Integer.parseInt(s.get("target-sdk", "34"));

        PackageInfo pkgInfo = new PackageInfo();
        pkgInfo.packageName = s.name;
        pkgInfo.applicationInfo = appInfo;
        String version = s.get("version", null);
        if (version != null) {
            // "2.4.1 (241)": the version name, then the version code in brackets.
            int open = version.lastIndexOf('(');
            // lastIndexOf lets the name itself contain brackets. For "2.4.1 (241)", open is 6, so
            // the name is "2.4.1" and the text between the brackets, "241", becomes the long
            // version code.
            if (open < 0 || !version.endsWith(")")) {
                throw new IllegalArgumentException("Expected version = NAME (CODE) for " + s.name + ": " + version);
            }
            pkgInfo.versionName = version.substring(0, open).trim();
            pkgInfo.setLongVersionCode(Long.parseLong(version.substring(open + 1, version.length() - 1).trim()));
        }
        pkgInfo.firstInstallTime = time(s.get("installed", "0"), now);
        // updated falls back to installed, and both fall back to "0", the epoch.
        pkgInfo.lastUpdateTime = time(s.get("updated", s.get("installed", "0")), now);
        List<String> requested = s.list("requested");
        List<String> grantedPerms = s.list("granted");
        pkgInfo.requestedPermissions = requested.toArray(new String[0]);
        pkgInfo.requestedPermissionsFlags = new int[requested.size()];
        // The flags array runs parallel to requested, so a granted entry that is not also
        // requested sets nothing.
        for (int i = 0; i < requested.size(); i++) {
            if (grantedPerms.contains(requested.get(i))) {
                pkgInfo.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
            }
        }

        PackageStats stats = new PackageStats(s.name);
        List<String> sizes = s.list("sizes");
        for (String size : sizes) {
            // Each entry is a kind and a byte count, such as "code 1024"; an entry without a count
            // fails on kv[1].
            String[] kv = size.split("\\s+");
            long bytes = Long.parseLong(kv[1]);
            switch (kv[0]) {
                case "code": stats.codeSize = bytes; break;
                case "data": stats.dataSize = bytes; break;
                case "cache": stats.cacheSize = bytes; break;
                default: throw new IllegalArgumentException("Unknown size " + kv[0] + " of " + s.name);
            }
        }
        pm.installPackage(pkgInfo);
        if (!sizes.isEmpty()) {
            // Sizes can only be given with a package, so the installed package is given again.
            pm.addPackage(pkgInfo, stats);
        }

        // One usage bucket: the foreground time, ending when the app was last used.
        String foreground = s.get("foreground", null);
        if (foreground != null) {
            // The default "0s ago" is now. With foreground "2h" and last-used "1d ago", the bucket
            // ends at now - 86400000 and starts 7200000 ms earlier.
            long lastUsed = time(s.get("last-used", "0s ago"), now);
            long total = duration(foreground);
            usage.addUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                            .setPackageName(s.name)
                            .setFirstTimeStamp(lastUsed - total)
                            .setLastTimeStamp(lastUsed)
                            .setLastTimeUsed(lastUsed)
                            .setTotalTimeInForeground(total)
                            .build());
        }
        // Each entry is a time in the form that time accepts, recorded as one move-to-foreground
        // event.
        for (String event : s.list("foreground-events")) {
            usage.addEvent(s.name, time(event, now), UsageEvents.Event.MOVE_TO_FOREGROUND);
        }
    }

    /**
     * A path as the file gives it: absolute, or relative to the file's folder.
     */
    private File file(String path) {
        File f = new File(path);
        // With the file in /dev/d, "icons/a.png" becomes /dev/d/icons/a.png, while an absolute
        // path is kept as given.
        return f.isAbsolute() ? f : new File(dir, path);
    }

    private static boolean granted(String v) {
        // Only these exact lowercase words count, so "True" or "1" read as not granted.
        return Arrays.asList("true", "yes", "granted").contains(v);
    }

    private static int protection(String v) {
        switch (v) {
            case "normal": return PermissionInfo.PROTECTION_NORMAL;
            case "dangerous": return PermissionInfo.PROTECTION_DANGEROUS;
            case "signature": return PermissionInfo.PROTECTION_SIGNATURE;
            default: throw new IllegalArgumentException("Unknown protection level " + v);
        }
    }

    /**
     * "3d ago" is a time before now; a plain number is milliseconds since 1970.
     */
    static long time(String v, long now) {
        // The four characters of " ago" are cut off and the rest is read as a duration, so "3d
        // ago" gives now - 259200000. Any other text must parse as a long.
        return v.endsWith(" ago") ? now - duration(v.substring(0, v.length() - 4).trim()) : Long.parseLong(v);
    }

    /**
     * A number with a unit: ms, s, m, h or d.
     */
    static long duration(String v) {
        // "ms" is tried before "s", so "5ms" gives 5 and not a failed parse of "5m" in seconds;
        // "10m" passes the first two units and gives 600000.
        String[] units = {"ms", "s", "m", "h", "d"};
        long[] millis = {1, 1000, 60000, 3600000, 86400000};
        for (int i = 0; i < units.length; i++) {
            String digits = v.endsWith(units[i]) ? v.substring(0, v.length() - units[i].length()) : "";
            // The text before the unit must be one or more digits, so "1.5h", "-2d" or a bare "h"
            // match no unit and fall through to the exception.
            if (digits.matches("\\d+")) {
                return Long.parseLong(digits) * millis[i];
            }
        }
        throw new IllegalArgumentException("Not a duration: " + v);
    }
}
