/*
 * Hosts a FileExplorerFragment in folders-only mode and turns the folder it is showing into the
 * activity result. onCreate adds the fragment once, and the menu handler finds it again by the
 * content container id, so both menu actions act on whatever folder the user has browsed to.
 * Creating a folder goes through CreateFolderDlg, whose success callback moves the fragment into
 * the new folder, so a following OK returns that folder.
 */
package com.lordavia.p7zipapp.ui.fileexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lordavia.p7zipapp.ui.BaseActivity;
import com.lordavia.pro.rarextractor.R;

import java.io.File;

/**
 * Folder picker: {@link FileExplorerFragment} showing folders only, without item menus. OK returns
 * the shown folder as RESULT_SELECTED_FOLDER with RESULT_OK; Up and Back leave RESULT_CANCELED.
 */
public class ChooseFolderAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_browse_file);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_choose_folder);

        // No folder arguments, so the fragment starts at its default root.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Only folders are listed, so there is no file for the picker to select by mistake.
            args.putBoolean("INTENT_EXTRA_KEY_JUST_SHOW_FOLDER", true);
            // Turns off the per-item menus, so the picker cannot rename, delete or compress.
            args.putBoolean("INTENT_EXTRA_KEY_SHOW_MORE_MENU", false);
            FileExplorerFragment fragment = FileExplorerFragment.newInstance();
            fragment.setArguments(args);
            // The menu handler looks the fragment up by container id, not by this tag.
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, "ChooseFolderFgt").commit();
        }
    }

    @Override
    protected String getAdTag() {
        return ChooseFolderAct.class.getSimpleName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.choose_folder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Looked up before the id is checked, because both the new-folder and the OK branches need
        // the folder being shown.
        final FileExplorerFragment fragment = (FileExplorerFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.opt_new_folder) {
            // The dialog toasts a failure itself; a created folder is opened.
            CreateFolderDlg.newInstance(getSupportFragmentManager(), fragment.getCurrentFile().getAbsolutePath(),
                    new CreateFolderDlg.CreateFolderListener() {
                        @Override
                        public void onCreated(File dir) {
                            // Opening the new folder makes it the current folder, so OK right
                            // after picks it.
                            fragment.showFolder(dir);
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
        } else if (id == R.id.opt_choose_folder_ok) {
            // Absolute path of the folder on screen at the moment OK is tapped.
            setResult(RESULT_OK, new Intent().putExtra("RESULT_SELECTED_FOLDER", fragment.getCurrentFile().getAbsolutePath()));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
