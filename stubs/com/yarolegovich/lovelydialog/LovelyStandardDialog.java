// Stand-in for LovelyDialog's LovelyStandardDialog: an AlertDialog with up to three buttons that close it after their listener.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Builds a plain AlertDialog with positive, negative and neutral buttons. Each button passes its
 * clicked Button to the caller's View listener. A nonzero colour resource tints the buttons' text
 * once show has created them.
 */
public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {

    private int buttonsColorRes;

    public LovelyStandardDialog(Context context, int themeRes) {
        super(context, themeRes);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(AlertDialog.BUTTON_POSITIVE, text, listener);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(AlertDialog.BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public LovelyStandardDialog setNeutralButton(String text, View.OnClickListener listener) {
        setButton(AlertDialog.BUTTON_NEUTRAL, text, listener);
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColorRes = colorRes;
        return this;
    }

    @Override
    public Dialog show() {
        super.show();
        if (buttonsColorRes != 0) {
            int color = context.getResources().getColor(buttonsColorRes, context.getTheme());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(color);
                }
            }
        }
        return dialog;
    }

    // The AlertDialog dismisses itself after the click handler returns.
    private void setButton(int which, String text, final View.OnClickListener listener) {
        dialog.setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                if (listener != null) {
                    listener.onClick(dialog.getButton(w));
                }
            }
        });
    }
}
