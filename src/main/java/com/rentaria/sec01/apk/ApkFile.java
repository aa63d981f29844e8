/*
 * Shares one open ZipFile per path among all handles. openFile reuses or creates an ApkFileImpl in
 * a static table and returns a new ApkFileRef, which counts as one reference. When the count falls
 * to zero, ApkFileImpl calls close, which closes the zip and drops the table entry, so the next
 * open of that path opens the file again.
 */
package com.rentaria.sec01.apk;

import android.util.Log;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

public class ApkFile {

    private static Dictionary<String, ApkFileImpl> apkFiles = new Hashtable<String, ApkFileImpl>();

    public static IApkFile openFile(String filePath) throws IOException {
        ApkFileImpl impl = apkFiles.get(filePath);
        if(impl == null) {
            // The ZipFile constructor throws IOException for an unreadable file, and in that case
            // nothing is stored in the table.
            impl = new ApkFileImpl(filePath);
            apkFiles.put(filePath, impl);
        }
        return new ApkFileRef(impl);
    }

    static void close(ApkFileImpl apkFile) {
        if(apkFile != null) {
            Log.d("ApkFile", String.format("Close: %s", apkFile.filePath));

            try {
                // A failure to close is only logged. The entry is removed from the table either
                // way.
                if(apkFile.zip != null) {
                    apkFile.zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            apkFiles.remove(apkFile.filePath);
        }
    }

}
