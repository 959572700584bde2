// A small stand-in for Android-PickerView (com.bigkoo.pickerview), written from its callers: up to three linked wheels.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private WheelView wheel1, wheel2, wheel3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    /**
     * Unlike the library, which loads the lists into its wheels at once, this stub only stores
     * them; they take effect when show() next builds the wheels.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    @Override
    protected View createContentView() {
        LinearLayout layout = new LinearLayout(mPickerOptions.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = addWheel(layout, options1Items != null);
        wheel2 = addWheel(layout, options2Items != null);
        wheel3 = addWheel(layout, options3Items != null);
        wheel1.setAdapter(new ArrayWheelAdapter<>(options1Items == null ? Collections.<T>emptyList() : options1Items));
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> linkSecond());
        wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> linkThird());
        linkSecond();
        return layout;
    }

    private WheelView addWheel(LinearLayout layout, boolean visible) {
        WheelView wheel = new WheelView(mPickerOptions.context);
        wheel.setCyclic(false);
        wheel.setVisibility(visible ? View.VISIBLE : View.GONE);
        layout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private void linkSecond() {
        int i1 = wheel1.getCurrentItem();
        List<T> items = options2Items == null || i1 >= options2Items.size() ? Collections.<T>emptyList() : options2Items.get(i1);
        keepIndex(wheel2, items);
        linkThird();
    }

    private void linkThird() {
        int i1 = wheel1.getCurrentItem();
        int i2 = wheel2.getCurrentItem();
        List<T> items = Collections.emptyList();
        if (options3Items != null && i1 < options3Items.size() && i2 < options3Items.get(i1).size()) {
            items = options3Items.get(i1).get(i2);
        }
        keepIndex(wheel3, items);
    }

    private static <T> void keepIndex(WheelView wheel, List<T> items) {
        int index = wheel.getCurrentItem();
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        wheel.setCurrentItem(Math.max(0, Math.min(index, items.size() - 1)));
    }

    @Override
    protected void returnData(View contentView) {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), contentView);
        }
    }
}
