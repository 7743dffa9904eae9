/*
 * Runs a compression request against the p7zip service from an AsyncTask and reports the outcome
 * through a callback that can be swapped. compress() takes five string parameters, records the
 * archive name and target folder, and subscribes to the service's result stream. Each SessionInfo
 * that is emitted becomes a success or failure notification posted through AppLogger. The callback
 * is read only when the posted runnable runs, so a callback set after the task started still
 * receives the result.
 */
package com.lordavia.p7zipapp.ui.p7zip;

import android.os.AsyncTask;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.P7ZipServiceProvider;
import com.lordavia.p7zipapp.model.SessionInfo;
import com.lordavia.p7zipapp.p7zip.P7ZipAService;

public class CompressTask extends AsyncTask<String, Void, Void> {
	private ServiceRef<P7ZipServiceProvider> remoteService = AppLogger.serviceRef("REMOTE_SERVICE");
	private CompressCallback callback;
	/**
	 * Filled from the parameters when compress() runs; null before that.
	 */
	private String archiveName;
	private String targetFolder;

	public CompressTask() {
	}

	@Override
	protected Void doInBackground(String... params) {
		return compress(params);
	}

	protected Void compress(String... params) {
		// Expects at least five parameters in the order source, target folder, archive name,
		// archive type, password; the password may be null.
		final String source = params[0];
		final String targetFolder = params[1];
		final String name = params[2];
		this.archiveName = name;
		this.targetFolder = targetFolder;
		final String archiveType = params[3];
		final String password = params[4];

		P7ZipAService service = remoteService.get().getP7ZipService();
		service.addCompressTask(source, targetFolder, name, archiveType, password).subscribe(new rx.functions.Action1<SessionInfo>() {
			@Override
			public void call(SessionInfo info) {
				// A state value of 3 is treated as success; any other state reported counts as
				// failure.
				if (info.getState() == 3) {
					notifySuccess(info.getSource(), info.getOutputFolder(), info.getTargetName());
				} else {
					notifyFailure();
				}
			}

		});

		return null;
	}

	private void notifySuccess(final String source, final String outputFolder, final String archiveName) {
		AppLogger.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(source, outputFolder, archiveName);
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

	public void setCallback(CompressCallback callback) {
		this.callback = callback;
	}

	public String getArchiveName() {
		return archiveName;
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public interface CompressCallback {
		void onSuccess(final String source, final String outputFolder, final String archiveName);

		void onFailure();
	}
}
