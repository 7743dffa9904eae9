package com.lordavia.p7zipapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;

import com.lordavia.core.LifecycleBase;
import com.lordavia.core2.AppLogger;
import com.lordavia.p7zipapp.api.P7ZipServiceProvider;
import com.lordavia.p7zipapp.p7zip.P7ZipAService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.MediaStoreProvider;

/**
 * The host's part of a run (Robolectric is the device): external storage is /mnt/sdcard on this
 * machine, the MediaStore stand-in answers for authority "media", the user has granted the phone
 * state permission, and the services that ZIPApp registered have loaded.
 */
public final class Host {

    /**
     * Every test file path is built from this directory, the one the storage shadow reports.
     */
    public static final File SDCARD = new File("/mnt/sdcard");

    /**
     * External storage is /mnt/sdcard from the sandbox's start, before ZIPApp loads its services.
     */
    @Implements(Environment.class)
    public static class Storage extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStorageDirectory() {
            return SDCARD;
        }
    }

    /**
     * Prepares the device and waits until the app's services are loaded and P7ZipAService is bound.
     */
    public static P7ZipAService start() throws Exception {
        // mkdirs returns false when the directory already exists, so isDirectory is checked first
        // to avoid a false failure.
        if (!SDCARD.isDirectory() && !SDCARD.mkdirs()) {
            throw new IllegalStateException("cannot create " + SDCARD);
        }
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(media);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final P7ZipServiceProvider remote = (P7ZipServiceProvider) AppLogger.getService("REMOTE_SERVICE");
        final LifecycleBase last = AppLogger.getService("LUCKY_ROLLER_SERVICE");
        // Both the bound archive service and the lucky roller's load must be ready before a test
        // touches them.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remote.getP7ZipService() != null && last.isLoadStarted();
            }
        });
        return remote.getP7ZipService();
    }

    /**
     * Ends the run: the next test's ZIPApp starts with a new registry, as a new process would.
     */
    public static void stop() throws Exception {
        // Clearing the static instance by reflection makes the next start build a new registry
        // rather than reuse the destroyed one.
        AppLogger.destroy();
        Field instance = AppLogger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds; background work (7z runs) goes on meanwhile.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 30 s of wall time, because 7z work runs on real threads that looper idling does not
        // advance.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post their results.
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted alongside the state that satisfied the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
