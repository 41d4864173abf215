package com.dralatro.mp3converter.tag;

import android.content.Intent;
import android.view.View;

public final class taguer$4 implements View.OnClickListener {
    final taguer owner;

    public taguer$4(taguer owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Emptied before the picker opens; until a result sets it again, saving removes the
            // artwork.
            this.owner.artworkPath = "";
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            // The picked image comes back to the activity under taguer.requestCode, which is 99.
            this.owner.activity.startActivityForResult(Intent.createChooser(intent, "SelectImage"), taguer.requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
