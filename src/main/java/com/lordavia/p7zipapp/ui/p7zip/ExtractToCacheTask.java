/*
 * Extracts an archive into a cache folder on a background thread, reusing an earlier result when
 * the cache already holds one for the same path and MD5. extractToCache reads the source path,
 * destination folder and optional password from its parameters and asks the archive service
 * whether a password is needed. It may then block in awaitPassword until setPassword or
 * cancelExtraction is called from another thread. The remote P7Zip service does the extraction,
 * and its RemoteConfig state decides success, which also writes a cache entry. Every outcome
 * reaches the listener through Runnables posted via AppLogger; the AsyncTask result is always
 * null.
 */
package com.lordavia.p7zipapp.ui.p7zip;

import android.os.AsyncTask;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.ArchiveService;
import com.lordavia.p7zipapp.api.CacheStore;
import com.lordavia.p7zipapp.api.P7ZipServiceProvider;
import com.lordavia.p7zipapp.model.MediaStoreInfo;
import com.lordavia.p7zipapp.model.RemoteConfig;
import com.lordavia.p7zipapp.p7zip.P7ZipAService;
import com.lordavia.p7zipapp.util.FileUtils;
import com.lordavia.p7zipapp.util.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

public class ExtractToCacheTask extends AsyncTask<String, String, Void> {

    /**
     * An empty array used only as the monitor that awaitPassword waits on and that setPassword and
     * cancelExtraction notify.
     */
    private boolean[] lock = new boolean[]{};
    private ServiceRef<CacheStore> cacheService = AppLogger.serviceRef("DISK_CACHE_SERVICE");
    private ServiceRef<ArchiveService> archiveService = AppLogger.serviceRef("P7ZIP_SERVICE");
    private ServiceRef<P7ZipServiceProvider> remoteService = AppLogger.serviceRef("REMOTE_SERVICE");
    private ExtractListener listener;
    /**
     * Starts as params[2] and may be filled in later by setPassword from another thread; null
     * means there is no password yet.
     */
    private String password;
    private File archiveFile;

    @Override
    protected Void doInBackground(String... strings) {
        return extractToCache(strings);
    }

    private static Logger logger(){
        return LoggerFactory.getLogger("ExtractCompressedFileToCacheTask");
    }

    protected Void extractToCache(String... params) {
        // params must hold at least three entries: the source path, the destination folder and the
        // password, which may be null.
        final String sourcePath = params[0];
        archiveFile = new File(sourcePath);
        String folderPath = params[1];
        password = params[2];
        try {
            // The archive's MD5 and its path together key the cache, so a changed file at the same
            // path misses the cache.
            final String md5 = Md5Utils.computeMd5(archiveFile);
            MediaStoreInfo cacheInfo = cacheService.get().findCache(sourcePath,md5);

            if (cacheInfo != null) {
                // The cached output path is the one setCachePath stores in the success callback
                // below.
                File cacheFile = new File(cacheInfo.getCachePath());
                if (cacheFile.exists()) {
                    notifySuccess(cacheFile.getAbsolutePath());
                    return null;
                }
            }

            // The output folder name is the archive name without its last extension, e.g.
            // "a.tar.gz" gives "a.tar". A name whose only dot is at index 0, like ".x", is kept
            // whole.
            String fileName = archiveFile.getName();
            int lastDotPos = fileName.lastIndexOf('.');
            if (lastDotPos > 0) {
                fileName = fileName.substring(0, lastDotPos);
            }
            final File out = new File(folderPath, fileName);
            // An existing output folder is deleted first, so no files from an earlier run remain
            // in it.
            if (out.exists()) {
                FileUtils.delete(out);
            }

            // Only an encrypted archive with no password waits. With no listener nobody can answer
            // the prompt, so the task returns without any callback.
            if (archiveService.get().isEncrypted(sourcePath) && password == null) {
                if (listener == null) {
                    return null;
                }
                awaitPassword();
            }
            logger().debug("checkEncryptedFile complete:" + archiveFile.getName());

            // Checked after the password wait, so a cancel from the prompt reports onCancel
            // instead of starting extraction.
            if (isCancelled()) {
                notifyCancelled();
            } else {
                P7ZipAService service = remoteService.get().getP7ZipService();
                if (service != null) {
                    Observable<RemoteConfig> observable = service.addExtractTask(sourcePath, out.getAbsolutePath(), password, true);
                    notifyStarted();
                    observable.subscribe(new rx.functions.Action1<RemoteConfig>() {
                        @Override
                        public void call(RemoteConfig remoteConfig) {
                            // Only state 3 (succeeded) counts as success; every other value is
                            // reported as failure.
                            if (remoteConfig.getState() == 3) {
                                long outputSize = FileUtils.getFileSize(out);
                                MediaStoreInfo cacheEntry = new MediaStoreInfo();
                                cacheEntry.setSize(outputSize);
                                cacheEntry.setSourcePath(sourcePath);
                                cacheEntry.setMd5(md5);
                                cacheEntry.setCachePath(out.getAbsolutePath());
                                // The cache entry is written only after success, keyed by source
                                // path and MD5, with the output size.
                                cacheService.get().putCache(cacheEntry);
                                // Reports the folder given by the service, not the path of out
                                // that the cache entry stores.
                                notifySuccess(remoteConfig.getOutputFolder());
                            } else {
                                notifyFailure();
                            }
                        }
                    });
                } else {
                    notifyFailure();
                }
            }
        } catch (NoSuchAlgorithmException e) {
            logger().error("Get file md5 fail!",e);
            notifyFailure();
        } catch (IOException e) {
            logger().error("Get file md5 fail!",e);
            notifyFailure();
        }
        return null;
    }

    /**
     * The listener is read when the Runnable runs, not when it is posted, so a listener set or
     * cleared in between is the one used.
     */
    private void notifySuccess(final String path) {
        AppLogger.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onSuccess(path, password);
                }
            }
        });
    }

    private void notifyFailure() {
        AppLogger.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onFailure();
                }
            }
        });
    }

    private void notifyCancelled() {
        AppLogger.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
    }

    private void notifyStarted() {
        AppLogger.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onStart();
                }
            }
        });
    }

    // Blocks until setPassword or cancelExtraction wakes the lock.
    private void awaitPassword(){
        AppLogger.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onPasswordRequired();
                }
            }
        });
        // Waits while there is neither a password nor a cancel, so a notify sent before this point
        // or a spurious wakeup does not matter.
        synchronized (lock) {
            try {
                // An interrupt ends the wait early, and the method then returns with the password
                // possibly still null.
                while (password == null && !isCancelled())
                    lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    public void setPassword(String password) {
        // The password is written before the notify, so the waiting loop sees it as non-null once
        // woken.
        this.password = password;
        synchronized (lock) {
            lock.notify();
        }
    }

    public void cancelExtraction(){
        // cancel(false) does not interrupt the thread; the notify below is what wakes
        // awaitPassword, whose loop then sees isCancelled().
        cancel(false);
        synchronized (lock) {
            lock.notify();
        }
    }

    public File getArchiveFile() {
        return archiveFile;
    }

    public interface ExtractListener {
        void onSuccess(String path, String pwd);
        void onFailure();
        void onPasswordRequired();
        void onStart();
        void onCancel();
    }
}
