/*
 * Finds which Java libraries an APK bundles and how much of its code stays unidentified. onFile
 * keeps every .dex entry. run then parses each one with dexlib2 into a tree of the packages that
 * hold public classes. It matches that tree against a tab-separated asset table, moving each
 * matched package into the library list, and prunes standard and app-own packages. outputResult
 * lists the libraries and an analyzed/unknown share, taken from the leaf counts before and after
 * pruning. Both loops in run check the owning task for cancellation and throw IOException to stop.
 */
package com.rentaria.sec01.apkanalysis;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.R;
import com.rentaria.sec01.apk.IFileInfo;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.ListItem;
import com.rentaria.sec01.data.Utils;
import com.rentaria.sec01.item.DetailValueItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.dexbacked.DexBackedClassDef;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;

public class DexAnalysis  implements ApkAnalysisComponent  {

    /**
     * Entries gathered by onFile, in archive order; run loads each one again by name from the APK
     * file at filePath.
     */
    List<IFileInfo> dexFiles = new ArrayList<>();
    long totalSize = 0;
    /**
     * Tree of package names taken from public classes; its leaves are counted before and after
     * library matching.
     */
    PackageList packages = new PackageList();
    List<Library> libraries = new ArrayList<>();

    /**
     * Leaf count taken before any library or standard package is removed; it is the denominator of
     * both percentages.
     */
    int countTotal;
    final String apkPackageName;

    final String filePath;

    // 에셋 열기와 취소 확인을 위한 ApkAnalysisTask 의 참조
    ApkAnalysisTask task;

    public DexAnalysis(ApkAnalysisTask task, String filePath, String apkPackageName) {
        this.task = task;
        this.filePath = filePath;
        this.apkPackageName = apkPackageName;
    }

    @Override
    public void onFile(IFileInfo entry) {
        // *.dex 파일 얻기
        // Any entry name ending in .dex counts, at any depth in the archive. Its size is added to
        // totalSize.
        if (entry.getName().endsWith(".dex")) {
            dexFiles.add(entry);
            totalSize += entry.getSize();
        }
    }

    @Override
    public void run() throws IOException {
        // dex 분석
        for (IFileInfo dex : dexFiles) {
            buildDexAnalysis(dex.getName());
        }

        // Matching runs only after every dex file has filled the tree, because countTotal must
        // cover all packages.
        runDexAnaysis();
    }

    @Override
    public void outputResult(Activity activity, ItemList items ) {

        int imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);

        outputLibraries(items, imageColorFilter);

        // Leaf packages left after matching and pruning; when none are left, no percentage row is
        // added.
        int countRest = packages.count();

