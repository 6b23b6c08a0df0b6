package com.miretro.iconpack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * Robolectric leaves the native rename(2) behind android.system.Os.rename empty, so RemoteFiles.replace
 * would move nothing; this does the same atomic rename on the host (robolectric.properties adds it).
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class PosixRename extends ShadowLinux {
    @Implementation protected void rename(String oldPath, String newPath) throws IOException {
        Files.move(Paths.get(oldPath), Paths.get(newPath), StandardCopyOption.ATOMIC_MOVE);
    }
}
