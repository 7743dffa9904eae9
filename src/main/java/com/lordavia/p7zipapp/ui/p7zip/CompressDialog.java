/*
 * Collects a source path, output folder, archive name, format and optional password, then runs the
 * compression in the background while a progress dialog is shown. The two browse buttons open a
 * folder chooser, and its result comes back through onActivityResult under request code 101 for
 * the source and 100 for the destination. Pressing execute runs startCompress, which validates the
 * input, closes this dialog, shows the progress dialog and starts a CompressTask on a serial
 * executor. The task's callback either opens the output folder or shows a failure toast. If the
 * user sends the work to the background, or this fragment pauses while progress is showing, the
 * callback is swapped for a notifier built from archive and source names kept in fields.
 */
package com.lordavia.p7zipapp.ui.p7zip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lordavia.p7zipapp.p7zip.ArchiveFormats;
import com.lordavia.p7zipapp.ui.AsyncExecutors;
import com.lordavia.p7zipapp.ui.fileexplorer.BrowseFileAct;
import com.lordavia.p7zipapp.ui.fileexplorer.ChooseFolderAct;
import com.lordavia.pro.rarextractor.R;

import java.io.File;

public class CompressDialog extends DialogFragment {

    private EditText srcEdit, dstEdit, nameEdit;
    private Spinner typeSpinner;
    private CheckBox passwordCheck, passwordVisibleCheck;
    private EditText passwordEdit;
    private Button srcButton, dstButton, executeButton;
    /**
     * Mirrors the checked state of the password checkbox.
     */
    private boolean passwordShown;

    /**
     * The running task, kept so onPause can replace its callback.
     */
    private CompressTask compressTask;
    /**
     * Archive and source names of the queued task, known before the task runs.
     */
    private String archiveName, srcName;
    /**
     * Non-null only while the progress dialog is showing, because hideProgress resets it; onPause
     * relies on this to tell whether a result is still pending.
     */
    private BackgroundProgressDialog progressDialog;

    private View.OnClickListener clickHandler;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public static CompressDialog newInstance() {
        return new CompressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_compress_file, container, false);

        // Both arguments are optional; without them the fields start empty.
        String srcPath = null, tarPath = null;
        Bundle args = getArguments();
        if (args != null) {
            srcPath = args.getString("ARG_SRC");
            tarPath = args.getString("ARG_OUTPUT");
        }

        srcEdit = (EditText) view.findViewById(R.id.editTextCoSrc);
        if (srcPath != null) {
            srcEdit.setText(srcPath);
        }
        srcButton = (Button) view.findViewById(R.id.buttonCoSrc);
        dstEdit = (EditText) view.findViewById(R.id.editTextCoDstPath);
        if (tarPath != null) {
            dstEdit.setText(tarPath);
        }
        dstButton = (Button) view.findViewById(R.id.buttonCoDstPath);
        typeSpinner = (Spinner) view.findViewById(R.id.spinnerCoType);
        nameEdit = (EditText) view.findViewById(R.id.editTextCoAchieveName);
        // The archive name defaults to the last path segment of the source, e.g. "/sdcard/Photos"
        // gives "Photos".
        if (!TextUtils.isEmpty(srcPath)) {
            File file = new File(srcPath);
            nameEdit.setText(file.getName());
        }

        passwordCheck = (CheckBox) view.findViewById(R.id.checkBoxCoPasswd);
        passwordVisibleCheck = (CheckBox) view.findViewById(R.id.checkBoxCoPwdVisible);
        passwordEdit = (EditText) view.findViewById(R.id.editTextCoPasswd);

        executeButton = (Button) view.findViewById(R.id.buttonCoExecute);

        clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.buttonCoSrc:
                        chooseFolder(101);
                        break;
                    case R.id.buttonCoDstPath:
                        chooseFolder(100);
                        break;
                    case R.id.buttonCoExecute:
                        startCompress();
                        break;
                }
            }
        };

        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                switch (compoundButton.getId()) {
                    case R.id.checkBoxCoPasswd:
                        // Shows or hides the password field and its visibility toggle together, so
                        // the toggle can only be reached while a password is wanted.
                        passwordEdit.setVisibility(checked ? View.VISIBLE : View.GONE);
                        passwordEdit.requestFocus();
                        passwordVisibleCheck.setVisibility(checked ? View.VISIBLE : View.GONE);
                        passwordShown = checked;
                        break;

                    case R.id.checkBoxCoPwdVisible:
                        // When checked, the text is shown in plain form; when unchecked, the
                        // password variation is added so characters are masked.
                        int inputType = checked ? InputType.TYPE_CLASS_TEXT :
                                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                        passwordEdit.setInputType(inputType);
                        passwordEdit.selectAll();
                        break;
                }
            }
        };

        srcButton.setOnClickListener(clickHandler);
        dstButton.setOnClickListener(clickHandler);
        executeButton.setOnClickListener(clickHandler);
        passwordCheck.setOnCheckedChangeListener(checkedListener);
        passwordVisibleCheck.setOnCheckedChangeListener(checkedListener);

        return view;
    }

    private void startCompress() {
        String srcFolder = srcEdit.getText().toString().trim();
        final String dstFolder = dstEdit.getText().toString().trim();
        String outputName = nameEdit.getText().toString().trim();
        String type = (String) typeSpinner.getSelectedItem();
        // Stays null unless the checkbox is ticked; unlike the other fields the text is not
        // trimmed, so spaces count as part of the password.
        String password = null;
        if (passwordCheck.isChecked()) {
            password = passwordEdit.getText().toString();
        }

        String suffix = ArchiveFormats.SUPPORTED_EXTENSIONS.get(type);
        // The format's extension is appended unless the name already ends with it in any letter
        // case; with suffix "zip", "Backup" becomes "Backup.zip" while "backup.ZIP" is left as is.
        if (!outputName.toLowerCase().endsWith("." + suffix)) {
            outputName += "." + suffix;
        }

        final String archiveName = outputName;
        final String src = srcFolder;
        // Captured before dismiss so the callbacks below still have an activity to start screens
        // and read strings from after this dialog is gone.
        final Activity activity = getActivity();

        // On invalid input nothing is started, and the dialog stays open with a toast and focus on
        // the offending field.
        if (validateInput(srcFolder, dstFolder, outputName, type, password)) {
            dismiss();

            // Must run before setBackgroundClickListener below, since it assigns the
            // progressDialog field that call uses.
            showProgress();

            final CompressTask task = new CompressTask();
            compressTask = task;
            // Stored so onPause can build the notifier messages without asking the task, whose own
            // fields are filled only once it runs in the background.
            this.archiveName = archiveName;
            srcName = new File(src).getName();
            task.setCallback(new CompressTask.CompressCallback() {
                @Override
                public void onSuccess(final String source, final String outputFolder, final String archiveName) {
                    // On success the progress dialog is closed and the file browser opens on the
                    // output folder, with its extract-to option turned off.
                    hideProgress();

                    Intent intent = new Intent(activity, BrowseFileAct.class);
                    intent.putExtra("INTENT_EXTRA_KEY_FOLDER_PATH", outputFolder);
                    intent.putExtra("EXTRA_SHOW_EXTRACT_TO", false);
                    activity.startActivity(intent);
                }

                @Override
                public void onFailure() {
                    File file = new File(src);
                    hideProgress();
                    showToast(String.format(activity.getString(R.string.note_compress_fail), file.getName()));
                }
            });

            progressDialog.setBackgroundClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(src);
                    String msgSuccess = String.format(activity.getString(R.string.note_compress_success), archiveName);
                    String msgFailure = String.format(activity.getString(R.string.note_compress_fail), file.getName());
                    // After the swap, a later result goes to the notifier messages instead of the
                    // browser and toast above; by this point the progress dialog has already
                    // dismissed itself.
                    task.setCallback(createResultListener(msgSuccess, msgFailure));
                }
            });

            // The parameter order must match CompressTask.compress: source, destination, archive
            // name, format, password.
            task.executeOnExecutor(AsyncExecutors.serialExecutor, srcFolder, dstFolder, archiveName, type, password);
        }
    }

    private void showProgress() {
        FragmentManager fmgr = getFragmentManager();
        progressDialog = BackgroundProgressDialog.show(fmgr, null, getString(R.string.note_compressing), true, true);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private CompressTask.CompressCallback createResultListener(final String msgSuccess, final String msgFailure) {
        return new ExtractNotifier(msgSuccess, msgFailure);
    }

    /**
     * Checks run in order and stop at the first problem, which shows a toast and focuses and
     * selects the field at fault; the method returns true only when every check passes. An
     * existing file with the final archive name in the destination is rejected, so nothing is
     * overwritten.
     */
    private boolean validateInput(String srcFolder, String dstFolder, String outputName, String type, String password) {
        boolean ret = false;
        if (TextUtils.isEmpty(srcFolder)) {
            showToast(getString(R.string.warn_src_folder_empty));
            srcEdit.requestFocus();
            srcEdit.selectAll();
        } else if (!(new File(srcFolder)).exists()) {
            showToast(getString(R.string.warn_src_folder_unexist));
            srcEdit.requestFocus();
            srcEdit.selectAll();
        } else if (TextUtils.isEmpty(dstFolder)) {
            showToast(getString(R.string.warn_target_folder_empty));
            dstEdit.requestFocus();
            dstEdit.selectAll();
        } else if (!new File(dstFolder).exists()) {
            showToast(getString(R.string.warn_target_folder_unexist));
            dstEdit.requestFocus();
            dstEdit.selectAll();
        } else if (TextUtils.isEmpty(outputName)) {
            showToast(getString(R.string.warn_file_name_empty));
            nameEdit.requestFocus();
            nameEdit.selectAll();
        } else if ((new File(dstFolder, outputName)).exists()) {
            showToast(getString(R.string.note_file_exist));
            nameEdit.requestFocus();
            nameEdit.selectAll();
        } else {
            ret = true;
        }

        return ret;
    }

    private void showToast(String message) {
        // Guarded because failure toasts can come from task callbacks after this fragment has lost
        // its context.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void chooseFolder(int requestCode) {
        Intent intent = new Intent(getContext(), ChooseFolderAct.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser leaves the fields untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                String selectedPath = data.getStringExtra("RESULT_SELECTED_FOLDER");
                srcEdit.setText(selectedPath);
                File file = new File(selectedPath);
                // Choosing a new source also resets the archive name to the chosen folder's name,
                // replacing any name typed before.
                nameEdit.setText(file.getName());
            } else if (requestCode == 100) {
                String selectedPath = data.getStringExtra("RESULT_SELECTED_FOLDER");
                dstEdit.setText(selectedPath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // If progress is still showing, the result will arrive after this screen pauses, so the
        // task gets a notifier built from the stored names and the progress dialog is closed.
        if (progressDialog != null) {
            String msgSuccess = String.format(getString(R.string.note_compress_success), archiveName);
            String msgFailure = String.format(getString(R.string.note_compress_fail), srcName);
            compressTask.setCallback(createResultListener(msgSuccess, msgFailure));

            hideProgress();
        }

        super.onPause();
    }


}
