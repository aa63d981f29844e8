/*
 * Groups the native libraries under lib/ by file name and lists, for each one, the folders it
 * appears in. All the work happens in onFile, and run does nothing. outputResult adds one row per
 * name with its folders comma-joined, plus a total row that counts every lib/ entry and sums their
 * sizes.
 */
package com.rentaria.sec01.apkanalysis;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.R;
import com.rentaria.sec01.apk.IFileInfo;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.Utils;
import com.rentaria.sec01.item.DetailValueItem;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

 class NativeLibAnalysis implements ApkAnalysisComponent{
    Dictionary<String, File> soFiles = new Hashtable<>();
    int count = 0;
    long totalSize = 0;

    @Override
    public void onFile(IFileInfo entry) {
        String fileName = entry.getName();
        if (fileName.startsWith("lib/")) {
            // Only the leading lib/ is cut: lib/arm64-v8a/libfoo.so gives name libfoo.so and path
            // arm64-v8a, and a file directly under lib/ gives an empty path.
            fileName = fileName.substring(fileName.indexOf('/') + 1);
            String name = FilenameUtils.getName(fileName);
            String path = FilenameUtils.getPathNoEndSeparator(fileName);

            File file = soFiles.get(name);
            if (file == null) {
                file = new File(name);
                soFiles.put(name, file);
            }

            file.architectures.add(path);

            // count and totalSize cover every entry, so one library present in three folders
            // counts three times.
            count++;
            totalSize += entry.getSize();
        }
    }

    @Override
    public void run() {

    }

    @Override
    public void outputResult(Activity activity, ItemList items) {



        int imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);
        int start = items.size();

        // Hashtable enumeration has no fixed order, hence the sort from start that follows.
        Enumeration<File> e = soFiles.elements();
        while (e.hasMoreElements()) {
            File file = e.nextElement();
            DetailValueItem item = new DetailValueItem(file.name, file.getArchitecturesString());
            item.setImageResource(R.drawable.ic_file);
            item.setImageColorFilter(imageColorFilter);
            items.add(item);
        }

        items.sort(start);

        if (count > 0) {
            items.add(new DetailValueItem(String.format("%d native library file(s)", count), Utils.formatBytes(totalSize)));
        }
    }

    /**
     * Per-name record; inside this class, File means this type, not java.io.File.
     */
    class File {

        public File(String name) {

            this.name = name;
        }

        public String getArchitecturesString(){
            return StringUtils.join(architectures, ", ");
        }

        final String name;

        private String architecturesString;

        List<String> architectures = new ArrayList<>();
    }
}
