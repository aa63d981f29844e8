/*
 * Steps of one APK analysis: onFile sees each archive entry, run works on what was gathered, and
 * outputResult adds list rows.
 */
package com.rentaria.sec01.apkanalysis;

import android.app.Activity;

import com.rentaria.sec01.apk.IFileInfo;
import com.rentaria.sec01.data.ItemList;

import java.io.IOException;

public interface ApkAnalysisComponent {

    void onFile(IFileInfo entry) ;

    void run() throws IOException;

    void outputResult(Activity activity, ItemList items) ;
}
