package com.meltanix.bedding.beddings.ble.mpe.widget;

/**
 * Keeps at most one of its Selectors on: the one switched on last.
 */
public class SelectorGroup {

    private Selector mSelected;

    void onSelectorSwitched(Selector selector, boolean select) {
        if (select) {
            // Switching on the selector that is already remembered leaves it as it is.
            if (mSelected != null && mSelected != selector) {
                mSelected.setSelected(false);
            }
            mSelected = selector;
        } else if (mSelected == selector) {
            mSelected = null;
        }
    }

    /** Turns the group's selector off, without telling any listener. */
    public void cancelAllSelector() {
        if (mSelected != null) {
            mSelected.setSelected(false);
            mSelected = null;
        }
    }
}
