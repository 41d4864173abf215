// Stand-in for the LovelyDialog library's common base: a plain android.app.AlertDialog whose setters return the dialog's own type.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {

    protected final Context context;
    protected final AlertDialog dialog;

    public AbsLovelyDialog(Context context, int themeRes) {
        this.context = context;
        this.dialog = new AlertDialog.Builder(context, themeRes).create();
    }

    /**
     * Accepted; the plain dialog has no coloured top band.
     */
    public T setTopColorRes(int colorRes) {
        return self();
    }

    public T setTitle(CharSequence title) {
        dialog.setTitle(title);
        return self();
    }

    public T setMessage(CharSequence message) {
        dialog.setMessage(message);
        return self();
    }

    public T setIcon(int iconRes) {
        dialog.setIcon(iconRes);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
