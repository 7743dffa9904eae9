/*
 * ActionItem subtype with no added state; it passes icon, label and code through.
 */
package com.lordavia.p7zipapp.model;

public class SimpleItem extends ActionItem {

    public SimpleItem(int iconRes, int labelRes, int code) {
        super(iconRes, labelRes, code);
    }

}
