package com.dralatro.mp3converter.tag;

import android.view.View;
import android.widget.ImageView;

import com.dralatro.mp3converter.R;

import androidx.core.content.ContextCompat;

public final class taguer$5 implements View.OnClickListener {
    final taguer owner;

    public taguer$5(taguer owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        try {
            // An empty artworkPath makes the next save remove the embedded artwork; the preview
            // switches to the no-cover image.
            this.owner.artworkPath = "";
            ((ImageView)this.owner.dialog.findViewById(R.id.metadataPicture)).setBackground(ContextCompat.getDrawable(this.owner.context, R.drawable.nocover));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
