package com.dralatro.mp3converter.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.mp3converter.R;

import java.io.File;
import java.util.Random;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import unnamed.ConvertUtils;
import androidx.core.content.ContextCompat;

/**
 * Clears every tag: the metadata fields and dialog labels, the ID3v1 and ID3v2 tags, then the
 * fields and artwork through the generic tag.
 */
public final class taguer$2 implements View.OnClickListener {
    final taguer owner;
    final View dialogView;
    final Context context;

    public taguer$2(taguer owner, View dialogView, Context context) {
        this.owner = owner;
        this.dialogView = dialogView;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        try {
            this.owner.metadata.title = "";
            this.owner.metadata.album = "";
            this.owner.metadata.artist = "";
            this.owner.metadata.track = "";
            this.owner.metadata.year = "";
            this.owner.metadata.genre = "";
            this.owner.metadata.artworkPath = "";
            ((TextView)this.dialogView.findViewById(R.id.metaTitleoValue)).setText(this.owner.metadata.title);
            ((TextView)this.dialogView.findViewById(R.id.metaAlbumValue)).setText(this.owner.metadata.album);
            ((TextView)this.dialogView.findViewById(R.id.metaArtistValue)).setText(this.owner.metadata.artist);
            ((TextView)this.dialogView.findViewById(R.id.metaTrackValue)).setText(this.owner.metadata.track);
            ((TextView)this.dialogView.findViewById(R.id.metaDateValue)).setText(this.owner.metadata.year);
            ((TextView)this.dialogView.findViewById(R.id.metaGenreValue)).setText(this.owner.metadata.genre);
            AudioFile audioFile = AudioFileIO.read(new File(this.owner.filePath));

            // Each removal and the save have their own catch, so a failure on one tag version is
            // logged and the rest still runs.
            try {
                MP3File mp3File = new MP3File(audioFile.getFile());
                if (mp3File.hasID3v1Tag()) {
                    try {
                        mp3File.delete(mp3File.getID3v1Tag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (mp3File.hasID3v2Tag()) {
                    try {
                        mp3File.delete(mp3File.getID3v2Tag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mp3File.save();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fields and artwork are also removed through the generic Tag and committed to the
            // file. The file is read again, so the tag committed is the one left after the ID3
            // removal; a file with no tag left gets an empty one.
            audioFile = AudioFileIO.read(audioFile.getFile());
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.deleteField(FieldKey.ALBUM);
            tag.deleteField(FieldKey.ARTIST);
            tag.deleteField(FieldKey.TITLE);
            tag.deleteField(FieldKey.TRACK);
            tag.deleteField(FieldKey.YEAR);
            tag.deleteField(FieldKey.GENRE);
            tag.deleteArtworkField();
            audioFile.commit();

            // The header shows the embedded picture if one is still read back, otherwise one of
            // three bundled backgrounds.
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this.owner.filePath);
                byte[] picture = retriever.getEmbeddedPicture();
                retriever.release();
                Drawable drawable;
                if (picture != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                    drawable = new BitmapDrawable(this.owner.context.getResources(), bitmap);
                    ImageView header = (ImageView)this.owner.rootView.findViewById(R.id.header);
                    header.setBackground(drawable);
                    this.owner.headerView = header;
                } else {
                    // nextInt(3) yields 0, 1 or 2, so each background has a one in three chance; 0
                    // takes the last branch.
                    int choice = (new Random()).nextInt(3);
                    if (choice == 1) {
                        drawable = ContextCompat.getDrawable(this.owner.context, R.drawable.audiobackground);
                        ImageView header = (ImageView)this.owner.rootView.findViewById(R.id.header);
                        header.setBackground(drawable);
                        this.owner.headerView = header;
                    } else if (choice == 2) {
                        drawable = ContextCompat.getDrawable(this.owner.context, R.drawable.headerlibrary1);
                        ImageView header = (ImageView)this.owner.rootView.findViewById(R.id.header);
                        header.setBackground(drawable);
                        this.owner.headerView = header;
                    } else {
                        drawable = ContextCompat.getDrawable(this.owner.context, R.drawable.headerlibrary2);
                        ImageView header = (ImageView)this.owner.rootView.findViewById(R.id.header);
                        header.setBackground(drawable);
                        this.owner.headerView = header;
                    }
                }

                // The 1.5 s fade-in uses fill after so the header keeps its end state. The 5 s
                // fade-out is loaded but not started here.
                this.owner.fadeInAnimation = AnimationUtils.loadAnimation(this.owner.context, R.anim.welcome_fade_in_scale);
                this.owner.fadeInAnimation.setDuration(1500L);
                this.owner.fadeInAnimation.setFillAfter(true);
                this.owner.fadeOutAnimation = AnimationUtils.loadAnimation(this.owner.context, R.anim.welcome_fade_out);
                this.owner.fadeOutAnimation.setDuration(5000L);
                this.owner.fadeOutAnimation.setFillAfter(true);
                this.owner.headerView.startAnimation(this.owner.fadeInAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The rescan and dismiss run only if reading, clearing and committing did not throw;
            // otherwise the error is shown and the dialog stays open.
            ConvertUtils.scanMediaFile(this.context, new File(this.owner.filePath));
            this.owner.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            ConvertUtils.showErrorDialog(this.context, e.toString());
        }

    }
}
