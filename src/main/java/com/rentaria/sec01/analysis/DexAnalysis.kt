/*
 * Collects dex entries passed to onFile, reads the public class types of each one from the
 * container at filePath, and reduces them to package names held in a PackageList. runDexAnalysis
 * matches those packages against a bundled JSON library catalogue. Each catalogue entry whose
 * package is still present becomes a Library, and common platform packages and the app's own
 * package are dropped. Results leave only through onItem: run emits libraries and a coverage line,
 * listUnknowns emits the packages left unmatched, and listJavaPackages emits every package found.
 * All onFile calls must come before any of these entry points.
 */
package com.rentaria.sec01.analysis

import com.rentaria.sec01.data.Item
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.apache.commons.io.FilenameUtils
import org.jf.dexlib2.AccessFlags
import org.jf.dexlib2.DexFileFactory
import java.io.File
import java.io.InputStream

class DexAnalysis(
        private val assetFunc: (String) -> InputStream?,
        private val filePath: String,
        private val apkPackageName: String,
        private val onItem: (Item) -> Unit) {

    @Serializable
    data class LibInfo(val pkg: String, val hide: Boolean, val name: String, val desc: String, val url: String)
    @Serializable
    data class LibList(val libraries: List<LibInfo>)

    /**
     * Package count taken before any catalogue or built-in removals; outputResult uses it as the
     * denominator for the unknown percentage.
     */
    private var countTotal: Int = 0
    private var totalSize: Long = 0

    private val dexFiles: MutableList<IFileInfo> = mutableListOf()
    private val packages = PackageList()

    private val libraries: MutableList<Library> = mutableListOf()

    inner class Library(val name: String, val desc: String, val url:String, val libType: String)

    fun onFile(info: IFileInfo) {

        // Only entries whose name ends in ".dex" are kept, and their sizes are added to totalSize.
        if (info.name.endsWith(".dex")) {
            dexFiles.add(info)
            totalSize += info.size

        }
    }

    fun run() {

        for (df in dexFiles) {
            buildDexAnalysis(df.name)
        }

        runDexAnalysis()

        outputResult()

    }

    fun listUnknowns() {
        for (df in dexFiles) {
            buildDexAnalysis(df.name)
        }

        runDexAnalysis()

        // Matched libraries are discarded here, so only the packages still unmatched after
        // matching and removals are emitted.
        libraries.clear()

        for (pkg in packages) {
           onItem(Item(pkg,"","","","",""))
        }

    }

    fun listJavaPackages() {

        for (df in dexFiles) {
            buildDexAnalysis(df.name)
        }

        for (pkg in packages) {
            onItem(Item(pkg,"","","","",""))
        }
    }

    private fun runDexAnalysis() {

        countTotal = packages.count()

        val json = assetFunc("java-libraries.json")
        if (json != null) {

            val lst = Json.decodeFromString(LibList.serializer(), json.bufferedReader().use { it.readText() })

            // Entries with an empty name take their package as the name, so addLibItem's
            // empty-name check does not skip them. The case-insensitive sort fixes the order in
            // which entries claim packages.
            lst.libraries.filter { !it.hide }.map {
                if (it.name == "")
                    it.copy(name = it.pkg)
                else it
            }.sortedBy { it.name.toLowerCase() }.forEach{
                if (!it.hide)
                    addLibItem(it)
            }

            json.close()
        }


        packages.removePackage("javax")
        packages.removePackage("com.google.android.libraries")
        packages.removePackage("com.google.common")
        packages.removePackage("com.google.apps")
        packages.removePackage("com.google.android.apps")
        packages.removePackage("com.google.android.gms")
        packages.removePackage("android.support")
        packages.removePackage("android.support.annotation")
        packages.removePackage(apkPackageName)

    }

    private fun addLibItem(l: LibInfo) {
        // An entry counts only if its package was still present; removing it marks that package as
        // known, so it no longer appears among the unknowns.
        if (!packages.removePackage(l.pkg)) return

        if (l.name.isEmpty())
            return

        val desc = if (l.desc.isEmpty()) l.pkg else l.desc

        // A Library is added only if no existing one has the same name, description and url.
        val fl = findLibrary(l.name, l.desc, l.url)
        if (fl == null)
            libraries.add(Library(l.name, desc, l.url, "Java"))
    }

    private fun findLibrary(name: String, desc: String, url: String): Library? {

        return libraries.firstOrNull {
            it.name == name && it.desc == desc && it.url == url
        }
    }

    private fun buildDexAnalysis(filename: String) {
        val dexFile = DexFileFactory.loadDexFile(File(filePath), filename, 15, false)


        for (cl in dexFile.classes) {

            // Only classes with the public access flag contribute packages.
            if ((cl.accessFlags and AccessFlags.PUBLIC.value) != 0) {
                // Type descriptors look like "Lcom/example/Foo;"
                var t = cl.type
                if (t.startsWith("L"))
                    t = t.substring(1)

                if (t.endsWith(";"))
                    t = t.substring(0, t.length-1)

                // For "com/example/Foo" this yields "com/example", which becomes "com.example"
                // after the replace.
                val pkg = FilenameUtils.getPathNoEndSeparator(t)

                val packageName = processPackageName(pkg.replace('/', '.'))

                if (packageName != "")
                    packages.addPackage(packageName)

            }
        }

    }

    private fun processPackageName(pkgName: String): String {
        // Strip trailing single-character segments
        var pkg = pkgName
        // For example, "com.a.b" becomes "com.a" and then "com", which the check below turns into
        // "".
        while (pkg.length > 2 && pkg[pkg.length-2] == '.')
            pkg = pkg.substring(0, pkg.length-2)

        if (pkg == "com")
            return ""

        if (pkg == "kr")
            return ""

        if (pkg == "io")
            return ""

        // Single-letter package names are dropped.
        if (pkg.length == 1)
            return ""

        return pkg
    }

    private fun outputResult() {
        outputLibraries()

        val cnt = packages.count()

        // A coverage line is emitted only when at least one library matched and some packages
        // remain.
        if (!(libraries.isEmpty() || cnt <= 0)) {

            // With countTotal 200 and 30 packages remaining, rem is 15.0, giving "85% analyzed
            // (Java)" and "15.0% unknown (Java)".
            val rem = cnt.toDouble() / countTotal.toDouble() * 100.0

            val analyzed = String.format("%.0f%% analyzed (Java)", kotlin.math.floor(100.0 - rem))
            val unknown = String.format("%.1f%% unknown (Java)", rem)

            onItem(Item(analyzed, "", unknown, "", "", ""))
        }

    }

    private fun outputLibraries() {

        libraries.forEach {
            // The library type is appended to the description in parentheses, and the url goes in
            // the last field.
            onItem(Item(it.name, "", it.desc + " (${it.libType})", "", "", it.url))
        }
    }

}
