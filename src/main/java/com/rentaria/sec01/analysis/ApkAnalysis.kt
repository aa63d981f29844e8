/*
 * Runs native-library and dex analysis over one APK and reports items through onItem. Each public
 * method opens the APK through the shared ApkFile cache and passes every zip entry to the
 * analyzers. It calls their finishing step only after all entries have been seen.
 */
package com.rentaria.sec01.analysis

import com.rentaria.sec01.data.Item
import java.io.InputStream

class ApkAnalysis(
        assetFunc: (String) -> InputStream?,
        private val filePath: String,
        packageName: String,
        onItem: (Item) -> Unit) {
    private val nativeLib = NativeLibAnalysis(onItem)
    private val dex = DexAnalysis(assetFunc, filePath, packageName, onItem)

    fun run() {
        // Closing gives up this reference, however the run ends. The shared zip closes only when
        // no other reference remains.
        ApkFile.openFile(filePath).use { apkFile ->
            for(file in apkFile) {
                // Both analyzers see each entry in one pass, so the zip is walked only once for
                // the two of them.
                nativeLib.onFile(file)
                dex.onFile(file)
            }
            nativeLib.run()
            dex.run()
        }
    }

    fun listUnknowns() {
        // Only the dex analyzer is fed here, so native libraries are not examined.
        ApkFile.openFile(filePath).use { apkFile ->
            for(file in apkFile) {
                dex.onFile(file)
            }
            dex.listUnknowns()
        }
    }

    fun listJavaPackages() {
        ApkFile.openFile(filePath).use { apkFile ->
            for(file in apkFile) {
                dex.onFile(file)
            }
            dex.listJavaPackages()
        }
    }
}
