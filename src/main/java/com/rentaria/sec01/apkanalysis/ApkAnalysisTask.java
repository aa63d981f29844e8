package com.rentaria.sec01.apkanalysis;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.ItemListTaskListener;
import com.rentaria.sec01.apk.ApkFile;
import com.rentaria.sec01.apk.IApkFile;
import com.rentaria.sec01.apk.IFileInfo;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.item.TextItem;

import java.io.IOException;
import java.io.InputStream;

public class ApkAnalysisTask extends AsyncTask<Void, Integer, Void> implements ItemListTask {

    private final String filePath;
    private ItemListTaskListener listener;
    ApkAnalysisComponent nativeLib;
    ApkAnalysisComponent dex;
    // What ended a run that failed; createChildren shows it instead of the partial dex results.
    private Exception error;


    public ApkAnalysisTask(ItemListTaskListener listener, String filePath, String packageName) {
        this.listener = listener;
        this.filePath = filePath;
        nativeLib = new NativeLibAnalysis();
        // DexAnalysis keeps this task so it can open assets and check cancellation while parsing.
        dex = new DexAnalysis(this, filePath, packageName);
    }

    @Override
    public void executeTask() {
        execute();
    }

    @Override
    public void cancelTask() {
        Log.d("Task", "cancel..");
        // Dropping the listener keeps onPostExecute and openAsset from reaching it after
        // cancellation.
        listener = null;
        cancel(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The archive is closed however the run ends.
        try (IApkFile apkFile = ApkFile.openFile(filePath)) {

            // Each entry is handed to both components in a single pass over the archive.
            for (IFileInfo entry : apkFile) {
                if (isCancelled()) {
                    Log.d("Task", "canceled!");
                    return null;
                }

                nativeLib.onFile(entry) ;
                dex.onFile(entry);
            }

            // The run calls start only after every entry has been seen. An exception from either
            // one, including the cancel signal thrown by DexAnalysis, ends the background work; a
            // dex file that can't be read or parsed is kept as the error to show.
            nativeLib.run();
            dex.run();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            error = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null && !isCancelled()) {
            listener.onTaskCompleted(this);
        }
    }

    @Override
    public void createChildren(Activity activity, ItemList items) {
        nativeLib.outputResult(activity, items);
        if (error != null) {
            items.add(new TextItem(error.toString()));
        } else {
            dex.outputResult(activity, items);
        }
    }

    public InputStream openAsset(String fn) throws IOException {
        // This returns null after cancelTask or when there is no listener, so callers must handle
        // null. The field is read once, as cancelTask may clear it on the UI thread meanwhile.
        ItemListTaskListener listener = this.listener;
        return listener !=null ? listener.openAsset(this, fn) :null;
    }

}
