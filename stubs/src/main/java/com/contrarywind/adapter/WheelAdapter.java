// A small stand-in for Android-PickerView's WheelView (com.contrarywind), written from its callers: the items of a wheel.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
