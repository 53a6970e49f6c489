/*
 * Stand-in for Android-PickerView (com.contrarywind, com.bigkoo.pickerview), which no registry here
 * serves: only the members this app calls. A wheel of text items: drag it, or tap it to step on.
 */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
