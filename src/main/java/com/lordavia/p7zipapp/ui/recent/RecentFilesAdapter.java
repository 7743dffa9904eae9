/*
 * Feeds a sticky-header list of recent archive entries. load fetches the entries from the
 * recent-files provider on an IO thread, then on the main thread stores them, groups them into
 * sections and refreshes the list. Rows are grouped by the hash of each entry's relative date
 * label; that hash is also the header id, and the size of its group gives the header's item count.
 * Every change to items is followed by buildSections, so sections matches the current list. Taps
 * on a row or on its more button go to the OnItemMoreListener.
 */
package com.lordavia.p7zipapp.ui.recent;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.RecentFilesProvider;
import com.lordavia.p7zipapp.model.ArchiveEntry;
import com.lordavia.p7zipapp.util.FileFormatUtils;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RecentFilesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ArchiveEntry> items;
    /**
     * Maps a section id to its entries in list order, and is rebuilt in full whenever items
     * changes.
     */
    private SparseArrayCompat<List<ArchiveEntry>> sections;
    private OnItemMoreListener itemListener;

    private ServiceRef<RecentFilesProvider> mediaStoreService;

    public RecentFilesAdapter(Context context) {
        this.context = context;
        this.mediaStoreService = AppLogger.serviceRef("MEDIA_STORE_SERVICE");
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Walks items in order, so each group keeps the list's order. Example: with entries A, B and
     * C, where A and B share a date label and C has another, there are two groups, [A, B] and [C].
     * SparseArrayCompat.append also accepts keys smaller than the existing ones, so hashes
     * arriving in any order are stored correctly.
     */
    private SparseArrayCompat<List<ArchiveEntry>> buildSections() {

        SparseArrayCompat<List<ArchiveEntry>> sections = new SparseArrayCompat<List<ArchiveEntry>>();
        for (int i = 0; i < items.size(); i++) {
            ArchiveEntry item = items.get(i);
            int sectionId = sectionIdOf(item);
            List<ArchiveEntry> group = sections.get(sectionId);
            if (group == null) {
                group = new ArrayList<ArchiveEntry>();
                group.add(item);
                sections.append(sectionId, group);
            } else {
                group.add(item);
            }
        }
        return sections;
    }

    /**
     * Entries with equal date labels always get equal ids, which lets getHeaderId and
     * buildSections agree on the grouping.
     */
    private int sectionIdOf(ArchiveEntry item) {
        String sectionLabel = formatDate(item);
        return sectionLabel.hashCode();
    }

    /**
     * Looks the entry's group up again by id and formats its size into label_items, so the header
     * shows how many entries share that date label.
     */
    private String itemCountLabelOf(ArchiveEntry item) {
        int sectionId = sectionIdOf(item);
        List<ArchiveEntry> itemList = sections.get(sectionId);
        int count = itemList.size();
        return String.format(context.getString(R.string.label_items), count);
    }

    private String formatDate(ArchiveEntry item) {
        // The entry's modified date is used as the timestamp for the date label.
        long time = item.getDateModified();
        return FileFormatUtils.formatRelativeDate(context, time);
    }

    // Section header view
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SectionHolder holder;

        if (convertView == null) {
            holder = new SectionHolder();
            convertView = inflater.inflate(R.layout.section_recent_file, parent, false);
            holder.dateView = (TextView) convertView.findViewById(R.id.label_left);
            holder.countView = (TextView) convertView.findViewById(R.id.label_right);
            convertView.setTag(holder);
        } else {
            holder = (SectionHolder) convertView.getTag();
        }

        // Every entry of a section yields the same label and count, so whichever position in the
        // section the list passes, the header is the same.
        ArchiveEntry item = items.get(position);
        String sectionTxt = formatDate(item);
        holder.dateView.setText(sectionTxt);

        String sectionLabel = itemCountLabelOf(item);
        holder.countView.setText(sectionLabel);

        return convertView;
    }

    // Section header id
    @Override
    public long getHeaderId(int position) {
        // Returns the int hash widened to long, and positions with equal ids share one sticky
        // header.
        ArchiveEntry item = items.get(position);
        return sectionIdOf(item);
    }

    @Override
    public int getCount() {
        // items is null before the first load, so until then the list sees an empty adapter.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an entry is removed or the list is reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_zip_file, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.label_title);
            holder.sizeView = (TextView) convertView.findViewById(R.id.label_size);
            holder.moreButton = (ImageButton) convertView.findViewById(R.id.btn_more);
            holder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        ArchiveEntry item = items.get(position);
        // Chooses the icon from getFileType(). Any value not listed gets the default file icon.
        int sectionId = item.getFileType();
        switch (sectionId) {
            case 2:
                holder.iconView.setImageResource(R.drawable.sevenz);
                break;
            case 1:
                holder.iconView.setImageResource(R.drawable.zip);
                break;
            case 5:
                holder.iconView.setImageResource(R.drawable.gzip);
                break;
            case 3:
                holder.iconView.setImageResource(R.drawable.tar);
                break;
            case 10:
                holder.iconView.setImageResource(R.drawable.jar);
                break;
            case 7:
                holder.iconView.setImageResource(R.drawable.iso);
                break;
            case 4:
                holder.iconView.setImageResource(R.drawable.rar);
                break;
            default:
                holder.iconView.setImageResource(R.drawable.file_icon_default);
        }

        holder.titleView.setText(item.getTitle());
        holder.sizeView.setText(FileFormatUtils.formatSize(item.getSize()));
        // Listeners are created on every bind so that they capture this position, and a recycled
        // row gets new ones. Both handlers pass the clicked view, and the receiver tells the more
        // button from the row by its id.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemListener is read at click time, so a listener set after binding still
                // applies.
                if (itemListener != null) {
                    ArchiveEntry item = items.get(position);
                    itemListener.onItemAction(v, item);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    ArchiveEntry item = items.get(position);
                    itemListener.onItemAction(v, item);
                }
            }
        });

        return convertView;
    }

    /**
     * 异步加载数据
     */
    public void load(final LoadCallback listener) {
        // The provider's list is requested on Schedulers.io() and delivered on the main thread, so
        // items and sections are assigned, and notifyDataSetChanged called, only on that thread.
        mediaStoreService.get().listRecentFiles().subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<List<ArchiveEntry>>() {
            @Override
            public void call(List<ArchiveEntry> files) {
                items = files;
                sections = buildSections();
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onLoaded();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the list becomes empty instead of keeping old entries, and the
                // callback still fires, so callers can stop their refresh indicator.
                items = new ArrayList<ArchiveEntry>();
                sections = buildSections();
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    public void setItemMoreListener(OnItemMoreListener onItemMoreListener) {
        itemListener = onItemMoreListener;
    }

    /**
     * Needs a prior load, since it iterates items. It compares each entry's path with the file's
     * absolute path and removes only the first match; sections is rebuilt and the list refreshed
     * even when nothing matched.
     */
    public void removeFile(File file) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPath().equals(file.getAbsolutePath())) {
                items.remove(i);
                break;
            }
        }
        sections=buildSections();
        notifyDataSetChanged();
    }

    private class SectionHolder {
        public TextView dateView;
        public TextView countView;
    }

    private class ItemHolder {
        public TextView titleView;
        public TextView sizeView;
        public ImageButton moreButton;
        public ImageView iconView;
    }

    public interface OnItemMoreListener {
        void onItemAction(View anchorView, ArchiveEntry item);
    }

    public interface LoadCallback {
        public void onLoaded();
    }
}
