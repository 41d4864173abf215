/*
 * Edits the tags of one audio file through a dialog, reading and writing them with jaudiotagger.
 * show() reads title, album, artist, track, year, genre and embedded artwork into a Metadata
 * object and fills the dialog's text fields, genre spinner and cover image. Five click listeners,
 * each holding the taguer instance, act on that shared state. Save writes the edited fields and
 * cover choice to the file, Clear All strips ID3 tags and the generic fields, choose-cover opens
 * an image picker, remove-cover marks the artwork for deletion, and close dismisses. After a save
 * or a clear, the labels and header image in rootView are refreshed from the file and the file
 * goes to ConvertUtils.scanMediaFile.
 */
package com.dralatro.mp3converter.tag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dralatro.mp3converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.reference.GenreTypes;

import unnamed.ConvertUtils;
import unnamed.Metadata;

/**
 * Shared state for the tag editor dialog. The nested click listeners read and write these fields
 * directly.
 */
public class taguer extends AppCompatActivity {
    /**
     * Used for resources, drawables, dialogs and the media scan; set by show().
     */
    public Context context;
    /**
     * View outside the dialog whose labels and header image are refreshed after a save or a clear.
     */
    public View rootView;
    /**
     * The audio file that every read and write in this class targets.
     */
    public String filePath;
    /**
     * Receives the image picker result that ChooseCoverListener starts.
     */
    public Activity activity;
    /**
     * Holds values read from the file in show(), then overwritten by Save or emptied by Clear All;
     * the labels in rootView are set from it.
     */
    public Metadata metadata;
    /**
     * Cover decision read by Save: empty deletes the artwork, inpic leaves it, and any other value
     * is read as an image file to embed.
     */
    public String artworkPath;
    /**
     * Built anew by each show(); every listener finds its views through it.
     */
    public Dialog dialog;
    /**
     * Save takes the genre from its selected item.
     */
    public Spinner genreSpinner;
    public ArrayAdapter<String> genreAdapter;

    /**
     * Loaded again after each save or clear; the fade-in is started on headerView.
     */
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    /**
     * Request code for the image picker that ChooseCoverListener opens.
     */
    public static int requestCode = 99;

    private int headerMode = 1;

    /**
     * Header image in rootView last refreshed by Save or Clear All; the fade-in runs on it.
     */
    ImageView headerView;

