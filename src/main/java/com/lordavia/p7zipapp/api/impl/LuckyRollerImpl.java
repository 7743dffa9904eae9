/*
 * Runs a weighted prize wheel over PrizeTable.PRIZES. load lays the prizes out as contiguous slots
 * over a range of 1,296,000 units, and each pick draws a random position in that range and returns
 * the index of the slot that holds it. getSelectedIndex holds back the RollerItem prize until a
 * coupon code is stored in preferences, and starts a coupon request through the remote service on
 * the first miss. getPrize resolves a WheelGroup to one of its children by laying out and picking
 * among the children the same way.
 */
package com.lordavia.p7zipapp.api.impl;

import com.lordavia.core2.AppLogger;
import com.lordavia.core2.ServiceLocator;
import com.lordavia.core.DefaultComponent;
import com.lordavia.core.LifecycleBase;
import com.lordavia.core.ServiceRef;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.p7zipapp.api.LuckyRoller;
import com.lordavia.p7zipapp.api.P7ZipServiceProvider;
import com.lordavia.p7zipapp.model.ActionItem;
import com.lordavia.p7zipapp.model.RollerItem;
import com.lordavia.p7zipapp.p7zip.P7ZipAService;
import com.lordavia.p7zipapp.ui.luckyroller.WheelGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LuckyRollerImpl extends DefaultComponent implements LuckyRoller {

    private ServiceRef<PreferenceStore> preferences;
    private ServiceRef<P7ZipServiceProvider> remoteService;
    /**
     * randomRounds picks one of these values with equal chance.
     */
    private int[] rounds = new int[] {5, 7, 10, 15};
    /**
     * Slots indexed by prize position in PRIZES; load fills them and getSelectedIndex reads them.
     */
    private List<Slot> slots = new ArrayList<>();
    /**
     * Sorts entries by prize code ascending, so zero codes come first; among the rest, smaller
     * codes, which get bigger slots, are laid out first.
     */
    private Comparator<SlotEntry> bySlotSize = new Comparator<SlotEntry>() {
        @Override
        public int compare(SlotEntry o1, SlotEntry o2) {
            if (o1.prize.getCode() > o2.prize.getCode())
                return 1;
            else if (o1.prize.getCode() < o2.prize.getCode())
                return -1;
            return 0;
        }
    };
    /**
     * Set when a coupon request starts and cleared on failure, so a further request is only made
     * after a failed one.
     */
    private boolean couponRequested = false;

    @Override
    public void load() {
        super.load();
        preferences = AppLogger.serviceRef("WALLF_PREFERENCE_SERVICE");
        remoteService = AppLogger.serviceRef("REMOTE_SERVICE");
        layoutSlots(PrizeTable.PRIZES, slots);
    }

    // Splits the full range among prizes: non-zero codes get range / code, zero codes share the rest equally
    private void layoutSlots(List<ActionItem> prizes, List<Slot> slotList) {
        List<Integer> zeroItems = new ArrayList<>();
        List<SlotEntry> entries = new ArrayList<>(prizes.size());

        for (int i = 0; i < prizes.size(); i ++) {
            SlotEntry entry = new SlotEntry();
            entry.prize = prizes.get(i);
            entry.index = i;
            entries.add(entry);
        }
        Collections.sort(entries, bySlotSize);
        // The list is padded with nulls so that each slot can be stored at its prize's original
        // index, whatever the sort order.
        for (int i = 0; i < entries.size(); i ++) {
            slotList.add(null);
        }
        // 360 × 3600 = 1,296,000 units. A non-zero code c gets 1,296,000 / c units, a 1/c chance;
        // for example, code 100 gets 12,960 units and code 1000 gets 1,296.
        int totalBandwidth = 360 * 3600;
        int offset = 0;
        for (int i = 0; i < entries.size(); i ++) {
            SlotEntry entry = entries.get(i);
            int code = entry.prize.getCode();
            if (code == 0) {
                zeroItems.add(entry.index);
            } else {
                Slot slot = new Slot();
                slot.index = entry.index;
                slot.start = offset;
                int size = totalBandwidth / code;
                offset += size;
                slot.end = offset;
                slotList.set(entry.index, slot);
            }
        }
        // Zero-code prizes share what is left. With codes 100 and 1000 placed, 1,296,000 − 14,256
        // = 1,281,744 units remain, so two zero codes get 640,872 each. At least one zero code is
        // required, because a count of zero makes this division throw ArithmeticException.
        int leftItemCount = zeroItems.size();
        int equalSize = (totalBandwidth - offset) / leftItemCount;
        for (int i = 0; i < zeroItems.size(); i ++) {
            int index = zeroItems.get(i);
            Slot slot = new Slot();
            slot.index = index;
            slot.start = offset;
            // The last zero slot always ends at the full range, so any remainder from the integer
            // division goes to it and the slots cover every position.
            if (i == leftItemCount - 1) {
                offset = totalBandwidth;
            } else offset += equalSize;
            slot.end = offset;
            slotList.set(index, slot);
        }
    }

    @Override
    public int getSelectedIndex() {
        // code here is an index into PRIZES, not a prize code.
        int code = pickSlot(slots);
        if (PrizeTable.PRIZES.get(code) instanceof RollerItem) {
            String couponCode = preferences.get().getString("KEY_COUPON_CODE");
            // With no stored coupon code, the coupon prize is never returned and index 0, the
            // first entry of PRIZES, takes its place; only the first such miss, or one after a
            // failed request, starts a new request.
            if (couponCode == null && !couponRequested) {
                couponRequested = true;
                requestCoupon();
                code = 0;
            } else if (couponCode == null) {
                code = 0;
            }
        }
        return code;
    }

    /**
     * Waits until the remote service component has started, then fetches a coupon; the callbacks
     * record whether a later miss may request again.
     */
    private void requestCoupon() {
        ((LifecycleBase) remoteService.get()).runWhenStarted(new ServiceLocator.Listener() {
            @Override
            public void onLoaded(LifecycleBase component) {
                ((P7ZipServiceProvider)component).getP7ZipService().fetchCoupon(new P7ZipAService.TaskCallback() {
                    @Override
                    public void onSuccess() {
                        couponRequested = true;
                    }

                    @Override
                    public void onFailure() {
                        couponRequested = false;
                    }
                });
            }
        });
    }

    @Override
    public int randomRounds() {
        // Math.random() is below 1, so the index is always within rounds.
        int index = (int) (Math.random() * rounds.length);
        return rounds[index];
    }

    @Override
    public List<ActionItem> getPrizes() {
        return PrizeTable.PRIZES;
    }

    @Override
    public ActionItem getPrize(int code) {
        ActionItem item = PrizeTable.PRIZES.get(code);
        // A WheelGroup is resolved to one of its children: slots are laid out afresh for its items
        // on every call, and one is picked by the same weighting rule.
        if (item instanceof WheelGroup) {
            WheelGroup wheelGroup = (WheelGroup)item;
            List<Slot> slotList = new ArrayList<>();
            layoutSlots(wheelGroup.getItems(), slotList);
            int index = pickSlot(slotList);
            item = wheelGroup.getItems().get(index);
        }
        return item;
    }

    private int pickSlot(List<Slot> slotList) {
        // The position is uniform over [0, 1,296,000); Math.random() stays below 1, so the cast
        // never reaches the end of the range.
        int position = (int) (Math.random() * (3600 * 360));
        int index = 0;
        for (int i = 0; i < slotList.size(); i ++) {
            Slot slot = slotList.get(i);
            if (slot.contains(position)) {
                index = slot.index;
                break;
            }
        }
        // Returns the original prize index of the slot that was hit, or 0 if no slot holds the
        // position.
        return index;
    }

    private static class SlotEntry {
        private int index;
        private ActionItem prize;
    }

    private static class Slot {
        private int index;
        private int start;
        private int end;

        /**
         * The bounds are half-open; adjacent slots share an endpoint, so each position falls in
         * exactly one slot.
         */
        private boolean contains(int position) {
            return position >=start && position < end;
        }
    }
}
