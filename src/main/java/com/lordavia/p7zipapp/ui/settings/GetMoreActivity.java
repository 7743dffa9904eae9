/*
 * Builds a list of apps from PrizeTable once in onCreate and shows it in a ListView through an
 * inline ArrayAdapter. collectApps flattens the prizes one level: a LabeledItem prize is taken as
 * it is, a WheelGroup adds its LabeledItem members, and any other prize is dropped. The same final
 * list backs both the adapter and the click listener, so a tapped position always maps to the
 * entry drawn in that row. For example, the prizes [app A, group {app B, non-app C}, non-app D]
 * yield [A, B].
 */
package com.lordavia.p7zipapp.ui.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.p7zipapp.api.impl.PrizeTable;
import com.lordavia.p7zipapp.model.ActionItem;
import com.lordavia.p7zipapp.model.LabeledItem;
import com.lordavia.p7zipapp.ui.BaseActivity;
import com.lordavia.p7zipapp.ui.luckyroller.WheelGroup;
import com.lordavia.p7zipapp.util.IntentUtils;
import com.lordavia.pro.rarextractor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings item's screen: the other apps listed in {@link PrizeTable}; a tap opens the app's
 * store page, as MoreAppDialog does.
 */
public class GetMoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_get_more);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_more_apps);

        // Built once; the list stays fixed while the activity lives.
        final List<LabeledItem> apps = collectApps();
        ListView listView = (ListView) findViewById(R.id.more_app_list);
        listView.setAdapter(new ArrayAdapter<LabeledItem>(this, R.layout.item_more_app, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when there is one and inflates a new row only when there
                // is none.
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_more_app, parent, false);
                LabeledItem app = getItem(position);
                ((ImageView) convertView.findViewById(R.id.app_icon)).setImageResource(app.getAppIcon());
                ((TextView) convertView.findViewById(R.id.app_name)).setText(app.getAppName(GetMoreActivity.this));
                ((TextView) convertView.findViewById(R.id.app_desc)).setText(app.getAppDesc(GetMoreActivity.this));
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that the adapter draws, so the store page
                // opened belongs to the row that was tapped.
                IntentUtils.openStoreApp(GetMoreActivity.this, apps.get(position).getAppUrl());
            }
        });
    }

    /**
     * Every LabeledItem among the prizes, including those inside wheel groups.
     */
    private static List<LabeledItem> collectApps() {
        List<LabeledItem> apps = new ArrayList<>();
        for (ActionItem prize : PrizeTable.PRIZES) {
            // Keeps prize order, and a group's apps take the group's place in it. Only one level
            // is opened: a WheelGroup nested inside a group is dropped.
            if (prize instanceof LabeledItem)
                apps.add((LabeledItem) prize);
            else if (prize instanceof WheelGroup)
                for (ActionItem item : ((WheelGroup) prize).getItems())
                    if (item instanceof LabeledItem)
                        apps.add((LabeledItem) item);
        }
        return apps;
    }

    @Override
    protected String getAdTag() {
        return GetMoreActivity.class.getSimpleName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
