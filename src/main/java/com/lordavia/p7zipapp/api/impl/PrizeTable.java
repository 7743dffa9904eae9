package com.lordavia.p7zipapp.api.impl;

import android.text.format.DateUtils;

import com.lordavia.p7zipapp.model.ActionItem;
import com.lordavia.p7zipapp.model.LabeledItem;
import com.lordavia.p7zipapp.model.RollerItem;
import com.lordavia.p7zipapp.model.SimpleItem;
import com.lordavia.p7zipapp.model.TimedItem;
import com.lordavia.p7zipapp.ui.luckyroller.WheelGroup;
import com.lordavia.pro.rarextractor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List position is the prize index used by LuckyRollerImpl. Reordering this list changes which
 * slot maps to which prize. The third constructor argument is the weight code. A non-zero code c
 * gets 1/c of the range: 1000 gives 0.1%, 300 about 0.33%, 100 gives 1%. Zero-code entries share
 * whatever range is left.
 */
public class PrizeTable {
    public static final List<ActionItem> PRIZES = new ArrayList<>();

    static {
        // Index 0 is also the fallback returned when the coupon is unavailable. Its four sub-items
        // all have code 0, so they split the range evenly.
        WheelGroup appGroup = new WheelGroup(0, R.string.label_thank_you_in, 0);
        PRIZES.add(appGroup);
        LabeledItem musicPadApp = new LabeledItem(R.drawable.ic_action_achievement, R.string.app_name_music_pad, 0);
        musicPadApp.setAppNameRes(R.string.app_name_music_pad);
        musicPadApp.setAppDescRes(R.string.app_desc_music_pad);
        musicPadApp.setAppIcon(R.drawable.app_electro_drum_pad);
        musicPadApp.setAppUrl("https://play.google.com/store/apps/details?id=com.example.electrodrumpad");
        appGroup.addItem(musicPadApp);
        LabeledItem ringtoneCutterApp = new LabeledItem(R.drawable.ic_action_achievement, R.string.app_name_ringtone_cutter, 0);
        ringtoneCutterApp.setAppNameRes(R.string.app_name_ringtone_cutter);
        ringtoneCutterApp.setAppDescRes(R.string.app_desc_ringtone_cutter);
        ringtoneCutterApp.setAppIcon(R.drawable.app_ringtone_cutter);
        ringtoneCutterApp.setAppUrl("https://play.google.com/store/apps/details?id=com.example.ringtonemaker");
        appGroup.addItem(ringtoneCutterApp);
        LabeledItem quickToucherApp = new LabeledItem(R.drawable.ic_action_achievement, R.string.app_name_quick_toucher, 0);
        quickToucherApp.setAppNameRes(R.string.app_name_quick_toucher);
        quickToucherApp.setAppDescRes(R.string.app_desc_quick_toucher);
        quickToucherApp.setAppIcon(R.drawable.app_quick_toucher);
        quickToucherApp.setAppUrl("https://play.google.com/store/apps/details?id=example.com.quicktoucher");
        appGroup.addItem(quickToucherApp);
        LabeledItem rateExchangeApp = new LabeledItem(R.drawable.ic_action_achievement, R.string.app_name_rate_exchange, 0);
        rateExchangeApp.setAppNameRes(R.string.app_name_rate_exchange);
        rateExchangeApp.setAppDescRes(R.string.app_desc_rate_exchange);
        rateExchangeApp.setAppIcon(R.drawable.app_rate_exchange);
        rateExchangeApp.setAppUrl("https://play.google.com/store/apps/details?id=example.calculator.rateexchange");
        appGroup.addItem(rateExchangeApp);
        RollerItem freeCoupon = new RollerItem(R.drawable.ic_action_achievement, R.string.label_free_coupon, 1000);
        PRIZES.add(freeCoupon);
        TimedItem noAdOneDay = new TimedItem(R.drawable.ic_action_achievement, R.string.label_no_ad_one_day, 100);
        noAdOneDay.setDuration(DateUtils.DAY_IN_MILLIS);
        PRIZES.add(noAdOneDay);
        TimedItem noAdOneWeek = new TimedItem(R.drawable.ic_action_achievement, R.string.label_no_ad_one_week, 300);
        noAdOneWeek.setDuration(DateUtils.WEEK_IN_MILLIS);
        PRIZES.add(noAdOneWeek);
        SimpleItem thankYou = new SimpleItem(0, R.string.label_thank_you_in, 0);
        PRIZES.add(thankYou);
        TimedItem noAdOneMonth = new TimedItem(R.drawable.ic_action_achievement, R.string.label_no_ad_one_month, 1000);
        noAdOneMonth.setDuration(964130816L);
        PRIZES.add(noAdOneMonth);
    }
}
