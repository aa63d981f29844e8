/*
 * Closeable open entry that gives its name and a stream of its contents.
 */
package com.rentaria.sec01.apk;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface IFileEntry extends Closeable {
    String getName();
    InputStream getInputStream() throws IOException;
}
