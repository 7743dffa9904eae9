/*
 * Extracts an archive through the p7zip service from an AsyncTask, pausing the worker thread for a
 * password when the archive is encrypted. extract() takes the archive path, target folder and an
 * optional password, and first clears any old output folder named after the archive. If a password
 * is needed and none was given, it asks the callback for one and waits. It then submits the job
 * and relays start, success, failure or cancel to the callback through runnables posted via
 * AppLogger.
 */
package com.lordavia.p7zipapp.ui.p7zip;

import android.os.AsyncTask;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.ArchiveService;
import com.lordavia.p7zipapp.api.P7ZipServiceProvider;
import com.lordavia.p7zipapp.model.RemoteConfig;
import com.lordavia.p7zipapp.p7zip.P7ZipAService;
import com.lordavia.p7zipapp.util.FileUtils;

import java.io.File;

import rx.Observable;

public class ExtractTask extends AsyncTask<String, Void, Void> {
	private ServiceRef<ArchiveService> archiveService = AppLogger.serviceRef("P7ZIP_SERVICE");
	private ServiceRef<P7ZipServiceProvider> remoteService = AppLogger.serviceRef("REMOTE_SERVICE");
	private String password;
	/**
	 * A zero-length array used only as the monitor for the password wait.
	 */
	private boolean[] lock = new boolean[0];
	private ExtractCallback callback;
	/**
	 * Set when extract() begins; null before the task runs.
	 */
	private File archiveFile;

	@Override
	protected Void doInBackground(String... params) {
		return extract(params);
	}

	protected Void extract(String... params) {
		final String source = params[0];
		File archiveFile = new File(source);
		this.archiveFile = archiveFile;
		final String targetFolder = params[1];
		String name = archiveFile.getName();
		// Output goes into a folder named after the archive minus its last extension:
		// "photos.tar.gz" gives "photos.tar", while ".hidden" keeps its full name because a dot at
		// index 0 is ignored.
		int idx = name.lastIndexOf('.');
		if (idx > 0) {
			name = name.substring(0, idx);
		}
		password = params[2];

		File targetFile = new File(targetFolder, name);
		// The output of an earlier extraction to the same folder is deleted first, so old files
		// are not mixed with new ones.
		if (targetFile.exists()) {
			FileUtils.delete(targetFile);
		}

		P7ZipAService service;
		if (archiveService.get().isEncrypted(source) && password == null) {
			// Without a callback no one can supply a password, so the task ends here without
			// sending any notification.
			if (callback == null) {
				return null;
			} else {
				waitForPassword();
			}
		}

		// This point is reached either after a password arrives or after cancelTask; in the second
		// case the job is skipped and onCancel is sent.
		if (!isCancelled()) {
			service = remoteService.get().getP7ZipService();
			if (service != null) {
				Observable<RemoteConfig> ret = service.addExtractTask(source, targetFile.getAbsolutePath(), password, false);
				notifyStarted();
				ret.subscribe(new rx.functions.Action1<RemoteConfig>() {
					@Override
					public void call(RemoteConfig info) {
						// A state value of 3 counts as success; every other state counts as
						// failure.
						if (info.getState() == 3) {
							notifySuccess(info.getOutputFolder());
						} else {
							notifyFailure();
						}
					}

				});
			} else {
				notifyFailure();
			}
		} else {
			notifyCancelled();
		}

		return null;
	}


	private void notifySuccess(final String path) {
		AppLogger.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(path, password);
				}
			}
		});
	}

	private void notifyFailure() {
		AppLogger.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	private void notifyCancelled() {
		AppLogger.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}

	private void notifyStarted() {
		AppLogger.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
			}
		});
	}

	public void setCallback(ExtractCallback callback) {
		this.callback = callback;
	}




	public void setPassword(String password) {
		// The password is written before the notify, so the waiting loop sees a non-null value
		// when it wakes.
		this.password = password;
		synchronized (lock) {
			lock.notify();
		}
	}

	public void cancelTask() {
		// cancel(false) does not interrupt the thread; the notify is what releases a worker that
		// is waiting for a password.
		cancel(false);
		synchronized (lock) {
			lock.notify();
		}
	}

	// Blocks the worker thread until setPassword or cancelTask wakes it up
	private void waitForPassword() {
		AppLogger.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onPasswordRequired();
				}
			}
		});

		// Waits while there is neither a password nor a cancel, so a password set before this wait
		// begins or a spurious wakeup does not matter.
		synchronized (lock) {
			try {
				while (password == null && !isCancelled())
					lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public interface ExtractCallback {
		void onStart();

		void onPasswordRequired();

		void onSuccess(final String path, final String password);

		void onFailure();

		void onCancel();
	}


	public File getArchiveFile() {
		return archiveFile;
	}
}
