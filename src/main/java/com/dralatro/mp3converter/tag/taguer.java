package com.dralatro.mp3converter.tag;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.Metadata;

/**
 * Shared state for the tag editor dialog. The numbered click listeners read and write these fields
 * directly.
 */
public class taguer extends AppCompatActivity {
    public Context context;
    public View rootView;
    public String filePath;
    public AppCompatActivity activity;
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


}
