package com.dralatro.mp3converter.tag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dralatro.mp3converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import unnamed.Metadata;

/**
 * Shared state for the tag editor dialog. The numbered click listeners read and write these fields
 * directly.
 */
public class taguer extends AppCompatActivity {
    public Context context;
    public View rootView;
    public String filePath;
    public Activity activity;
    public Metadata metadata;
    public String artworkPath;
    public Dialog dialog;
    public Spinner genreSpinner;
    public ArrayAdapter<String> genreAdapter;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    /**
     * Request code for the image picker that taguer$4 opens.
     */
    public static int requestCode = 99;

    private int headerMode = 1;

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
        metadata = new Metadata();
        // "inpic" keeps the embedded picture on save; "" removes it.
        artworkPath = "";
        Bitmap cover = null;
        try {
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
                cover = BitmapFactory.decodeByteArray(artwork.getBinaryData(), 0, artwork.getBinaryData().length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        metadata.artworkPath = artworkPath;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.tag_editor);
        ((EditText) dialog.findViewById(R.id.editTextMetdataTitle)).setText(metadata.title);
        ((EditText) dialog.findViewById(R.id.editTextMetdataAlbum)).setText(metadata.album);
        ((EditText) dialog.findViewById(R.id.editTextMetdataArtist)).setText(metadata.artist);
        ((EditText) dialog.findViewById(R.id.editTextMetdataTrack)).setText(metadata.track);
        ((EditText) dialog.findViewById(R.id.editTextMetdataYear)).setText(metadata.year);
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
        dialog.findViewById(R.id.buttonTagClose).setOnClickListener(new taguer$1(this));
        dialog.findViewById(R.id.buttonTagClearAll).setOnClickListener(new taguer$2(this, rootView, context));
        dialog.findViewById(R.id.buttonTagSave).setOnClickListener(new taguer$3(this, context));
        dialog.findViewById(R.id.buttonTagChooseCover).setOnClickListener(new taguer$4(this));
        dialog.findViewById(R.id.buttonTagRemoveCover).setOnClickListener(new taguer$5(this));
        dialog.show();
    }

}
