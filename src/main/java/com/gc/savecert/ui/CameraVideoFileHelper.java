/*
 * Creates a new, empty .mp4 file named from the start-time string inside a fixed subfolder of the
 * given base directory, reporting every failure as an IOException instead of returning null.
 */
package com.gc.savecert.ui;

import java.io.File;
import java.io.IOException;

final class CameraVideoFileHelper {
    private CameraVideoFileHelper() {
    }

    static File create(File baseDir, String startTime) throws IOException {
        if (baseDir == null) {
            throw new IOException("App storage unavailable");
        }

        File folder = new File(baseDir, "MyRecorderCameraCz");
        // The second isDirectory check accepts a folder that appeared between the first check and
        // mkdirs, so a concurrent creator is not treated as an error.
        if (!folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
            throw new IOException("Cannot create camera video directory");
        }

        File file = new File(folder, startTime + ".mp4");
        // createNewFile returns false when the name is taken, so two calls with the same startTime
        // never share one file.
        if (!file.createNewFile()) {
            throw new IOException("Capture file already exists");
        }

        return file;
    }
}
