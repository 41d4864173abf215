package com.dralatro.mp3converter.tag;

import android.view.View;

public final class taguer$1 implements View.OnClickListener {
    final taguer owner;

    public taguer$1(taguer owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        try {
            this.owner.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
