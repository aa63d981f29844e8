/*
 * Row for the native library folder of an APK, identified by file path and package name. It builds
 * no children directly. Instead it supplies an ApkAnalysisTask for that path and package, and the
 * task's listener receives what the task produces.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.ItemListTaskListener;
import com.rentaria.sec01.R;
import com.rentaria.sec01.apkanalysis.ApkAnalysisTask;
import com.rentaria.sec01.data.ItemList;

public class LibFolderFromApkItem extends NormalListItem {
    public final static String Prefix = "ApkLib:";
    public final String filePath, packageName;

    public final Activity activity;

    public LibFolderFromApkItem(Activity activity, String filePath, String packageName) {

        // The id has the form "ApkLib:<path>:<package>", and the name is the path itself.
        super(Prefix + filePath + ":" + packageName,
                filePath,
                activity.getString(R.string.lib_folder_from_apk),
                null);

        imageRes = R.drawable.ic_code;

        nextImage2Res = R.drawable.ic_next;
        imageColorFilter = ContextCompat.getColor(activity, R.color.backgroundIcon);

        this.activity = activity;
        this.filePath = filePath;
        this.packageName = packageName;
    }

    @Override
    public boolean onClick(Activity activity) {
        // Returns false here, where the base class returns true.
        return false;
    }

    @Override
    public ItemListTask createItemListTask(ItemListTaskListener listener) {
        return new ApkAnalysisTask(listener, filePath, packageName);
    }

    @Override
    public ItemListTask createChildren(Activity activity, ItemList items) {
        return null;
    }
}
