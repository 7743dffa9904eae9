/*
 * Shows recently used archives in a sticky-header list with pull-to-refresh and runs extraction
 * for the entry the user picks. A row tap extracts to the external cache and opens BrowseFileAct
 * on the result, and the more menu adds extract-to-folder, open with, info, delete and share.
 * Extract-to-folder starts ChooseFolderAct and receives the folder through folderSubject, which
 * onActivityResult feeds. progressDialog and currentTask are shared by the starting method, the
 * progress background click and onPause, which hand a running task to a background handler.
 * Dialogs are shown as tagged fragments that replace any earlier one.
 */
package com.lordavia.p7zipapp.ui.recent;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lordavia.p7zipapp.model.ArchiveEntry;
import com.lordavia.p7zipapp.ui.AsyncExecutors;
import com.lordavia.p7zipapp.ui.BaseFragment;
import com.lordavia.p7zipapp.ui.StickyListHeadersSwipeRefreshLayout;
import com.lordavia.p7zipapp.ui.fileexplorer.BrowseFileAct;
import com.lordavia.p7zipapp.ui.fileexplorer.ChooseFolderAct;
import com.lordavia.p7zipapp.ui.fileexplorer.DeleteFileDlg;
import com.lordavia.p7zipapp.ui.fileexplorer.FileInfoDlg;
import com.lordavia.p7zipapp.ui.p7zip.ArchiveExtractHandler;
import com.lordavia.p7zipapp.ui.p7zip.BackgroundProgressDialog;
import com.lordavia.p7zipapp.ui.p7zip.CacheExtractHandler;
import com.lordavia.p7zipapp.ui.p7zip.ExtractTask;
import com.lordavia.p7zipapp.ui.p7zip.ExtractToCacheTask;
import com.lordavia.p7zipapp.ui.p7zip.PasswordDialogFragment;
import com.lordavia.p7zipapp.util.IntentUtils;
import com.lordavia.p7zipapp.util.MimeTypes;
import com.lordavia.pro.rarextractor.R;

import java.io.File;

