// A small stand-in for Android-PickerView (com.bigkoo.pickerview), written from its callers: a dialog with a title, the wheels and confirm/cancel.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Unlike the library, which draws its own panel over the bottom of the screen, this stub wraps the
 * wheels and buttons in a platform AlertDialog.
 */
public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    private AlertDialog dialog;

    protected BasePickerView(PickerOptions options) {
        this.mPickerOptions = options;
    }

    /** The wheels; called each time the picker is shown. */
    protected abstract View createContentView();

    /** Reads the wheels and calls the select listener. */
    protected abstract void returnData(View contentView);

    public void show() {
        if (isShowing()) return;
        final View content = createContentView();
        TextView title = new TextView(mPickerOptions.context);
        title.setText(mPickerOptions.textContentTitle);
        title.setGravity(Gravity.CENTER);
        int pad = (int) (12 * mPickerOptions.context.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        if (mPickerOptions.textColorTitle != 0) title.setTextColor(mPickerOptions.textColorTitle);
        if (mPickerOptions.bgColorTitle != 0) title.setBackgroundColor(mPickerOptions.bgColorTitle);
        dialog = new AlertDialog.Builder(mPickerOptions.context)
                .setCustomTitle(title)
                .setView(content)
                .setPositiveButton(mPickerOptions.textContentConfirm, (DialogInterface d, int which) -> returnData(content))
                .setNegativeButton(mPickerOptions.textContentCancel, null)
                .create();
        dialog.show();
        Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (confirm != null && mPickerOptions.textColorConfirm != 0) confirm.setTextColor(mPickerOptions.textColorConfirm);
        if (cancel != null && mPickerOptions.textColorCancel != 0) cancel.setTextColor(mPickerOptions.textColorCancel);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
