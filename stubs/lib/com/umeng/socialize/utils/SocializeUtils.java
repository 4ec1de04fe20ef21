// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: file helpers.
package com.umeng.socialize.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class SocializeUtils {
    private SocializeUtils() {
    }

    /** The file's bytes; none when it cannot be read. */
    public static byte[] File2byte(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