        if (countRest > 0) {

            // The value is formatted with two decimals, then trailing zeros and a trailing point
            // or comma are stripped, so 3 left of 8 gives 37.50 and then 37.5. Removals never add
            // leaves, so countRest > 0 implies countTotal > 0.
            String strPercent = StringUtils.stripEnd(StringUtils.stripEnd(String.format("%.2f", (double) countRest / countTotal * 100.0),"0"),".,");

            // The analyzed share uses integer division, so for 3 of 8 it is 100 - 37 = 63, and the
            // two shown values need not sum to 100.
            DetailValueItem item = new DetailValueItem(String.format("%s%% analyzed", 100 - (countRest * 100 / countTotal)),
                    String.format("%s%% unknown", strPercent));
            items.add(item);
        }
    }

    private void outputDexFiles(ItemList items) {
        for (IFileInfo entry : dexFiles) {
            DetailValueItem item = new DetailValueItem(entry.getName(), Utils.formatBytes(entry.getSize()));
            item.setImageResource(R.drawable.ic_file);
            items.add(item);
        }

        items.add(new DetailValueItem(String.format("%d .dex file(s)", dexFiles.size()), Utils.formatBytes(totalSize)));
    }

    private void outputPackages(ItemList items) {
        int start = items.size();
        for (String pkg : packages) {
            DetailValueItem item = new DetailValueItem(pkg, "package");
            item.setImageResource(R.drawable.ic_file);
            items.add(item);
        }

        items.sort(start);
    }

    void outputLibraries(ItemList items, int imageColorFilter) {

        int start = items.size();
        for (Library libray : libraries) {
            items.add(libray.toListItem(imageColorFilter));
        }

        items.sort(start);
    }




    private void runDexAnaysis() throws IOException {
        countTotal = packages.count();

        // load java library data
        InputStream stream = task.openAsset("java libraries.tsv");
        // Without the table, no libraries are matched, and only the fixed prefixes and the app's
        // own package are pruned.
        if (stream != null) {
            String s;
            // Closed once read, however the reading ends; the table is processed from s.
            try {
                s = IOUtils.toString(stream);
            } finally {
                stream.close();
            }
            // One table row per line; rows with fewer than three tab fields are ignored.
            String[] lines = StringUtils.split(s, '\n');

            for (String line : lines) {
                if (task.isCancelled()) throw new IOException("canceled");

                // Empty fields are kept so that column positions hold: package, hide flag, name,
                // optional description, optional URL.
                String[] fields = StringUtils.splitPreserveAllTokens(line, '\t');
                if (fields != null && fields.length >= 3) {
                    String packageName = fields[0];
                    String isHide = fields[1];
                    String libName = fields[2].trim();
                    String libDesc = "", libUrl = "";

                    if (fields.length > 3)
                        libDesc = fields[3].trim();
                    if (fields.length > 4)
                        libUrl = fields[4].trim();

                    // Any text in the second column hides the row, so its package stays in the
                    // tree and counts as unknown.
                    if (isHide.isEmpty()) {
                        addLibItem(libName, libDesc, packageName, libUrl);
                    }
                }
            }
        }

        //=======================================================
        // Remove Standard Library
        //=======================================================
        packages.removePackage("javax");
        // Each call drops the whole subtree and any parents left empty, so these packages count as
        // neither library nor unknown; an empty apkPackageName removes nothing.
        packages.removePackage("com.google.android.libraries");
        packages.removePackage("com.google.common");
        packages.removePackage("com.google.apps");
        packages.removePackage("com.google.android.apps");
        packages.removePackage("com.google.android.gms");
        packages.removePackage("android.support");
        packages.removePackage("android.support.annotation");
        packages.removePackage(apkPackageName);

    }

    private void addLibItem(String libName, String libDesc, String packageName, String libUrl) {
        // The package is pruned even when the name is empty, so such rows only shrink the unknown
        // share. A row whose package is absent adds nothing. The description falls back to the
        // package name.
        if (packages.removePackage(packageName)) {
            if (!libName.isEmpty()) {
                if (libDesc.isEmpty()) libDesc = packageName;
                libraries.add(new Library(libName, libDesc, libUrl));
            }
        }
    }


    private void buildDexAnalysis(String filename) throws IOException {
        // 덱스 파일을 파싱한다
        DexBackedDexFile dexFile = DexFileFactory.loadDexFile(new File(filePath), filename, 15, false);

        for (DexBackedClassDef defClass : dexFile.getClasses()) {
            if (task.isCancelled()) throw new IOException("canceled");

            int fl = defClass.getAccessFlags();
            // Only public classes add packages; non-public ones affect neither count.
            if ((fl & AccessFlags.PUBLIC.getValue()) != 0) {
                String p = defClass.getType();
                if (p.startsWith("L")) p = p.substring(1);
                if (p.startsWith(";")) p = p.substring(0, p.length() - 1);

                // The last path part, the class name, is dropped: Lcom/foo/Bar; becomes
                // com/foo/Bar; once the L is cut, then com/foo, then com.foo.
                p = FilenameUtils.getPathNoEndSeparator(p).replace('/', '.');

                // trimming package name
                p = processPackageName(p);

                // A class in the default package, or a name that processPackageName reduces to
                // nothing, adds no entry.
                if (!p.isEmpty()) packages.addPackage(p);

            }
        }
    }

    /**
     * Trailing one-letter segments are cut repeatedly, then a bare com, kr, io or any one-letter
     * name becomes empty: com.x.y gives com.x, then com, then empty.
     */
    String processPackageName(String p) {
        while (p.length() > 2 && (p.charAt(p.length() - 2) == '.')) {
            p = p.substring(0, p.length() - 2);
        }

        if (p.equals("com")) p = "";
        else if (p.equals("kr")) p = "";
        else if (p.equals("io")) p = "";
        else if (p.length() == 1) p = "";

        return p;
    }


    /**
     * One row of the library list; an empty url gives a row with no browser action.
     */
    class Library {
        public final String name;

        public final String desc;

        public final String url;

        public Library(String name, String desc, String url) {

            this.name = name;
            this.desc = desc;
            this.url = url;
        }

        public ListItem toListItem(int imageFilter) {
            DetailValueItem item;

            if (StringUtils.isEmpty(url)) {
                item = new DetailValueItem(name, desc, -1, null);
            } else {
                item = new DetailValueItem(name, desc, R.drawable.ic_open_in_browser, url);
            }
            item.setImageResource(R.drawable.ic_right);
            item.setImageColorFilter(imageFilter);
            return item;
        }
    }

}
