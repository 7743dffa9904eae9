/*
 * Builds, once when the class is initialised, the ordered list of prizes read by LuckyRollerImpl,
 * whose picks are indexes into this list. Index 0 is a WheelGroup holding four LabeledItem
 * entries, each with name, description, icon and store link resources. It is followed by a
 * RollerItem, two TimedItem entries, a SimpleItem and one more TimedItem. The list is a public
 * mutable static, so adding or reordering entries changes every index used elsewhere.
 */
package com.lordavia.p7zipapp.api.impl;

import com.lordavia.p7zipapp.model.ActionItem;
import com.lordavia.p7zipapp.model.LabeledItem;
import com.lordavia.p7zipapp.model.RollerItem;
import com.lordavia.p7zipapp.model.SimpleItem;
import com.lordavia.p7zipapp.model.TimedItem;
import com.lordavia.p7zipapp.ui.luckyroller.WheelGroup;
import com.lordavia.pro.rarextractor.R;

import java.util.ArrayList;
import java.util.List;

public class PrizeTable {
    /**
     * LuckyRollerImpl.getSelectedIndex falls back to index 0, the WheelGroup added first, when it
     * holds back the coupon prize.
     */
    public static final List<ActionItem> PRIZES = new ArrayList<>();

    static {
        // This group's children are resolved by LuckyRollerImpl.getPrize, which picks one of them
        // whenever this entry is chosen.
        WheelGroup thankYou1 = new WheelGroup(0, R.string.label_thank_you_in, 0);
        PRIZES.add(thankYou1);
        LabeledItem item6 = new LabeledItem(R.drawable.ic_action_achievement, R.string.app_name_music_pad, 0);
        item6.setAppNameRes(R.string.app_name_music_pad);
        item6.setAppDescRes(R.string.app_desc_music_pad);
        item6.setAppIcon(R.drawable.app_electro_drum_pad);
        item6.setAppUrl("https://play.google.com/store/apps/details?id=com.example.electrodrumpad");
        thankYou1.addItem(item6);
        LabeledItem item1 = new LabeledItem(R.drawable.ic_action_achievement, R.string.app_name_ringtone_cutter, 0);
        item1.setAppNameRes(R.string.app_name_ringtone_cutter);
        item1.setAppDescRes(R.string.app_desc_ringtone_cutter);
        item1.setAppIcon(R.drawable.app_ringtone_cutter);
        item1.setAppUrl("https://play.google.com/store/apps/details?id=com.example.ringtonemaker");
        thankYou1.addItem(item1);
        LabeledItem item3 = new LabeledItem(R.drawable.ic_action_achievement, R.string.app_name_quick_toucher, 0);
        item3.setAppNameRes(R.string.app_name_quick_toucher);
        item3.setAppDescRes(R.string.app_desc_quick_toucher);
        item3.setAppIcon(R.drawable.app_quick_toucher);
        item3.setAppUrl("https://play.google.com/store/apps/details?id=example.com.quicktoucher");
        thankYou1.addItem(item3);
        LabeledItem item4 = new LabeledItem(R.drawable.ic_action_achievement, R.string.app_name_rate_exchange, 0);
        item4.setAppNameRes(R.string.app_name_rate_exchange);
        item4.setAppDescRes(R.string.app_desc_rate_exchange);
        item4.setAppIcon(R.drawable.app_rate_exchange);
        item4.setAppUrl("https://play.google.com/store/apps/details?id=example.calculator.rateexchange");
        thankYou1.addItem(item4);
        // RollerItem is the coupon prize; LuckyRollerImpl returns it only once a coupon code is
        // stored in preferences.
        RollerItem item0 = new RollerItem(R.drawable.ic_action_achievement, R.string.label_free_coupon, 1000);
        PRIZES.add(item0);
        TimedItem item5 = new TimedItem(R.drawable.ic_action_achievement, R.string.label_no_ad_one_day, 100);
        // 24 × 3600 × 1000 = 86,400,000 ms, one day; the L suffix makes the product a long.
        item5.setTimestamp(24 * 3600 * 1000L);
        PRIZES.add(item5);
        TimedItem item2 = new TimedItem(R.drawable.ic_action_achievement, R.string.label_no_ad_one_week, 300);
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week.
        item2.setTimestamp(7 * 24 * 3600 * 1000L);
        PRIZES.add(item2);
        SimpleItem thankYou2 = new SimpleItem(0, R.string.label_thank_you_in, 0);
        PRIZES.add(thankYou2);
        TimedItem item7 = new TimedItem(R.drawable.ic_action_achievement, R.string.label_no_ad_one_month, 1000);
        item7.setTimestamp(964130816L);
        PRIZES.add(item7);
    }
}
