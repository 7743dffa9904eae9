/*
 * An ActionItem that also holds an ordered list of child items, where an item equal to one already
 * present is skipped.
 */
package com.lordavia.p7zipapp.ui.luckyroller;

import com.lordavia.p7zipapp.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class WheelGroup extends ActionItem {

    private List<ActionItem> items = new ArrayList<ActionItem>();

    public WheelGroup(int iconRes, int labelRes, int code) {
        super(iconRes, labelRes, code);
    }

    /**
     * Duplicates are found by an equals scan of the whole list.
     */
    public void addItem(ActionItem item){
        if(!items.contains(item)) {
            items.add(item);
        }
    }

    public List<ActionItem> getItems() {
        return items;
    }
}