    /**
     * Opens the editor dialog on the tags of filePath. rootView holds the labels and header that
     * a save or a clear updates; picked covers come back to activity.
     */
    public void show(Context context, Activity activity, String filePath, View rootView) {
        this.context = context;
        this.activity = activity;
        this.filePath = filePath;
        this.rootView = rootView;
        // A fresh Metadata each time, so values from an earlier file do not carry over.
        metadata = new Metadata();
        // "inpic" keeps the embedded picture on save; "" removes it.
        artworkPath = "";
        // Stays null when the file has no artwork or reading failed, which selects the nocover
        // drawable below.
        Bitmap cover = null;
        try {
            // getTagOrCreateDefault gives a default tag when the file has none, without attaching
            // it to the file. Any exception, such as on an unreadable file, is logged and the
            // dialog still opens with whatever fields were read before it.
            Tag tag = AudioFileIO.read(new File(filePath)).getTagOrCreateDefault();
            metadata.title = tag.getFirst(FieldKey.TITLE);
            metadata.album = tag.getFirst(FieldKey.ALBUM);
            metadata.artist = tag.getFirst(FieldKey.ARTIST);
            metadata.track = tag.getFirst(FieldKey.TRACK);
            metadata.year = tag.getFirst(FieldKey.YEAR);
            metadata.genre = tag.getFirst(FieldKey.GENRE);
            Artwork artwork = tag.getFirstArtwork();
            if (artwork != null) {
                artworkPath = "inpic";
                // decodeByteArray returns null for bytes it cannot decode; artworkPath is still
                // inpic then, so Save keeps the embedded picture while the dialog shows nocover.
                cover = BitmapFactory.decodeByteArray(artwork.getBinaryData(), 0, artwork.getBinaryData().length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mirrors the file's artwork state in metadata; Save copies owner.artworkPath there again
        // before writing.
        metadata.artworkPath = artworkPath;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.tag_editor);
        ((EditText) dialog.findViewById(R.id.editTextMetdataTitle)).setText(metadata.title);
        ((EditText) dialog.findViewById(R.id.editTextMetdataAlbum)).setText(metadata.album);
        ((EditText) dialog.findViewById(R.id.editTextMetdataArtist)).setText(metadata.artist);
        ((EditText) dialog.findViewById(R.id.editTextMetdataTrack)).setText(metadata.track);
        ((EditText) dialog.findViewById(R.id.editTextMetdataYear)).setText(metadata.year);
        // Copied into a mutable list so a value can be inserted. A genre outside the standard
        // list, such as a custom name or an empty value, is put first so the spinner can select
        // it; a standard genre is selected at its existing position.
        List<String> genres = new ArrayList<String>(GenreTypes.getInstanceOf().getAlphabeticalValueList());
        if (!genres.contains(metadata.genre)) {
            genres.add(0, metadata.genre);
        }
        genreAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, genres);
        genreSpinner = (Spinner) dialog.findViewById(R.id.spinnerGenre);
        genreSpinner.setAdapter(genreAdapter);
        genreSpinner.setSelection(genres.indexOf(metadata.genre));
        ((ImageView) dialog.findViewById(R.id.metadataPicture)).setBackground(cover != null
                ? new BitmapDrawable(context.getResources(), cover) : ContextCompat.getDrawable(context, R.drawable.nocover));
        // Each listener gets this instance and reads dialog, metadata and artworkPath from it, so
        // each sees changes made by the others, for example RemoveCoverListener emptying
        // artworkPath before Save runs.
        dialog.findViewById(R.id.buttonTagClose).setOnClickListener(new CloseListener(this));
        dialog.findViewById(R.id.buttonTagClearAll).setOnClickListener(new ClearAllListener(this, rootView, context));
        dialog.findViewById(R.id.buttonTagSave).setOnClickListener(new SaveListener(this, context));
        dialog.findViewById(R.id.buttonTagChooseCover).setOnClickListener(new ChooseCoverListener(this));
        dialog.findViewById(R.id.buttonTagRemoveCover).setOnClickListener(new RemoveCoverListener(this));
        dialog.show();
    }

    /**
     * Dismisses without writing; text typed in the dialog is dropped and the file is left
     * unchanged.
     */
    public static final class CloseListener implements View.OnClickListener {
        final taguer owner;

        public CloseListener(taguer owner) {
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

    /**
     * Empties the in-memory values and labels, strips ID3v1 and ID3v2 tags, and removes the six
     * fields and artwork from the generic tag. It then commits, refreshes the header and rescans
     * the file.
     */
    public static final class ClearAllListener implements View.OnClickListener {
        final taguer owner;
        final View rootView;
        final Context context;

        public ClearAllListener(taguer owner, View rootView, Context context) {
            this.owner = owner;
            this.rootView = rootView;
            this.context = context;
        }

        @Override
        public final void onClick(View view) {
            try {
                // Memory and labels are cleared before the file is touched, so they show empty
                // even when a later write fails.
                this.owner.metadata.title = "";
                this.owner.metadata.album = "";
                this.owner.metadata.artist = "";
                this.owner.metadata.track = "";
                this.owner.metadata.year = "";
                this.owner.metadata.genre = "";
                this.owner.metadata.artworkPath = "";
                ((TextView)this.rootView.findViewById(R.id.metaTitleoValue)).setText(this.owner.metadata.title);
                ((TextView)this.rootView.findViewById(R.id.metaAlbumValue)).setText(this.owner.metadata.album);
                ((TextView)this.rootView.findViewById(R.id.metaArtistValue)).setText(this.owner.metadata.artist);
                ((TextView)this.rootView.findViewById(R.id.metaTrackValue)).setText(this.owner.metadata.track);
                ((TextView)this.rootView.findViewById(R.id.metaDateValue)).setText(this.owner.metadata.year);
                ((TextView)this.rootView.findViewById(R.id.metaGenreValue)).setText(this.owner.metadata.genre);
                // A failure here skips the rest and goes straight to the error dialog.
                AudioFile audioFile = AudioFileIO.read(new File(this.owner.filePath));

                try {
                    // Removes both ID3 versions through the MP3-specific API. Each delete and the
                    // save are guarded, so a failure in this block is logged and the generic
                    // removal below still runs.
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
                // Unlike getTagOrCreateDefault in show(), this attaches a new tag to the file when
                // none is left, so commit() has a tag to write.
                Tag tag = audioFile.getTagOrCreateAndSetDefault();
                tag.deleteField(FieldKey.ALBUM);
                tag.deleteField(FieldKey.ARTIST);
                tag.deleteField(FieldKey.TITLE);
                tag.deleteField(FieldKey.TRACK);
                tag.deleteField(FieldKey.YEAR);
                tag.deleteField(FieldKey.GENRE);
                tag.deleteArtworkField();
                // Writes the emptied tag back to the file; an exception here skips the header
                // refresh, rescan and dismiss.
                audioFile.commit();

                try {
                    // The header is drawn from whatever picture the file still embeds after the
                    // commit. With none, nextInt(3) picks 0, 1 or 2: 1 gives audiobackground, 2
                    // headerlibrary1 and 0 headerlibrary2. A failure in this block is only logged,
                    // and the rescan and dismiss still run.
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

                    // The fade-in lasts 1.5 s and keeps its end state through setFillAfter, and
                    // the fade-out is set to 5 s. headerView is assigned in every branch above, so
                    // startAnimation always has a target here.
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
                // Shows the exception text; the dialog is not dismissed on this path.
                ConvertUtils.showErrorDialog(this.context, e.toString());
            }

        }
    }

    /**
     * Copies the dialog fields into metadata, rewrites the six fields and the cover in the file,
     * then refreshes labels and header.
     */
    public static final class SaveListener implements View.OnClickListener {
        final taguer owner;
        final Context context;

        public SaveListener(taguer owner, Context context) {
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
                // The spinner value is taken as is; an inserted empty entry leaves genre empty,
                // which removes the GENRE field below.
                this.owner.metadata.genre = this.owner.genreSpinner.getSelectedItem().toString();
                // Copied for the metadata object only; the cover branch below reads
                // owner.artworkPath directly.
                this.owner.metadata.artworkPath = this.owner.artworkPath;

                try {
                    AudioFile audioFile = AudioFileIO.read(new File(this.owner.filePath));
                    // All six fields are deleted first and only non-empty values written back.
                    // Example: an album cleared in the dialog yields an empty string, the length
                    // check fails, and the file ends with no ALBUM field rather than an empty one.
                    Tag tag = audioFile.getTagOrCreateAndSetDefault();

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

                    try {
                        // Three cases: empty deletes the artwork, inpic leaves the embedded
                        // picture read in show(), and any other value is loaded as an image file
                        // that replaces the existing artwork. A failure in this block shows an
                        // error, but the commit below still writes the text fields.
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

                    // Labels are set from metadata only after the commit succeeds; if it throws,
                    // the error dialog is shown and the labels keep their old values.
                    audioFile.commit();
                    ((TextView)this.owner.rootView.findViewById(R.id.metaTitleoValue)).setText(this.owner.metadata.title);
                    ((TextView)this.owner.rootView.findViewById(R.id.metaAlbumValue)).setText(this.owner.metadata.album);
                    ((TextView)this.owner.rootView.findViewById(R.id.metaArtistValue)).setText(this.owner.metadata.artist);
                    ((TextView)this.owner.rootView.findViewById(R.id.metaTrackValue)).setText(this.owner.metadata.track);
                    ((TextView)this.owner.rootView.findViewById(R.id.metaDateValue)).setText(this.owner.metadata.year);
                    ((TextView)this.owner.rootView.findViewById(R.id.metaGenreValue)).setText(this.owner.metadata.genre);

                    // Same header refresh as Clear All: the picture now embedded, or a random
                    // bundled image when there is none.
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

                    // Reached only after a successful commit.
                    ConvertUtils.scanMediaFile(this.context, new File(this.owner.filePath));
                } catch (Exception e) {
                    // Read or commit failures show the exception text. Unlike Clear All, the
                    // dialog is still dismissed below, so the edits typed in it are lost.
                    ConvertUtils.showErrorDialog(this.context, e.toString());
                }

                this.owner.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts the system picker for any image type; the choice comes back to owner.activity through
     * onActivityResult with taguer.requestCode.
     */
    public static final class ChooseCoverListener implements View.OnClickListener {
        final taguer owner;

        public ChooseCoverListener(taguer owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            try {
                // Emptied before the picker opens: unless a path is set again before Save, Save
                // deletes the artwork, since an empty artworkPath means removal.
                this.owner.artworkPath = "";
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                this.owner.activity.startActivityForResult(Intent.createChooser(intent, "SelectImage"), taguer.requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Marks the cover for removal and shows nocover in the dialog; the file keeps its artwork
     * until Save commits.
     */
    public static final class RemoveCoverListener implements View.OnClickListener {
        final taguer owner;

        public RemoveCoverListener(taguer owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            try {
                this.owner.artworkPath = "";
                ((ImageView)this.owner.dialog.findViewById(R.id.metadataPicture)).setBackground(ContextCompat.getDrawable(this.owner.context, R.drawable.nocover));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
