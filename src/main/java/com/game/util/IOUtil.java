package com.game.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    private IOUtil() {
    }

    /**
     * Closes the stream, reader or writer if there is one; a failure to close is ignored.
     */
    public static void closeQuiet(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
