/*
 * Shows a browsable list of local folders and files in an Android support Fragment, with a
 * breadcrumb bar, pull-to-refresh and per-row popup menus. The inner FileAdapter owns the listing.
 * navigateTo or browseFolder change currentFile, and loadFiles rebuilds the breadcrumbs and
 * pathStack, lists the folder on an io thread through the local file service, and notifies the
 * RecyclerView on the main thread. Menu picks go through menuItemListener to dialogs for info,
 * delete, rename and compress, or to extraction. Extraction either unpacks to the cache and opens
 * the result at once, or first asks ChooseFolderAct for a target through startActivityForResult
 * and a PublishSubject. The running task and its progress dialog are kept in fields so that
 * onPause can hand the task to a background handler.
 */
package com.lordavia.p7zipapp.ui.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.ArchiveService;
import com.lordavia.p7zipapp.api.FileLister;
import com.lordavia.p7zipapp.ui.AsyncExecutors;
import com.lordavia.p7zipapp.ui.p7zip.ArchiveExtractHandler;
import com.lordavia.p7zipapp.ui.p7zip.BackgroundProgressDialog;
import com.lordavia.p7zipapp.ui.p7zip.CacheExtractHandler;
import com.lordavia.p7zipapp.ui.p7zip.CompressDialog;
import com.lordavia.p7zipapp.ui.p7zip.ExtractTask;
import com.lordavia.p7zipapp.ui.p7zip.ExtractToCacheTask;
import com.lordavia.p7zipapp.ui.p7zip.PasswordDialogFragment;
import com.lordavia.p7zipapp.util.FileFormatUtils;
import com.lordavia.p7zipapp.util.IntentUtils;
import com.lordavia.p7zipapp.util.MimeTypes;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FileExplorerFragment extends Fragment
{
    /**
     * Top of the browsable tree. updateBreadcrumbs strips it from paths and hasParentItem stops
     * the parent row here. onCreateView may replace it from the arguments.
     */
    private String rootPath                                              = "/";
    /**
     * Folder the primary-folder button jumps to, and the first folder loadFiles shows while
     * currentFile is null. It stays null until the arguments supply it or loadFiles fills it from
     * the service's root directory.
     */
    private String primaryPath                                           = null;
    /**
     * When false, the more button is hidden on every row, so neither popup menu can be opened.
     */
    private boolean showMoreMenu                                         = true;
    /**
     * When true, listings get a filter that accepts only directories.
     */
    private boolean justShowFolder                                       = false;
    /**
     * Folders of the breadcrumb bar in order, from rootPath down to the current folder. It is
     * rebuilt on each load, and goBack reads its second-to-last entry as the parent.
     */
    private List<File>                      pathStack                    = new ArrayList<File>();
    /**
     * Shared by all crumb views. Each crumb carries its target File as the view tag, set in
     * updateBreadcrumbs, and a view without a tag is ignored.
     */
    private View.OnClickListener            crumbClickListener           = new View.OnClickListener()
                                                                         {
                                                                             @Override
                                                                             public void onClick(View v)
                                                                             {
                                                                                 File file = (File) v.getTag();
                                                                                 if (file != null)
                                                                                     showFolder(file);
                                                                             }
                                                                         };
    private LayoutInflater                  layoutInflater;
    /**
     * Single dispatcher for both popup menus, keyed on the item id. File and folder menus use
     * separate ids for info and delete, but both lead to the same dialogs. It always returns
     * false.
     */
    private FileMenuListener                menuItemListener             = new FileMenuListener()
                                                                         {
                                                                             @Override
                                                                             public boolean onFileMenuItem(
                                                                                     final MenuItem menuItem,
                                                                                     final File file)
                                                                             {
                                                                                 int id = menuItem.getItemId();
                                                                                 if (id == R.id.opt_file_browse)
                                                                                 {
                                                                                     openFile(file);
                                                                                 }
                                                                                 else if (id == R.id.opt_file_extract_to)
                                                                                 {
                                                                                     // No password is passed here. When the task reports
                                                                                     // onPasswordRequired, the answer from the password
                                                                                     // dialog is handed to it with setPassword.
                                                                                     extractToFolder(file.getAbsolutePath(), null);
                                                                                 }
                                                                                 else if (id == R.id.opt_file_open_with)
                                                                                 {
                                                                                     openWithApp(file);
                                                                                 }
                                                                                 else if (id == R.id.opt_file_info)
                                                                                 {
                                                                                     showFileInfo(file.getAbsolutePath());
                                                                                 }
                                                                                 else if (id == R.id.opt_file_delete)
                                                                                 {
                                                                                     confirmDelete(file.getAbsolutePath());
                                                                                 }
                                                                                 else if (id == R.id.opt_folder_browse)
                                                                                 {
                                                                                     browseFolder(file);
                                                                                 }
                                                                                 else if (id == R.id.opt_folder_compress_to)
                                                                                 {
                                                                                     showCompressDialog(file.getAbsolutePath());
                                                                                 }
                                                                                 else if (id == R.id.opt_folder_info)
                                                                                 {
                                                                                     showFileInfo(file.getAbsolutePath());
                                                                                 }
                                                                                 else if (id == R.id.opt_folder_delete)
                                                                                 {
                                                                                     confirmDelete(file.getAbsolutePath());
                                                                                 }
                                                                                 else if (id == R.id.opt_file_rename)
                                                                                 {
                                                                                     showRenameDialog(file.getAbsolutePath());
                                                                                 }
                                                                                 else if(id == R.id.opt_share)
                                                                                 {
                                                                                     // The file is shared with a wildcard MIME type
                                                                                     // whatever its extension.
                                                                                     IntentUtils.shareFile(getContext(), file.getAbsolutePath(),"*/*");
                                                                                 }
                                                                                 return false;
                                                                             }
                                                                         };
    private RecyclerView                    recyclerView;
    private LinearLayoutManager             layoutManager;
    private FileAdapter                     adapter;
    private LinearLayout                    breadcrumbsContainer;
    private ServiceRef<FileLister> localFileService;
    private ServiceRef<ArchiveService> archiveService;
    private String                   previousPath;
    private BackgroundProgressDialog progressDialog;
    private PopupMenu                   filePopup;
    private PopupMenu                   folderPopup;
    /**
     * Folder being listed. It is null until the arguments or the first loadFiles set it. The
     * adapter, the breadcrumbs and the parent row all read it, and getCurrentFile exposes it.
     */
    private File                            currentFile;
    private SwipeRefreshLayout              swipeRefreshLayout;
    /**
     * When true, file rows are drawn disabled while folder rows stay enabled.
     */
    private boolean                         fileDisabled;
    /**
     * Created for each extractToFolder call and cleared once a task starts. onActivityResult
     * forwards a picker result only while it is set.
     */
    private rx.subjects.PublishSubject<String>                   folderPickerSubject;
    /**
     * The most recent extraction task started here, either an ExtractTask or an
     * ExtractToCacheTask. onPause chooses the background handler by its runtime type.
     */
    private AsyncTask                       asyncTask;
    private ImageButton                     primaryFolderButton;
    private ViewGroup                       rootView;

    public static FileExplorerFragment newInstance()
    {
        return new FileExplorerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments are optional. Without them the field defaults stay, and loadFiles picks the
        // start folder.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            String currentFolderPath = bundle.getString("INTENT_EXTRA_KEY_FOLDER_PATH");
            String rootPath = bundle.getString("INTENT_EXTRA_KEY_ROOT_PATH");
            String primaryPath = bundle.getString("INTENT_EXTRA_KEY_PRIMARY_PATH");

            // Fallback chain: the root defaults to the start folder and the primary folder to the
            // root. With only a folder path "/sdcard/Download", all three become that path, so no
            // parent row is shown there.
            if (rootPath == null)
                rootPath = currentFolderPath;
            if (primaryPath == null)
                primaryPath = rootPath;

            showMoreMenu = bundle.getBoolean("INTENT_EXTRA_KEY_SHOW_MORE_MENU", true);
            justShowFolder = bundle.getBoolean("INTENT_EXTRA_KEY_JUST_SHOW_FOLDER", false);
            fileDisabled = bundle.getBoolean("EXTRA_DISABLE_FILE", false);

            if (!TextUtils.isEmpty(currentFolderPath))
                this.currentFile = new File(currentFolderPath);
            if (!TextUtils.isEmpty(rootPath))
                setRootPath(rootPath);
            if (!TextUtils.isEmpty(primaryPath))
                this.primaryPath = primaryPath;
        }

        // Service handles are looked up by string key, and get() resolves them again at each use.
        localFileService = AppLogger.serviceRef("LOCAL_FILE_SERVICE");
        archiveService = AppLogger.serviceRef("P7ZIP_SERVICE");
        layoutInflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.fgt_browse_file, container, false);
        // Focusable in touch mode so the root view can hold focus and receive the back key in its
        // key listener.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            // Consumes only the release of BACK, and only when goBack moved up. At the root it
            // returns false, so the activity handles back as usual.
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) { return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && goBack();}
        });
        this.rootView = (ViewGroup) rootView;
        initViews(rootView);
        return rootView;
    }
    
    private boolean goBack()
    {
        // pathStack holds the root first and the current folder last, so a size above one means a
        // parent crumb exists. For root "/storage" and current "/storage/emulated/0" the stack has
        // three entries, and this opens "/storage/emulated".
        if (pathStack.size() > 1)
        {
            showFolder(pathStack.get(pathStack.size() - 2));
            return true;
        }
        return false;
    }

    /**
     * Wires the list, the breadcrumb bar, the primary button and pull-to-refresh, then starts the
     * first load with the spinner showing. The OnDoneListener clears the spinner whether the load
     * succeeds or fails.
     */
    private void initViews(final View rootView)
    {
        RecyclerView  fileListView    = (RecyclerView) rootView.findViewById(R.id.list_file);
        LinearLayoutManager   layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fileListView.setLayoutManager(layoutManager);

        FileAdapter fileAdapter = new FileAdapter(getContext());
        fileListView.setAdapter(fileAdapter);

        this.recyclerView = fileListView;
        this.layoutManager = layoutManager;
        this.adapter = fileAdapter;

        breadcrumbsContainer = (LinearLayout) rootView.findViewById(R.id.breadcrumbs_container);
        primaryFolderButton = (ImageButton) rootView.findViewById(R.id.btn_primary_folder);
        primaryFolderButton.setOnClickListener(new View.OnClickListener() 
        { 
			@Override 
			public void onClick(View v) 
			{
				// Goes through navigateTo, so the folder being left is recorded in previousPath
				// for the scroll-back after loading.
				showFolder(new File(primaryPath));
			}
		});
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
        {
            @Override 
            public void onRefresh() 
            {
                // Reloads currentFile in place. The folder does not change, only its listing is
                // refreshed.
                adapter.loadFiles(new OnDoneListener()
                {
                    @Override
                    public void onDone()
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        swipeRefreshLayout.setRefreshing(true);
        fileAdapter.loadFiles(new OnDoneListener()
        {
            @Override
            public void onDone()
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Public entry used by the crumbs and the primary button. It goes through the adapter's
     * navigateTo, so previousPath is updated.
     */
    public void showFolder(File folder)
    {
        adapter.navigateTo(folder);
    }

    private void showFileMenu(final View v, final File file)
    {
        // Only one file popup is kept, so an open one is dismissed first.
        dismissFilePopup();
        // Directories get no popup here; folder rows open showFolderMenu.
        if (!file.isDirectory())
        {
            PopupMenu popupMenu = new PopupMenu(getContext(), v);
            popupMenu.inflate(R.menu.fileexplorer_file_more);
            Menu          menu = popupMenu.getMenu();

            // A readable file loses extract unless the archive service recognises it, and loses
            // delete when it is not writable. An unreadable file loses info, extract, the browse
            // item and delete.
            if (file.canRead())
            {
                if (!archiveService.get().isArchive(file))
                {
                    MenuItem extractMenu = menu.findItem(R.id.opt_file_extract_to);
                    if (extractMenu != null)
                        extractMenu.setVisible(false);
                }
                if (!file.canWrite())
                {
                    MenuItem deleteMenu = menu.findItem(R.id.opt_file_delete);
                    if (deleteMenu != null)
                        deleteMenu.setVisible(false);
                }
            }
            else
            {
                MenuItem fileInfoMenu = menu.findItem(R.id.opt_file_info);
                if (fileInfoMenu != null)
                    fileInfoMenu.setVisible(false);

                MenuItem extractMenu = menu.findItem(R.id.opt_file_extract_to);
                if (extractMenu != null)
                    extractMenu.setVisible(false);

                MenuItem openWithMenu = menu.findItem(R.id.opt_file_browse);
                if (openWithMenu != null)
                    openWithMenu.setVisible(false);

                MenuItem deleteMenu = menu.findItem(R.id.opt_file_delete);
                if (deleteMenu != null)
                    deleteMenu.setVisible(false);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    // The File is captured when the menu is built, not read back from the adapter
                    // on click.
                    return menuItemListener.onFileMenuItem(menuItem, file);
                }
            });
            // Kept so the next showFileMenu can dismiss it.
            filePopup = popupMenu;
            filePopup.show();
        }
    }

    private void dismissFilePopup()
    {
        if (filePopup != null)
        {
            filePopup.dismiss();
            filePopup = null;
        }
    }

    private void showFolderMenu(final View v, final File file)
    {
        dismissFolderPopup();
        // The folder menu gets no visibility changes, so every item from its menu resource stays
        // visible.
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.inflate(R.menu.fileexplorer_folder_more);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                return menuItemListener.onFileMenuItem(menuItem, file);
            }
        });
        folderPopup = popupMenu;
        folderPopup.show();
    }

    private void dismissFolderPopup()
    {
        if (folderPopup != null)
        {
            folderPopup.dismiss();
            folderPopup = null;
        }
    }

    /**
     * Only stores the value. The next load uses it for the breadcrumbs and the parent row.
     */
    public void setRootPath(String rootPath)
    {
        this.rootPath = rootPath;
    }

    /**
     * Rebuilds the bar and pathStack from scratch on each load. The part of the folder path after
     * rootPath is split into names, and each crumb's File is rootPath plus the names up to it,
     * joined with "/". For root "/storage" and folder "/storage/emulated/0", the remainder is
     * "emulated/0", the crumbs are "emulated" and "0", and the stack is /storage,
     * /storage/emulated, /storage/emulated/0.
     */
    private void updateBreadcrumbs(File folder)
    {
        pathStack.clear();
        breadcrumbsContainer.removeAllViews();
        String path = folder.getAbsolutePath();
        if (path.startsWith(rootPath))
        {
            path = path.substring(rootPath.length());
        }
        // Removes the separator left after the root is stripped, so split does not yield an empty
        // first name.
        if (path.startsWith(File.separator))
            path = path.substring(1);
        String[] crumbs = null;
        // An empty remainder means the folder is the root itself. Then only the root crumb is
        // added, and it is marked selected.
        if (path.length() == 0)
            crumbs = null;
        else
            crumbs = path.split(File.separator);

        // The root crumb always comes first and is labelled "/" whatever rootPath is.
        TextView rootCrumb = (TextView) layoutInflater.inflate(R.layout.item_crumb_item, breadcrumbsContainer, false);
        rootCrumb.setText("/");
        final File f = new File(rootPath);
        pathStack.add(f);
        rootCrumb.setTag(f);
        rootCrumb.setOnClickListener(crumbClickListener);
        breadcrumbsContainer.addView(rootCrumb);

        if (crumbs == null || crumbs.length == 0)
        {
            rootCrumb.setSelected(true);
        }
        else
        {
            for (int i = 0; i < crumbs.length; i++)
            {
                // Separator views get no tag and no listener, so they do not act as crumbs.
                TextView sep = new TextView(getContext());
                sep.setText(">");
                breadcrumbsContainer.addView(sep);

                TextView crumbView = (TextView) layoutInflater.inflate(R.layout.item_crumb_item, breadcrumbsContainer, false);
                crumbView.setText(crumbs[i]);
                StringBuilder crumbPath = new StringBuilder();
                crumbPath.append(rootPath);
                for (int j = 0; j <= i; j++)
                {
                    // An empty name, as split yields for doubled separators, adds neither a slash
                    // nor text.
                    if (crumbs[j].length() != 0)
                        crumbPath.append("/");
                    crumbPath.append(crumbs[j]);
                }
                File      crumbFile = new File(crumbPath.toString());
                pathStack.add(crumbFile);
                crumbView.setTag(crumbFile);
                crumbView.setOnClickListener(crumbClickListener);
                breadcrumbsContainer.addView(crumbView);
                // The last crumb is the current folder and is shown as selected.
                if (i == crumbs.length - 1)
                    crumbView.setSelected(true);
            }
        }
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction that shows
     * the new one, so at most one info dialog exists. The path travels as the ARG_FILE_PATH
     * argument.
     */
    private void showFileInfo(String filePath)
    {
        FragmentManager      fragmentManager = getFragmentManager();
        FragmentTransaction   fragmentTransaction = fragmentManager.beginTransaction();
        FileInfoDlg      fileDialog      = (FileInfoDlg) fragmentManager.findFragmentByTag("FileInfoDlg");
        if (fileDialog != null)
            fragmentTransaction.remove(fileDialog);
        fileDialog = FileInfoDlg.newDialog();
        Bundle args = new Bundle();
        args.putString("ARG_FILE_PATH", filePath);
        fileDialog.setArguments(args);
        fileDialog.show(fragmentTransaction, "FileInfoDlg");
    }

    /**
     * Uses the same single-instance pattern as showFileInfo. On success the file is removed from
     * the adapter's list in memory instead of reloading the folder. On failure only a toast
     * appears.
     */
    private void confirmDelete(String filePath)
    {
        FragmentManager      fragmentManager = getFragmentManager();
        FragmentTransaction   fragmentTransaction = fragmentManager.beginTransaction();
        DeleteFileDlg      deleteDialog    = (DeleteFileDlg) fragmentManager.findFragmentByTag("DeleteFileDlg");
        if (deleteDialog != null)
            fragmentTransaction.remove(deleteDialog);
        deleteDialog = DeleteFileDlg.newDialog();
        Bundle args = new Bundle();
        args.putString("ARG_FILE_PATH", filePath);
        deleteDialog.setArguments(args);
        deleteDialog.setListener(new DeleteFileDlg.DeleteFileListener()
        {
            @Override
            public void onDeleted(final File file)
            {
                FileExplorerFragment.this.adapter.removeFile(file);
            }

            @Override
            public void onDeleteFailed()
            {
                Toast.makeText(getContext(), R.string.note_delete_file_fail, Toast.LENGTH_SHORT).show();
            }
        });
        deleteDialog.show(fragmentTransaction, "DeleteFileDlg");
    }

    /**
     * On success the adapter replaces the entry with the old path by the new File, keeping its row
     * position. On failure a toast is shown.
     */
    private void showRenameDialog(String filePath)
    {
        RenameFileDlg.newInstance(getFragmentManager(), filePath, new RenameFileDlg.RenameFileListener()
        {
            @Override
            public void onRenamed(String path, File file)
            {
                FileExplorerFragment.this.adapter.replaceFile(path, file);
            }

            @Override
            public void onFailed()
            {
                Toast.makeText(getContext(), R.string.note_rename_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The MIME type comes from MimeTypes, and the chooser is titled with a localized label.
     */
    private void openWithApp(File file)
    {
        String   mimeType = MimeTypes.getMimeType(file);
        IntentUtils.openFileChooser(getContext(), file, mimeType, getContext().getString(R.string.label_choose_app));
    }

    /**
     * Only a non-archive is handed to an external app here. For an archive the call does nothing.
     */
    private void openFile(File file)
    {
        if (!archiveService.get().isArchive(file))
        {
            String mimeType = MimeTypes.getMimeType(file);
            IntentUtils.openFile(getContext(), file, mimeType);
        }
    }

    /**
     * Asks ChooseFolderAct for a destination, then extracts there. The subject is subscribed
     * before the activity starts because a PublishSubject passes only later values to its current
     * subscribers, and onActivityResult pushes the chosen path or null. An empty or null choice
     * starts nothing. A second call before the result arrives replaces the subject, so only the
     * latest request is served.
     */
    public void extractToFolder(final String fileName, final String password)
    {
        folderPickerSubject = rx.subjects.PublishSubject.create();
        folderPickerSubject.subscribe(new Action1<String>()
        {
            @Override public void call(final String selectedFolder)
            {
                if(!TextUtils.isEmpty(selectedFolder))
                {
                    final ExtractTask task = new ExtractTask();
                    task.setCallback(new ExtractTask.ExtractCallback()
                    {
                        @Override
                        public void onFailure()
                        {
                            dismissProgress();
                            Toast.makeText(getContext(), R.string.error_extract_fail, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onPasswordRequired()
                        {
                            // The password dialog feeds the running task. Entering a password
                            // calls setPassword, and cancelling calls cancelTask.
                            requestPassword(new PasswordDialogFragment.PasswordListener()
                            {
                                @Override
                                public void onPasswordEntered(String password)
                                {
                                    task.setPassword(password);
                                }

                                @Override
                                public void onCancel()
                                {
                                    task.cancelTask();
                                }
                            });
                        }

                        @Override
                        public void onStart()
                        {

                        }

                        @Override
                        public void onCancel()
                        {
                            dismissProgress();
                        }

                        @Override
                        public void onSuccess(final String targetPath, final String password)
                        {
                            dismissProgress();
                            // After extracting to a chosen folder, the result is browsed from "/"
                            // with the target as the primary folder (browseFromRoot set).
                            openArchive(fileName, targetPath, true, false, password);
                        }
                    });
                    // The dialog is shown before the task starts, so progressDialog is already set
                    // when the background-click listener is attached below and when onPause checks
                    // it.
                    showProgress(getString(R.string.note_uncompressing));
                    asyncTask = task;
                    // Tasks run on a serial executor, so a second extraction queues behind the
                    // first instead of running in parallel. The password is the task's third
                    // argument.
                    task.executeOnExecutor(AsyncExecutors.serialExecutor, fileName, selectedFolder, password);
                    // Cleared so that a later result for request code 100 cannot start a second
                    // extraction through this subject.
                    folderPickerSubject = null;
                    if(progressDialog != null)
                    {
                        // Tapping the dialog background sends the extraction to the background.
                        // The dialog closes, and the task's callback is swapped for an
                        // ArchiveExtractHandler that reports with the finished and failed messages
                        // built from the archive's file name.
                        progressDialog.setBackgroundClickListener(new View.OnClickListener()
                        {
                            @Override public void onClick(View v)
                            {
                                dismissProgress();
                                File archiveFile = new File(fileName);
                                String extractFinishedMsg = String.format(getString(R.string.note_extract_finished), archiveFile.getName());
                                String extractFailedMsg = String.format(getString(R.string.note_extract_failed), archiveFile.getName());
                                task.setCallback(createExtractHandler(task, extractFinishedMsg, extractFailedMsg));
                            }
                        });
                    }
                }
            }
        });
        // Request code 100 ties the picker result back to this flow in onActivityResult.
        startActivityForResult(new Intent(getContext(), ChooseFolderAct.class), 100);
    }

    /**
     * Sets currentFile directly instead of going through navigateTo. previousPath is therefore not
     * updated, and no scroll-back to a child happens after loading.
     */
    private void browseFolder(File targetFolder)
    {
        currentFile = targetFolder;
        swipeRefreshLayout.setRefreshing(true);
        adapter.loadFiles(new OnDoneListener()
        {
            @Override
            public void onDone()
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * An open progress dialog is closed first. progressDialog only ever refers to the latest one,
     * and onPause() checks it to tell whether an extraction is still in the foreground.
     */
    private void showProgress(String message)
    {
        dismissProgress();
        progressDialog = BackgroundProgressDialog.show(getFragmentManager(), null, message, true, true);
    }

    /**
     * Nulling the field after dismissing is what tells onPause and showProgress that no extraction
     * dialog is open.
     */
    private void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Uses the same single-instance dialog pattern as showFileInfo, and the folder path is passed
     * as ARG_SRC.
     */
    private void showCompressDialog(final String fileName)
    {
        FragmentManager      fragmentManager = getFragmentManager();
        FragmentTransaction   fragmentTransaction = fragmentManager.beginTransaction();

        CompressDialog compressDialog = (CompressDialog) fragmentManager.findFragmentByTag("CompressFileDlg");
        if (compressDialog != null)
            fragmentTransaction.remove(compressDialog);
        compressDialog = CompressDialog.newInstance();
        Bundle args = new Bundle();
        args.putString("ARG_SRC", fileName);
        compressDialog.setArguments(args);
        compressDialog.show(fragmentTransaction, "CompressFileDlg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // While a subject exists, any result for code 100 reaches its subscriber. RESULT_OK sends
        // the selected folder; any other result sends null, which the subscriber ignores.
        if (requestCode == 100)
        {
            if (resultCode == Activity.RESULT_OK && folderPickerSubject != null)
            {
                folderPickerSubject.onNext(data.getStringExtra("RESULT_SELECTED_FOLDER"));
            }
            else if(folderPickerSubject != null)
            {
                folderPickerSubject.onNext(null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An older password dialog under the same tag is removed first. If the fragment is no longer
     * attached, no dialog can be shown, so the listener is cancelled at once instead of leaving
     * the task waiting.
     */
    private void requestPassword(final PasswordDialogFragment.PasswordListener listener)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        PasswordDialogFragment passwordDialog = (PasswordDialogFragment) fragmentManager.findFragmentByTag("InputPasswordDlg");
        if (passwordDialog != null)
            fragmentTransaction.remove(passwordDialog);
        if (isAdded())
        {
            passwordDialog = PasswordDialogFragment.newInstance();
            passwordDialog.setListener(listener);
            passwordDialog.show(fragmentTransaction, "InputPasswordDlg");
        }
        else
            listener.onCancel();
    }

    /**
     * Folder currently listed, or null before the first load has chosen one.
     */
    public File getCurrentFile()
    {
        return currentFile;
    }

    public interface FileMenuListener
    {
        /**文件菜单点击
         */
        boolean onFileMenuItem(MenuItem menuItem, File file);
    }

    /**
     * Called once when a load ends, after success or after the error toast, so callers can stop
     * the refresh spinner in both cases.
     */
    public interface OnDoneListener
    {
        void onDone();
    }

    /**
     * browseFromRoot sets root and primary folder for the new screen. Without it, that screen falls
     * back to using the destination folder as both.
     */
    public void openArchive(final String archivePath, final String folderPath, final boolean browseFromRoot, final boolean showExtractTo,
            final String password)
    {
        // The extras carry the start folder, the archive path, the password and whether the
        // extract-to action is offered. The root and primary keys are added only below.
        Intent intent = new Intent(getContext(), BrowseFileAct.class);
        intent.putExtra("INTENT_EXTRA_KEY_FOLDER_PATH", folderPath);
        intent.putExtra("EXTRA_ZIP_SOURCE", archivePath);
        intent.putExtra("EXTRA_ZIP_PASSWORD", password);
        intent.putExtra("EXTRA_SHOW_EXTRACT_TO", showExtractTo);
        if(browseFromRoot)
        {
            intent.putExtra("INTENT_EXTRA_KEY_ROOT_PATH", "/");
            intent.putExtra("INTENT_EXTRA_KEY_PRIMARY_PATH", folderPath);
        }
        startActivity(intent);
    }

    /**
     * Row views are looked up once per holder. Click handlers are registered on the views once and
     * forward to replaceable listener fields, so each bind only swaps those fields.
     */
    private class BrowseFileViewHolder extends RecyclerView.ViewHolder
    {
        private View         itemView;
        private TextView     fileNameView;
        private TextView     fileDateView;
        private TextView     fileSizeView;
        private ImageView    fileIconView;
        private ImageButton  moreButton;
        private TextView fileParentView;
        private View.OnClickListener          itemClickListener;
        private View.OnClickListener          moreClickListener;

        public BrowseFileViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
            fileNameView = (TextView) itemView.findViewById(R.id.file_name);
            fileDateView = (TextView) itemView.findViewById(R.id.file_date);
            fileSizeView = (TextView) itemView.findViewById(R.id.file_size);
            fileIconView = (ImageView) itemView.findViewById(R.id.file_icon);
            moreButton = (ImageButton) itemView.findViewById(R.id.btn_more);
            fileParentView = (TextView) itemView.findViewById(R.id.file_parent);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A null listener makes the click do nothing.
                    if (itemClickListener != null)
                        itemClickListener.onClick(v);
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (moreClickListener != null)
                        moreClickListener.onClick(v);
                }
            });
        }

        public void setItemClickListener(View.OnClickListener itemClickListener)
        {
            this.itemClickListener = itemClickListener;
        }

        public void setMoreClickListener(View.OnClickListener moreClickListener)
        {
            this.moreClickListener = moreClickListener;
        }

        public View getItemView()
        {
            return itemView;
        }
    }

    /**
     * Lists the children of currentFile, with an extra first row for the parent folder whenever
     * hasParentItem is true. In that case positions shift by one: position 0 is the parent row,
     * and position p maps to files index p - 1.
     */
    private class FileAdapter extends RecyclerView.Adapter<BrowseFileViewHolder>
    {
        /**
         * Listing from the last successful load. It is null until then, which makes the item count
         * 0.
         */
        private List<File>             files;
        private Context                context;
        /**
         * Position drawn as selected; -1 selects no row.
         */
        private int                    highlightedPosition = -1;

        public FileAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public BrowseFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View rootView = layoutInflater.inflate(R.layout.item_expleror_file, parent, false);
            return new BrowseFileViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final BrowseFileViewHolder holder, final int position)
        {
            // index is the position in files, or -1 for the parent row. The click listeners below
            // use -1 to tell the parent row apart.
            final boolean isParentItem;
            final File file;
            final String fileName;
            final int index;
            if (hasParentItem())
            {
                if (position == 0)
                {
                    isParentItem = true;
                    // The parent row has no name text; its own view, fileParentView, is shown
                    // instead.
                    file = currentFile.getParentFile();
                    fileName = null;
                    index = -1;
                }
                else
                {
                    isParentItem = false;
                    index = position - 1;
                    file = files.get(index);
                    fileName = file.getName();
                }
            }
            else
            {
                isParentItem = false;
                index = position;
                file = files.get(index);
                fileName = file.getName();
            }
            holder.fileNameView.setText(fileName);
            // lastModified is in milliseconds and is divided by 1000, so the formatter receives
            // seconds.
            holder.fileDateView.setText(FileFormatUtils.formatRelativeDate(getContext(), file.lastModified() / 1000));
            // View type 0 covers directories and the parent row, and type 1 covers files, as
            // getItemViewType decides.
            if (holder.getItemViewType() == 0)
            {
                // Every visibility is set on each bind because holders are recycled between the
                // parent row and ordinary folder rows.
                if (isParentItem)
                {
                    holder.fileParentView.setVisibility(View.VISIBLE);
                    holder.moreButton.setVisibility(View.GONE);
                    holder.fileNameView.setVisibility(View.GONE);
                    holder.fileDateView.setVisibility(View.GONE);
                }
                else
                {
                    holder.fileParentView.setVisibility(View.GONE);
                    holder.fileDateView.setVisibility(View.VISIBLE);
                    holder.fileNameView.setVisibility(View.VISIBLE);
                    holder.moreButton.setVisibility(View.VISIBLE);
                }
                // Folders never show a size.
                holder.fileSizeView.setVisibility(View.GONE);
                // Unreadable folders get no menu button. The listener below is also installed for
                // the parent row, but its button was hidden above and the index check ignores -1.
                if (!file.canRead())
                    holder.moreButton.setVisibility(View.GONE);
                else if (!showMoreMenu)
                    holder.moreButton.setVisibility(View.GONE);
                else
                {
                    holder.setMoreClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (index != -1)
                            {
                                File targetFile = files.get(index);
                                showFolderMenu(v, targetFile);
                            }
                        }
                    });
                }

                holder.fileIconView.setImageResource(R.drawable.folder);
                // Folder rows are re-enabled explicitly because a recycled holder may come from a
                // file row that was disabled below.
                if (fileDisabled)
                {
                    holder.getItemView().setEnabled(true);
                    holder.fileNameView.setEnabled(true);
                    holder.fileDateView.setEnabled(true);
                    holder.fileSizeView.setEnabled(true);
                }
            }
            else
            {
                // File rows reset the visibilities that a recycled folder or parent holder may
                // have hidden.
                holder.fileParentView.setVisibility(View.GONE);
                holder.fileNameView.setVisibility(View.VISIBLE);
                holder.fileDateView.setVisibility(View.VISIBLE);
                // File rows are drawn disabled here, and folder rows undo this when they rebind.
                if (fileDisabled)
                {
                    holder.getItemView().setEnabled(false);
                    holder.fileNameView.setEnabled(false);
                    holder.fileDateView.setEnabled(false);
                    holder.fileSizeView.setEnabled(false);
                }
                holder.fileDateView.setVisibility(View.VISIBLE);
                holder.fileSizeView.setVisibility(View.VISIBLE);
                holder.fileSizeView.setText(FileFormatUtils.formatSize(file.length()));

                // Icons are chosen by lower-cased extension, so "PHOTO.JPG" gets the picture icon.
                // The archive service decides first: an archive with none of the listed extensions
                // falls back to the zip icon, and any other file with none of them gets the
                // default icon.
                String lowerCaseName = file.getName().toLowerCase();
                if (archiveService.get().isArchive(file))
                {
                    if (lowerCaseName.endsWith(".7z"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.sevenz);
                    }
                    else if (lowerCaseName.endsWith(".zip"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.zip);
                    }
                    else if (lowerCaseName.endsWith(".gz"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.gzip);
                    }
                    else if (lowerCaseName.endsWith(".tar"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.tar);
                    }
                    else if (lowerCaseName.endsWith(".rar"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.rar);
                    }
                    else
                        holder.fileIconView.setImageResource(R.drawable.zip);
                }
                else
                {
                    if (lowerCaseName.endsWith(".wav"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_wav);
                    }
                    else if (lowerCaseName.endsWith(".mp3"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_mp3);
                    }
                    else if (lowerCaseName.endsWith(".mid"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_mid);
                    }
                    else if (lowerCaseName.endsWith(".jpg"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_picture);
                    }
                    else if (lowerCaseName.endsWith(".png"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_picture);
                    }
                    else if (lowerCaseName.endsWith(".gif"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_picture);
                    }
                    else if (lowerCaseName.endsWith(".bmp"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_picture);
                    }
                    else if (lowerCaseName.endsWith(".wma"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_wma);
                    }
                    else if (lowerCaseName.endsWith(".mp4"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_video);
                    }
                    else if (lowerCaseName.endsWith(".3gp"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_video);
                    }
                    else if (lowerCaseName.endsWith(".doc"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_office);
                    }
                    else if (lowerCaseName.endsWith(".docx"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_office);
                    }
                    else if (lowerCaseName.endsWith(".xls"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_office);
                    }
                    else if (lowerCaseName.endsWith(".xlsx"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_office);
                    }
                    else if (lowerCaseName.endsWith(".ppt"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_office);
                    }
                    else if (lowerCaseName.endsWith(".pptx"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_office);
                    }
                    else if (lowerCaseName.endsWith(".pdf"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_pdf);
                    }
                    else if (lowerCaseName.endsWith(".txt"))
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_txt);
                    }
                    else
                    {
                        holder.fileIconView.setImageResource(R.drawable.file_icon_default);
                    }
                }

                // Unlike folder rows, file rows show the menu button even when unreadable, and
                // showFileMenu then hides the actions that need read access.
                if (!showMoreMenu)
                    holder.moreButton.setVisibility(View.GONE);
                else
                {
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.setMoreClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (index != -1)
                            {
                                File targetFile = files.get(index);
                                showFileMenu(v, targetFile);
                            }
                        }
                    });
                }
            }
            // On a row click, the parent row moves up and a readable folder is entered, while an
            // unreadable folder only shows a warning. An archive is extracted to the cache and
            // opened, and any other file goes to an external app.
            holder.setItemClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (index == -1)
                        navigateTo(currentFile.getParentFile());
                    else
                    {
                        File targetFile = files.get(index);
                        if (targetFile.isDirectory())
                        {
                            if (targetFile.canRead())
                                navigateTo(targetFile);
                            else
                                Toast.makeText(context, R.string.warn_no_permission_read_folder, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            if(archiveService.get().isArchive(targetFile))
                            {
                                extractWithCache(targetFile.getAbsolutePath());
                            }
                            else
                            {
                                IntentUtils.openFile(context, targetFile, MimeTypes.getMimeType(targetFile));
                            }
                        }
                    }
                }
            });
            // Selection is set or cleared on every bind so a recycled view does not keep another
            // row's highlight.
            if (highlightedPosition == position)
                holder.getItemView().setSelected(true);
            else
                holder.getItemView().setSelected(false);
        }

        @Override
        public int getItemCount()
        {
            // Adds one row for the parent when hasParentItem holds, and returns 0 before the first
            // listing arrives.
            return files == null ? 0 : hasParentItem() ? files.size() + 1 : files.size();
        }

        /**
         * True when the current folder lies below rootPath but is not rootPath itself. The test
         * compares path strings, so with root "/storage" a current folder "/storage/emulated"
         * gives true and "/storage" gives false.
         */
        private boolean hasParentItem()
        {
            final File rootFile = new File(rootPath);
            return !currentFile.equals(rootFile) && currentFile.getAbsolutePath().startsWith(rootPath);
        }

        /**
         * Rebuilds the breadcrumbs before listing, so the bar changes before the new rows arrive.
         * With currentFile unset, the start folder is primaryPath, or else the service's root
         * directory, which then also becomes primaryPath. That first case is listed through
         * listRootFiles rather than by folder.
         */
        public void loadFiles(final OnDoneListener listener)
        {
            if (currentFile == null)
            {
                if (TextUtils.isEmpty(primaryPath))
                {
                    currentFile = localFileService.get().getRootDir();
                    primaryPath = currentFile.getAbsolutePath();
                }
                else
                    currentFile = new File(primaryPath);

                updateBreadcrumbs(currentFile);

                FileFilter filter = null;
                // justShowFolder limits the listing to directories, and a null filter keeps every
                // entry.
                if(justShowFolder)
                    filter = new FileFilter()
                    {
                        @Override
                        public boolean accept(File pathname)
                        {
                            return pathname.isDirectory();
                        }
                    };

                // Listing runs on the io scheduler and results are delivered on the main thread.
                // On error a toast is shown and the listener still ends the refresh.
                localFileService.get().listRootFiles(filter)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<File>>()
                                {
                                    @Override
                                    public void call(List<File> fs)
                                    {
                                        // The list reference from the service is stored, and
                                        // removeFile and replaceFile later change that same list
                                        // in place.
                                        files = fs;
                                        FileAdapter.this.notifyDataSetChanged();
                                        if (listener != null)
                                            listener.onDone();
                                    }
                                }, new Action1<Throwable>()
                                {
                                    @Override
                                    public void call(Throwable throwable)
                                    {
                                        // Any listing error is shown as a read-permission warning,
                                        // and files keeps its earlier content.
                                        Toast.makeText(context, R.string.warn_no_permission_read_folder, Toast.LENGTH_LONG).show();
                                        if (listener != null)
                                            listener.onDone();
                                    }
                                });
            }
            else
            {
                updateBreadcrumbs(currentFile);
                FileFilter filter = null;
                if(justShowFolder)
                    filter = new FileFilter()
                    {
                        @Override
                        public boolean accept(File pathname)
                        {
                            return pathname.isDirectory();
                        }
                    };

                localFileService.get().listFiles(currentFile, filter)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<File>>()
                        {
                            @Override
                            public void call(List<File> fs)
                            {
                                files = fs;
                                FileAdapter.this.notifyDataSetChanged();
                                if (listener != null)
                                    listener.onDone();
                            }
                        }, new Action1<Throwable>()
                        {
                            @Override
                            public void call(Throwable throwable)
                            {
                                Toast.makeText(context, R.string.warn_no_permission_read_folder, Toast.LENGTH_LONG).show();
                                if (listener != null)
                                    listener.onDone();
                            }
                        });
            }
        }

        /**
         * Must agree with the position mapping in onBindViewHolder: the parent row and directories
         * are type 0, and files are type 1.
         */
        @Override
        public int getItemViewType(int position)
        {
            final File     file;
            if (hasParentItem())
            {
                if (position == 0)
                    return 0;

                file = files.get(position - 1);
            }
            else
                file = files.get(position);

            return file.isDirectory() ? 0 : 1;
        }

        /**
         * Remembers the folder being left in previousPath, then loads the target. When the target
         * is an ancestor of the folder that was left, the list scrolls to the child that leads
         * back to it.
         */
        public void navigateTo(File targetFolder)
        {
            if(currentFile != null && !targetFolder.equals(currentFile))
            {
                // Re-opening the same folder keeps the older previousPath.
                previousPath = currentFile.getAbsolutePath();
            }
            swipeRefreshLayout.setRefreshing(true);
            currentFile = targetFolder;
            loadFiles(new OnDoneListener()
            {
                @Override
                public void onDone()
                {
                    swipeRefreshLayout.setRefreshing(false);
                    String currentPath = currentFile.getAbsolutePath();
                    if(previousPath != null && !previousPath.equals(currentPath) && previousPath.startsWith(currentPath))
                    {
                        // The "+ 1" skips the separator after the current path, which the root
                        // "/" already ends with. The startsWith
                        // test above matches on characters, not path segments, so "/a/bc" also
                        // starts with "/a/b", and then "c" would be looked up here and simply not
                        // found.
                        String      tmpTargetPath = previousPath.substring(currentPath.length() + (currentPath.endsWith("/") ? 0 : 1));
                        // For example, previous "/storage/emulated/0/Download" and current
                        // "/storage/emulated" leave "0/Download". The first name "0" gives the
                        // child "/storage/emulated/0", which is looked up and scrolled to.
                        String[]    tmpNames      = tmpTargetPath.split("/");
                        File        tmpTargetFile = new File(currentFile, tmpNames[0]);
                        int         position      = indexOfFile(tmpTargetFile);
                        // An offset of half the list height places that row near the middle of the
                        // list.
                        if(position != -1)
                            layoutManager.scrollToPositionWithOffset(position, recyclerView.getMeasuredHeight() / 2);
                    }
                }
            });
        }

        /**
         * @return 在列表中的位置，上级目录项返回0，找不到返回-1
         */
        public int indexOfFile(File targetFile)
        {
            int position = -1;
            if (this.files != null)
            {
                // The loop has no break, so the last equal entry wins if the list holds
                // duplicates.
                for (int i = 0; i < files.size(); i++)
                    if (files.get(i).equals(targetFile))
                        position = i;
            }

            // A target that is not among the children may still be the parent row, at position 0.
            // Children shift by one when that row exists.
            if (position == -1)
            {
                if (hasParentItem())
                {
                    if (currentFile.getParentFile().equals(targetFile))
                        return 0;
                }
            }
            else
            {
                if (hasParentItem())
                    return position + 1;
            }

            return position;
        }

        /**
         * Removes only the first equal entry, then redraws the whole list. A file not in the list
         * only causes a redraw. It expects files to be loaded already.
         */
        public void removeFile(File file)
        {
            for (int i = 0; i < files.size(); i++)
                if (files.get(i).equals(file))
                {
                    files.remove(i);
                    break;
                }
            notifyDataSetChanged();
        }

        /**
         * Matches by absolute path, so the new File takes the old entry's position. Only the first
         * match is replaced.
         */
        public void replaceFile(String oldPath, File newFile)
        {
            for (int i = 0; i < files.size(); i++)
                if (files.get(i).getAbsolutePath().equals(oldPath))
                {
                    files.set(i, newFile);
                    break;
                }
            notifyDataSetChanged();
        }
    }
    /**
     * Extracts the archive into the app's external cache and, on success, opens the result in
     * BrowseFileAct with extract-to offered and browseFromRoot off. The task starts without a
     * password. A dialog answers onPasswordRequired, and cancelling that dialog calls
     * cancelExtraction.
     */
    private void extractWithCache(final String fileName)
    {
        final ExtractToCacheTask task = new ExtractToCacheTask();
        task.setListener(new ExtractToCacheTask.ExtractListener()
        {
            @Override
            public void onSuccess(String path, String password)
            {
                dismissProgress();
                openArchive(fileName, path, false, true, password);
            }

            @Override
            public void onFailure()
            {
                dismissProgress();
                Toast.makeText(getContext(), R.string.error_extract_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPasswordRequired()
            {
                requestPassword(new PasswordDialogFragment.PasswordListener()
                {
                    @Override
                    public void onPasswordEntered(String password)
                    {
                        task.setPassword(password);
                    }

                    @Override
                    public void onCancel()
                    {
                        task.cancelExtraction();
                    }
                });
            }

            @Override
            public void onStart()
            {

            }

            @Override
            public void onCancel()
            {
                dismissProgress();
            }
        });
        File cacheDir = getContext().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable. In that case
        // neither a task nor a progress dialog is started.
        if(cacheDir == null)
        {
            Toast.makeText(getContext(), "Can't access cache dir, maybe you don't allow app to get read disk permission!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            showProgress(getString(R.string.note_uncompressing));
            asyncTask = task;
            // The arguments are the archive path, the cache directory and a null password. The
            // task runs on the same serial executor as extractToFolder.
            task.executeOnExecutor(AsyncExecutors.serialExecutor, fileName, cacheDir.getAbsolutePath(), null);
            if(progressDialog != null)
            {
                // Tapping the background hands the results to a CacheExtractHandler and then
                // closes the dialog, while the task keeps running.
                progressDialog.setBackgroundClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        File archiveFile = new File(fileName);
                        String extractFinishedMsg = String.format(getString(R.string.note_extract_finished), archiveFile.getName());
                        String extractFailedMsg = String.format(getString(R.string.note_extract_failed), archiveFile.getName());
                        task.setListener(createCacheExtractHandler(task, extractFinishedMsg, extractFailedMsg));
                        dismissProgress();
                    }
                });
            }
        }
    }

    /**
     * Wraps the task in an ArchiveExtractHandler built with this fragment's context and the two
     * messages.
     */
    private ExtractTask.ExtractCallback createExtractHandler(ExtractTask task, String finishedMsg, String failedMsg)
    {
        return new ArchiveExtractHandler(getContext(), task, finishedMsg, failedMsg);
    }

    /**
     * The counterpart of createExtractHandler for cache extraction, returning a
     * CacheExtractHandler.
     */
    private ExtractToCacheTask.ExtractListener createCacheExtractHandler(ExtractToCacheTask task, String finishedMsg, String failedMsg)
    {
        return new CacheExtractHandler(getContext(), task, finishedMsg, failedMsg);
    }
    /**
     * When the fragment is shown again, the root view takes focus again so its key listener
     * receives the back key.
     */
    @Override public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(!hidden && rootView != null)
        {
            rootView.requestFocus();
        }
    }

    @Override public void onPause()
    {
        // 进度框仍在时，改由后台处理器接收解压结果，并关闭进度框
        if(progressDialog != null)
        {
            // progressDialog is still set only if neither a result nor a background tap has closed
            // it. The runtime type of asyncTask decides which handler class replaces the callback,
            // and both messages name the task's archive file.
            if(asyncTask instanceof ExtractTask)
            {
                ExtractTask task = (ExtractTask) asyncTask;
                String finishedMsg = String.format(getString(R.string.note_extract_finished), task.getArchiveFile().getName());
                String failedMsg = String.format(getString(R.string.note_extract_failed), task.getArchiveFile().getName());
                ArchiveExtractHandler handler = new ArchiveExtractHandler(getContext(), task, finishedMsg, failedMsg);
                task.setCallback(handler);
            }
            else if(asyncTask instanceof ExtractToCacheTask)
            {
                ExtractToCacheTask task = (ExtractToCacheTask) asyncTask;
                String finishedMsg = String.format(getString(R.string.note_extract_finished), task.getArchiveFile().getName());
                String failedMsg = String.format(getString(R.string.note_extract_failed), task.getArchiveFile().getName());
                CacheExtractHandler handler = new CacheExtractHandler(getContext(), task, finishedMsg, failedMsg);
                task.setListener(handler);
            }
            dismissProgress();
        }
        super.onPause();
    }
}
