package com.lordavia.p7zipapp.ui.fileexplorer;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.lordavia.p7zipapp.ui.BaseActivity;
import com.lordavia.pro.rarextractor.R;

import java.io.File;

/**
 * Shows a folder (an opened archive's files, or an extract or compress result) in
 * {@link FileExplorerFragment}. With EXTRA_SHOW_EXTRACT_TO it offers "extract to" for the archive
 * named by EXTRA_ZIP_SOURCE.
 */
public class BrowseFileAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_browse_file);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The path may be absent. The title then stays as it is, and the fragment gets a null
        // folder.
        String folderPath = getIntent().getStringExtra("INTENT_EXTRA_KEY_FOLDER_PATH");
        if (folderPath != null)
            getSupportActionBar().setTitle(new File(folderPath).getName());

        // Added only on first creation; after a restore the fragment manager re-attaches it.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("INTENT_EXTRA_KEY_FOLDER_PATH", folderPath);
            // Root and primary paths are passed to the fragment unchanged.
            args.putString("INTENT_EXTRA_KEY_ROOT_PATH", getIntent().getStringExtra("INTENT_EXTRA_KEY_ROOT_PATH"));
            args.putString("INTENT_EXTRA_KEY_PRIMARY_PATH", getIntent().getStringExtra("INTENT_EXTRA_KEY_PRIMARY_PATH"));
            FileExplorerFragment fragment = FileExplorerFragment.newInstance();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, "BrowseFileFgt").commit();
        }
    }

    @Override
    protected String getAdTag() {
        return BrowseFileAct.class.getSimpleName();
    }

    /**
     * The item also needs the archive's path: the cache-extract notification asks for "extract to"
     * without naming the archive.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra("EXTRA_SHOW_EXTRACT_TO", false)
                && !TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_ZIP_SOURCE")))
            getMenuInflater().inflate(R.menu.browse_file, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.opt_file_extract_to) {
            // Found by container id. The item only exists after the fragment was added in
            // onCreate.
            FileExplorerFragment fragment = (FileExplorerFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            // The password extra is null when none was given, and is passed on as is.
            fragment.extractToFolder(getIntent().getStringExtra("EXTRA_ZIP_SOURCE"),
                    getIntent().getStringExtra("EXTRA_ZIP_PASSWORD"));
        }
        // Up finishes and still falls through to super.
        return super.onOptionsItemSelected(item);
    }
}
