// A small stand-in for Android-PickerView's WheelView (com.contrarywind), written from its callers: the text an item shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
