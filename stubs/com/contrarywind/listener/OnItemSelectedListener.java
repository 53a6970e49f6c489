/*
 * Stand-in for Android-PickerView (com.contrarywind, com.bigkoo.pickerview), which no registry here
 * serves: only the members this app calls. A wheel of text items: drag it, or tap it to step on.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
