/*
 * Shows one media file's details and tags as read by metaVideoRetriever, plays it through a player
 * object with a MediaPlayer and a RangeSlider seek bar, and hands the file on to optionconvert.
 * onCreate must run first, because it fills inputPath, meta and audioPlayer, which clickPlay,
 * clickConvert and onDestroy all use. clickPlay works as a toggle: a non-null
 * audioPlayer.mediaPlayer means playback is under way and is stopped, and otherwise a new
 * MediaPlayer and seek bar are built. Playback is stopped before leaving for the options screen
 * and when the activity is destroyed.
 */
package com.dralatro.mp3converter.infomedia;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dralatro.mp3converter.R;
import com.dralatro.mp3converter.audioplayer.PlayerSeekListener;
import com.dralatro.mp3converter.audioplayer.player;
import com.dralatro.mp3converter.metaVideoRetriever;
import com.dralatro.mp3converter.optionconvert;

import java.io.File;

import unnamed.ConvertUtils;
import unnamed.RangeSlider;

/**
 * Shows the details and tags of the file given as "FileToAdd", plays it, and leads to the options
 * screen to convert it.
 */
public class mediainfo extends AppCompatActivity {
    String inputPath;
    metaVideoRetriever meta;
    player audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediainfo);
        // The path comes from the starting intent and is passed on, under the same key, to
        // optionconvert.
        inputPath = getIntent().getStringExtra("FileToAdd");
        meta = new metaVideoRetriever();
        // Fills the meta fields read below; duration and videoStream are read again in clickPlay
        // and clickConvert.
        meta.retrieveVideoInfo(inputPath);
        ((TextView) findViewById(R.id.textDetailFileName)).setText(new File(inputPath).getName());
        ((TextView) findViewById(R.id.textDetailAudio)).setText(getString(R.string.audio) + " " + meta.audioStream);
        ((TextView) findViewById(R.id.textDetailDuration)).setText(getString(R.string.duration) + " " + meta.duration);
        ((TextView) findViewById(R.id.metaTitleoValue)).setText(meta.title);
        ((TextView) findViewById(R.id.metaAlbumValue)).setText(meta.album);
        ((TextView) findViewById(R.id.metaArtistValue)).setText(meta.artist);
        ((TextView) findViewById(R.id.metaTrackValue)).setText(meta.track);
        ((TextView) findViewById(R.id.metaDateValue)).setText(meta.date);
        ((TextView) findViewById(R.id.metaGenreValue)).setText(meta.genre);
        audioPlayer = new player();
        audioPlayer.context = this;
        audioPlayer.rootView = findViewById(android.R.id.content);
        audioPlayer.currentPath = inputPath;
        // Called only once the context, root view and path are set on the player.
        audioPlayer.stopPlayback();
    }

    /**
     * Starts playing the file, or stops it while it plays.
     */
    public void clickPlay(View v) {
        // A live MediaPlayer means this click is a stop, not a play.
        if (audioPlayer.mediaPlayer != null) {
            audioPlayer.stopPlayback();
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setOnCompletionListener(audioPlayer);
            mediaPlayer.setOnErrorListener(audioPlayer);
            mediaPlayer.setOnPreparedListener(audioPlayer);
            // Handed to the player before setDataSource and prepareAsync, which can throw, so the
            // catch block's onError and stopPlayback act on this instance.
            audioPlayer.mediaPlayer = mediaPlayer;
            audioPlayer.duration = ConvertUtils.parseDurationMillis(meta.duration);
            // The duration text becomes milliseconds, but the slider runs in seconds: e.g. 180000
            // ms gives a range of 0 to 180.0.
            RangeSlider<Double> slider = new RangeSlider<Double>(0d, audioPlayer.duration / 1000d, this);
            slider.barRect = new RectF();
            slider.srcRect = new Rect();
            slider.dstRect = new Rect();
            slider.context = this;
            slider.sourcePath = inputPath;
            slider.listener = new PlayerSeekListener(audioPlayer);
            audioPlayer.seekBarLayout = findViewById(R.id.frameLayoutSeekbar);
            // Removes any slider left from an earlier play, so only one seek bar shows.
            audioPlayer.seekBarLayout.removeAllViews();
            audioPlayer.seekBarLayout.addView(slider, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            audioPlayer.seekBarController = slider;
            mediaPlayer.setDataSource(inputPath);
            // Returns at once; the prepared, completion and error callbacks all go to audioPlayer.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            audioPlayer.onError(mediaPlayer, 0, 0);
            audioPlayer.stopPlayback();
        }
    }

    /**
     * Opens the options screen to convert this file.
     */
    public void clickConvert(View v) {
        audioPlayer.stopPlayback();
        Intent intent = new Intent(this, optionconvert.class);
        intent.putExtra("FileToAdd", inputPath);
        // FileType is 1 when the file has a video stream and 2 when videoStream is empty.
        intent.putExtra("FileType", meta.videoStream.length() > 0 ? 1 : 2);
        intent.putExtra("batchmode", 0);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the activity's views go away.
        audioPlayer.stopPlayback();
        super.onDestroy();
    }
}
