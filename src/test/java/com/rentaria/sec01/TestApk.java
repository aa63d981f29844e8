package com.rentaria.sec01;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test support: APK files made for a test.
 */
public class TestApk {
    /**
     * A zip holding a classes.dex with the given public classes ("com/example/Foo") and an entry
     * of a few bytes for each other name ("lib/x86/libfoo.so").
     */
    public static File make(File dir, List<String> classes, String... entries) throws IOException {
        List<ClassDef> defs = new ArrayList<>();
        for (String name : classes) {
            defs.add(new ImmutableClassDef("L" + name + ";", AccessFlags.PUBLIC.getValue(),
                    "Ljava/lang/Object;", null, null, null, null, null));
        }
        File dex = File.createTempFile("classes", ".dex", dir);
        DexFileFactory.writeDexFile(dex.getPath(), new ImmutableDexFile(defs));
        File apk = File.createTempFile("app", ".apk", dir);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(Files.readAllBytes(dex.toPath()));
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(new byte[] {1, 2, 3, 4});
            }
        }
        return apk;
    }
}
