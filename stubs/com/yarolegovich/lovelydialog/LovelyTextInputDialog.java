// Stand-in for LovelyDialog's LovelyTextInputDialog: an AlertDialog with one text field, checked by a filter before it is confirmed.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Wraps a single-line EditText in an AlertDialog. Once shown, the positive button checks the text
 * with the filter. A rejected text sets the error on the field and keeps the dialog open;
 * otherwise the listener gets the text and the dialog closes.
 */
public class LovelyTextInputDialog extends AbsLovelyDialog<LovelyTextInputDialog> {

    private final EditText inputField;
    private String errorMessage;
    private TextFilter filter;
    private OnTextInputConfirmListener confirmListener;

    public LovelyTextInputDialog(Context context, int themeRes) {
        super(context, themeRes);
        inputField = new EditText(dialog.getContext());
        inputField.setSingleLine(true);
        FrameLayout frame = new FrameLayout(dialog.getContext());
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, 0, pad, 0);
        frame.addView(inputField);
        dialog.setView(frame);
    }

    public LovelyTextInputDialog setInitialInput(String text) {
        inputField.setText(text);
        return this;
    }

    public LovelyTextInputDialog setInputFilter(String errorMessage, TextFilter filter) {
        this.errorMessage = errorMessage;
        this.filter = filter;
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        this.confirmListener = listener;
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(textRes), (DialogInterface.OnClickListener) null);
        return this;
    }

    @Override
    public Dialog show() {
        super.show();
        // Replaces the dialog's own handler, so a rejected text keeps the dialog open.
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = inputField.getText().toString();
                    if (filter != null && !filter.check(text)) {
                        inputField.setError(errorMessage);
                        return;
                    }
                    if (confirmListener != null) {
                        confirmListener.onTextInputConfirmed(text);
                    }
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    public interface TextFilter {
        boolean check(String text);
    }

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }
}