import rx.functions.Action1;
import rx.subjects.PublishSubject;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RecentFilesFragment extends BaseFragment {

    private StickyListHeadersListView listView;
    private RecentFilesAdapter adapter;
    private StickyListHeadersSwipeRefreshLayout refreshLayout;
    private PopupMenu popupMenu;
    private BackgroundProgressDialog progressDialog;
    /**
     * Set by extractToFolder and fed by onActivityResult; null when no folder choice is pending.
     */
    private PublishSubject<String> folderSubject;
    /**
     * Holds the last started ExtractTask or ExtractToCacheTask, so onPause() can move it to a
     * notification callback.
     */
    private AsyncTask currentTask;

    /**
     * Shared by the first load and every pull-to-refresh. It only stops the spinner and leaves the
     * list to the adapter.
     */
    private RecentFilesAdapter.LoadCallback loadCallback = new RecentFilesAdapter.LoadCallback() {
        @Override
        public void onLoaded() {
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Bound to the looper of the thread that constructs this fragment.
     */
    private Handler handler = new Handler();

    public static RecentFilesFragment newInstance() {
        return new RecentFilesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fgt_main_recent, container, false);

        setupViews(contentView);
        return contentView;
    }

    private void setupViews(View view) {
        StickyListHeadersListView listView= (StickyListHeadersListView) view.findViewById(R.id.zip_list);
        RecentFilesAdapter adapter = new RecentFilesAdapter(getContext());
        // A tap on the more button opens the popup menu. Any other view, meaning the row itself,
        // extracts the archive to the cache for browsing.
        adapter.setItemMoreListener(new RecentFilesAdapter.OnItemMoreListener() {
            @Override
            public void onItemAction(View anchorView, ArchiveEntry archiveEntry) {
                if (anchorView.getId() == R.id.btn_more) {
                    showMoreMenu(anchorView, archiveEntry.getPath());
                } else {
                    String zipPath= archiveEntry.getPath();
                    extractZipFile(zipPath);
                }
            }
        });
        listView.setAdapter(adapter);
        this.adapter = adapter;
        this.listView = listView;

        StickyListHeadersSwipeRefreshLayout refreshLayout = (StickyListHeadersSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setStickyListHeadersListView(listView);
        refreshLayout.setNestedScrollingEnabled(true);
        // Each pull reloads the adapter, which replaces its entries and sections.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.load(loadCallback);
            }
        });
        // Posted instead of called directly, so the spinner is turned on in a later main-loop
        // pass, after this view has been returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        this.refreshLayout = refreshLayout;

        // Started after the refresh listener is wired. loadCallback stops the spinner whether
        // loading succeeds or fails.
        adapter.load(loadCallback);
    }

    /**
     * 解压zip文件
     */
    private void extractZipFile(final String archivePath) {
        // A new task is made for each request. The listener below closes over it, so the password
        // dialog can feed or cancel that same task.
        final ExtractToCacheTask task = new ExtractToCacheTask();
        task.setListener(new ExtractToCacheTask.ExtractListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String extractPath, String password) {
                dismissProgress();
                // Cache extraction opens the browser without root browsing but with the extract-to
                // option, and passes on the password the task reported.
                openArchive(archivePath, extractPath, false, true, password);
            }

            @Override
            public void onFailure() {
                dismissProgress();
                Toast.makeText(getContext(), R.string.error_extract_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                dismissProgress();
            }

            @Override
            public void onPasswordRequired() {
                // Shown when the task asks for a password. Entering one hands it to the waiting
                // task, and cancelling ends the extraction.
                showPasswordDialog(new PasswordDialogFragment.PasswordListener() {
                    @Override
                    public void onPasswordEntered(String password) {
                        task.setPassword(password);
                    }

                    @Override
                    public void onCancel() {
                        task.cancelExtraction();
                    }
                });
            }
        });
        File cacheDir = getContext().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not available. In that case the
        // task is never executed and no progress is shown.
        if (cacheDir == null) {
            Toast.makeText(getContext(), "Can't access cache dir, maybe you don't allow app to get read disk permission!", Toast.LENGTH_LONG).show();
        } else {
            // The progress dialog is shown before the task starts. The background-click hookup
            // below needs progressDialog, which stays null if the fragment is not added.
            showProgress(getString(R.string.note_uncompressing));

            // Recorded before execution so that onPause can find the task even if the screen
            // pauses at once.
            currentTask = task;
            // The arguments are the archive path followed by the destination folder;
            // extractToFolder uses the same layout with the chosen folder.
            task.executeOnExecutor(AsyncExecutors.serialExecutor, new String[]{archivePath, cacheDir.getAbsolutePath(), null});

            if (progressDialog != null) {
                // Tapping outside the progress replaces the listener with a CacheExtractHandler
                // built with messages that name the file, then dismisses the progress. Because
                // progressDialog is null afterwards, onPause does not hand the task over a second
                // time.
                progressDialog.setBackgroundClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final File zipFile = new File(archivePath);
                        String successMsg = String.format(getString(R.string.note_extract_finished), zipFile.getName());
                        String errorMsg = String.format(getString(R.string.note_extract_failed), zipFile.getName());
                        task.setListener(createCacheExtractHandler(task, successMsg, errorMsg));
                        dismissProgress();
                    }
                });
            }
        }
    }

    /**
     * Extract archive to external folder
     */
    private void extractToFolder(final String archivePath) {
        // A new subject for each request. onActivityResult(int, int, Intent) emits the chosen folder into it when
        // ChooseFolderAct returns with request code 100.
        folderSubject = PublishSubject.create();
        // Runs synchronously inside the onNext call that onActivityResult makes.
        folderSubject.subscribe(new Action1<String>() {
            @Override
            public void call(final String folderPath) {
                // A cancelled choice arrives as null and starts nothing, and folderSubject then
                // stays set for the next result.
                if (TextUtils.isEmpty(folderPath)) return;
                final ExtractTask task = new ExtractTask();
                task.setCallback(new ExtractTask.ExtractCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String extractPath, String password) {
                        dismissProgress();
                        // Folder extraction browses from the root with the chosen folder as
                        // primary path, and hides the extract-to option.
                        openArchive(archivePath, extractPath, true, false, password);
                    }

                    @Override
                    public void onFailure() {
                        dismissProgress();
                        Toast.makeText(getContext(), R.string.error_extract_fail, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                        dismissProgress();
                    }

                    @Override
                    public void onPasswordRequired() {
                        showPasswordDialog(new PasswordDialogFragment.PasswordListener() {
                            @Override
                            public void onPasswordEntered(String password) {
                                task.setPassword(password);
                            }

                            @Override
                            public void onCancel() {
                                // Ends the task when the password prompt is left without a
                                // password.
                                task.cancelTask();
                            }
                        });
                    }
                });
                // Progress appears only once a folder has been chosen, after ChooseFolderAct has
                // returned.
                showProgress(RecentFilesFragment.this.getString(R.string.note_uncompressing));
                currentTask = task;
                // currentTask now points at this task and replaces any earlier one, so only the
                // latest task is handed over on pause.
                task.executeOnExecutor(AsyncExecutors.serialExecutor, new String[]{archivePath, folderPath, null});

                // Cleared once the task has started, so a later result for request 100 without a
                // new extractToFolder call is dropped.
                folderSubject = null;
                if (progressDialog != null) {
                    // Unlike the cache flow, this dismisses the progress first and then swaps in
                    // an ArchiveExtractHandler. Either order leaves progressDialog null, so
                    // onPause skips this task.
                    progressDialog.setBackgroundClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissProgress();
                            final File zipFile = new File(archivePath);
                            String successMsg = String.format(RecentFilesFragment.this.getString(R.string.note_extract_finished), zipFile.getName());
                            String errorMsg = String.format(RecentFilesFragment.this.getString(R.string.note_extract_failed), zipFile.getName());
                            task.setCallback(createExtractHandler(task, successMsg, errorMsg));
                        }
                    });
                }
            }
        });
        // Choose a new folder
        Intent intent = new Intent(getContext(), ChooseFolderAct.class);
        // onActivityResult matches request code 100 to route the chosen folder back into
        // folderSubject.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A recreated fragment has no subject: without a live one, the result is dropped.
        if (requestCode == 100 && folderSubject != null) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen path is read from the RESULT_SELECTED_FOLDER extra. The subscriber
                // ignores an empty value the same way it ignores a cancel.
                String folderPath = data.getStringExtra("RESULT_SELECTED_FOLDER");
                folderSubject.onNext(folderPath);
            } else {// cancelled
                folderSubject.onNext(null);
            }
        }
        // Forwarded to the base class for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both factories build handlers that take over a task's callbacks once this screen stops
     * showing progress for it.
     */
    private ExtractTask.ExtractCallback createExtractHandler(ExtractTask task, String successMsg, String errorMsg) {
        return new ArchiveExtractHandler(getContext(), task, successMsg, errorMsg);
    }

    private ExtractToCacheTask.ExtractListener createCacheExtractHandler(ExtractToCacheTask task, String successMsg, String errorMsg) {
        return new CacheExtractHandler(getContext(), task, successMsg, errorMsg);
    }

    /**
     * browseFromRoot also sets root "/" and the primary path to the extract folder. showExtractTo
     * controls whether BrowseFileAct offers "extract to".
     */
    public void openArchive(String archivePath, String folderPath, boolean browseFromRoot, boolean showExtractTo, String password) {
        Intent openIntent = new Intent(getContext(), BrowseFileAct.class);
        openIntent.putExtra("INTENT_EXTRA_KEY_FOLDER_PATH", folderPath);
        openIntent.putExtra("EXTRA_ZIP_SOURCE", archivePath);
        openIntent.putExtra("EXTRA_ZIP_PASSWORD", password);
        openIntent.putExtra("EXTRA_SHOW_EXTRACT_TO", showExtractTo);
        if (browseFromRoot) {
            openIntent.putExtra("INTENT_EXTRA_KEY_ROOT_PATH", "/");
            openIntent.putExtra("INTENT_EXTRA_KEY_PRIMARY_PATH", folderPath);
        }
        startActivity(openIntent);
    }

    private void showMoreMenu(View anchorView, final String archivePath) {
        // Closes any earlier popup, so at most one menu is open and popupMenu refers to the
        // visible one.
        dismissPopupMenu();
        PopupMenu menu = new PopupMenu(getContext(), anchorView);
        menu.inflate(R.menu.recent_file_more);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int optId = menuItem.getItemId();
                if (optId == R.id.opt_file_browse) {
                    // Browse runs the same cache extraction that a row tap starts.
                    extractZipFile(archivePath);
                } else if (optId == R.id.opt_file_extract_to) {
                    extractToFolder(archivePath);
                } else if (optId == R.id.opt_file_open_with) {
                    File file=new File(archivePath);
                    String mimeType= MimeTypes.getMimeType(file);
                    // The chooser is offered with the MIME type derived from the file.
                    IntentUtils.openFileChooser(getContext(), file, mimeType, RecentFilesFragment.this.getString(R.string.label_choose_app));
                } else if (optId == R.id.opt_file_info) {
                    showFileInfo(archivePath);
                } else if(optId== R.id.opt_file_delete){
                    confirmDelete(archivePath);
                }else if(optId == R.id.opt_share){
                    IntentUtils.shareFile(getContext(),archivePath,"*/*");
                }
                // Returning false reports the click as not consumed; the chosen action has already
                // run above.
                return false;
            }
        });
        popupMenu = menu;
        menu.show();
    }

    private void dismissPopupMenu() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    /**
     * Dismisses any current dialog first, so only one progress dialog exists. When the fragment is
     * not added, nothing is shown and progressDialog stays null, which also turns off both the
     * background-click handover and the onPause handover.
     */
    private void showProgress(String message) {
        dismissProgress();
        if (isAdded()) {
            progressDialog = BackgroundProgressDialog.show(getFragmentManager(), null, message, true, true);
        }
    }

    /**
     * The field is cleared after dismissing because onPause and the background-click handlers test
     * it for null to know whether a task still needs handing over.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The earlier dialog with the same tag is removed in the same transaction that shows the new
     * one, which keeps at most one password prompt. DialogFragment.show commits that transaction.
     */
    private void showPasswordDialog(PasswordDialogFragment.PasswordListener listener) {
        final String DIALOG_TAG = "InputPasswordDlg";
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();

        PasswordDialogFragment prevFragment = (PasswordDialogFragment) mgr.findFragmentByTag(DIALOG_TAG);
        if (prevFragment != null) {
            transaction.remove(prevFragment);
        }

        PasswordDialogFragment newFragment = PasswordDialogFragment.newInstance();
        newFragment.setListener(listener);
        newFragment.show(transaction, DIALOG_TAG);
    }

    private void showFileInfo(String path){
        final String DIALOG_TAG = "FileInfoDlg";
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();

        FileInfoDlg prevFragment = (FileInfoDlg) mgr.findFragmentByTag(DIALOG_TAG);
        if (prevFragment != null) {
            transaction.remove(prevFragment);
        }

        // The path is passed in the arguments bundle under ARG_FILE_PATH, which the fragment keeps
        // when it is recreated.
        FileInfoDlg newFragment = FileInfoDlg.newDialog();
        Bundle args=new Bundle();
        args.putString("ARG_FILE_PATH",path);
        newFragment.setArguments(args);
        newFragment.show(transaction, DIALOG_TAG);
    }

    private void confirmDelete(String path){
        final String DIALOG_TAG = "DeleteFileDlg";
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();

        DeleteFileDlg prevFragment = (DeleteFileDlg) mgr.findFragmentByTag(DIALOG_TAG);
        if (prevFragment != null) {
            transaction.remove(prevFragment);
        }

        DeleteFileDlg newFragment = DeleteFileDlg.newDialog();
        Bundle args=new Bundle();
        args.putString("ARG_FILE_PATH",path);
        newFragment.setArguments(args);
        // On success the adapter drops the entry and rebuilds its sections, so no reload is
        // needed. A failure only shows a toast.
        newFragment.setListener(new DeleteFileDlg.DeleteFileListener() {
            @Override
            public void onDeleted(File file) {
                adapter.removeFile(file);
            }

            @Override
            public void onDeleteFailed() {
                Toast.makeText(getContext(),R.string.note_delete_file_fail, Toast.LENGTH_SHORT).show();
            }
        });
        newFragment.show(transaction, DIALOG_TAG);
    }

    @Override
    public void onPause() {
        // Only a task whose progress is still showing is handed over. A task already handed over
        // by a background tap left progressDialog null and is skipped.
        if (progressDialog != null) {
            dismissProgress();
            // hand the running task over to a background callback
            if (currentTask instanceof ExtractTask) {
                ExtractTask task = (ExtractTask) currentTask;
                // The messages are built from the archive file name reported by the task, in the
                // same format the background-click handlers use.
                String zipName = task.getArchiveFile().getName();
                String successMsg = String.format(getString(R.string.note_extract_finished), zipName);
                String errorMsg = String.format(getString(R.string.note_extract_failed), zipName);
                // ExtractTask takes a callback and ExtractToCacheTask takes a listener, so each
                // type is matched and cast separately.
                task.setCallback(createExtractHandler(task, successMsg, errorMsg));
            } else if (currentTask instanceof ExtractToCacheTask) {
                ExtractToCacheTask task = (ExtractToCacheTask) currentTask;
                String zipName = task.getArchiveFile().getName();
                String successMsg = String.format(getString(R.string.note_extract_finished), zipName);
                String errorMsg = String.format(getString(R.string.note_extract_failed), zipName);
                task.setListener(createCacheExtractHandler(task, successMsg, errorMsg));
            }
        }
        super.onPause();
    }

}
