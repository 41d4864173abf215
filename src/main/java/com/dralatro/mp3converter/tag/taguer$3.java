package com.dralatro.mp3converter.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.mp3converter.R;

import java.io.File;
import java.util.Random;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import unnamed.ConvertUtils;
import androidx.core.content.ContextCompat;

/**
 * Writes the dialog's edited values to the file's tag, then to the labels on the main view.
 */
public final class taguer$3 implements View.OnClickListener {
    final taguer owner;
    final Context context;

    public taguer$3(taguer owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        try {
            EditText titleText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataTitle);
            this.owner.metadata.title = titleText.getText().toString();
            EditText albumText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataAlbum);
            this.owner.metadata.album = albumText.getText().toString();
            EditText artistText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataArtist);
            this.owner.metadata.artist = artistText.getText().toString();
            EditText trackText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataTrack);
            this.owner.metadata.track = trackText.getText().toString();
            EditText yearText = (EditText)this.owner.dialog.findViewById(R.id.editTextMetdataYear);
            this.owner.metadata.year = yearText.getText().toString();
            // Genre comes from the spinner's selected item, not from a text field.
            this.owner.metadata.genre = this.owner.genreSpinner.getSelectedItem().toString();
            this.owner.metadata.artworkPath = this.owner.artworkPath;

            try {
                AudioFile audioFile = AudioFileIO.read(new File(this.owner.filePath));
                Tag tag = audioFile.getTagOrCreateAndSetDefault();

                // Each field is deleted first and set only when non-empty, so an emptied text box
                // clears that field in the file.
                tag.deleteField(FieldKey.ALBUM);
                tag.deleteField(FieldKey.ARTIST);
                tag.deleteField(FieldKey.TITLE);
                tag.deleteField(FieldKey.TRACK);
                tag.deleteField(FieldKey.YEAR);
                tag.deleteField(FieldKey.GENRE);

                if (this.owner.metadata.album != null && this.owner.metadata.album.length() > 0) {
                    tag.setField(FieldKey.ALBUM, this.owner.metadata.album);
                }

                if (this.owner.metadata.artist != null && this.owner.metadata.artist.length() > 0) {
                    tag.setField(FieldKey.ARTIST, this.owner.metadata.artist);
                }

                if (this.owner.metadata.title != null && this.owner.metadata.title.length() > 0) {
                    tag.setField(FieldKey.TITLE, this.owner.metadata.title);
                }

                if (this.owner.metadata.track != null && this.owner.metadata.track.length() > 0) {
                    tag.setField(FieldKey.TRACK, this.owner.metadata.track);
                }

                if (this.owner.metadata.year != null && this.owner.metadata.year.length() > 0) {
                    tag.setField(FieldKey.YEAR, this.owner.metadata.year);
                }

                if (this.owner.metadata.genre != null && this.owner.metadata.genre.length() > 0) {
                    tag.setField(FieldKey.GENRE, this.owner.metadata.genre);
                }

                // Empty artworkPath removes the artwork. "inpic" leaves the file's artwork
                // untouched. Any other value is a file path whose image replaces it.
                try {
                    if (this.owner.artworkPath.length() == 0) {
                        tag.deleteArtworkField();
                    } else if (this.owner.artworkPath.compareTo("inpic") != 0) {
                        if (this.owner.artworkPath != null) {
                            if (this.owner.artworkPath.length() > 0) {
                                Artwork artwork = ArtworkFactory.createArtworkFromFile(new File(this.owner.artworkPath));
                                tag.deleteArtworkField();
                                tag.setField(artwork);
                            } else {
                                tag.deleteArtworkField();
                            }
                        } else {
                            tag.deleteArtworkField();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ConvertUtils.showErrorDialog(this.context, e.toString());
                }

                // The labels are updated only after the commit succeeds.
                audioFile.commit();
                ((TextView)this.owner.rootView.findViewById(R.id.metaTitleoValue)).setText(this.owner.metadata.title);
                ((TextView)this.owner.rootView.findViewById(R.id.metaAlbumValue)).setText(this.owner.metadata.album);
                ((TextView)this.owner.rootView.findViewById(R.id.metaArtistValue)).setText(this.owner.metadata.artist);
                ((TextView)this.owner.rootView.findViewById(R.id.metaTrackValue)).setText(this.owner.metadata.track);
                ((TextView)this.owner.rootView.findViewById(R.id.metaDateValue)).setText(this.owner.metadata.year);
                ((TextView)this.owner.rootView.findViewById(R.id.metaGenreValue)).setText(this.owner.metadata.genre);

                // Same header refresh as clearing: the embedded picture, or a random background
                // chosen one in three.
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

                ConvertUtils.scanMediaFile(this.context, new File(this.owner.filePath));
            } catch (Exception e) {
                // If reading, tagging or committing fails, the error text is shown in a dialog
                // instead of only being logged.
                ConvertUtils.showErrorDialog(this.context, e.toString());
            }

            // Runs whether the save succeeded or not.
            this.owner.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
