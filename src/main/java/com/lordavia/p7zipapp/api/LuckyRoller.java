/*
 * Contract for a prize wheel: picks a result index, a spin round count and prizes.
 */
package com.lordavia.p7zipapp.api;

import com.lordavia.p7zipapp.model.ActionItem;

import java.util.List;

public interface LuckyRoller {

    int getSelectedIndex();

    ActionItem getPrize(int code);
    int randomRounds();
    List<ActionItem> getPrizes();
}
