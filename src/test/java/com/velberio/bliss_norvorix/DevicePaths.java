package com.velberio.bliss_norvorix;

import android.content.Context;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Host set-up for Robolectric: the code opens its files at the device's data folder
 * ("/data/data/" + package), while Robolectric gives the app a temporary one. The device path is
 * made a link to the app's data folder before a screen starts (tests and the start share this),
 * /sdcard a link to Robolectric's external storage, and the device's shared storage volume is added.
 */
public final class DevicePaths {

    private DevicePaths() {
    }

    public static void link(Context context) throws IOException {
        link(Paths.get("/data/data/" + context.getPackageName()),
                Paths.get(context.getApplicationInfo().dataDir));
        // A device has one shared storage volume, where getExternalMediaDirs() puts the app's
        // media folder (AppWebView saves forms there); Robolectric starts with none.
        ShadowEnvironment.addExternalDir("shared-storage");
        link(Paths.get("/sdcard"), Environment.getExternalStorageDirectory().toPath());
    }

    private static void link(Path device, Path folder) throws IOException {
        Files.createDirectories(device.getParent());
        if (Files.isSymbolicLink(device)) {
            Files.delete(device);
        }
        Files.createSymbolicLink(device, folder);
    }
}
