package com.velberio.bliss_norvorix;

import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Host set-up for Robolectric: the code opens its files at the device's data folder
 * ("/data/data/" + package), while Robolectric gives the app a temporary one. The device path is
 * made a link to the app's data folder before a screen starts (tests and the start share this).
 */
public final class DevicePaths {

    private DevicePaths() {
    }

    public static void link(Context context) throws IOException {
        Path device = Paths.get("/data/data/" + context.getPackageName());
        Files.createDirectories(device.getParent());
        if (Files.isSymbolicLink(device)) {
            Files.delete(device);
        }
        Files.createSymbolicLink(device, Paths.get(context.getApplicationInfo().dataDir));
    }
}
