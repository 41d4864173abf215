/*
 * Hosts a single tab that shows the track list for one album, passing the album, artist, cover
 * path and album id extras it received on to that tab's activity. Each tab title is drawn in
 * white. The tab backgrounds switch between the selected and unselected drawables whenever the
 * current tab changes, and once more after the first tab is selected.
 */
package com.dralatro.audiolibrary;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import unnamed.R;

public class selectTacksTab extends TabActivity
{

    TabHost tabHost;

    /**
     * Walks every tab indicator, giving the selected one the selected drawable and every other one
     * the unselected drawable. It must run after each tab change so that only the current tab
     * stays highlighted.
     */
    protected final void updateTabColors()
    {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
        {
            if (tabHost.getTabWidget().getChildAt(i).isSelected())
            {
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selected);
            }
            else
            {
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_unselected);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tabHost = getTabHost();

        int selectedTabIndex = 0;

        String album = null;
        String artist = null;
        String coverPath = null;
        String albumId = null;
        boolean hasArtist = false;
        Bundle extras = getIntent().getExtras();
        // With no extras at all, the tab label becomes "Tracks From " followed by an empty album
        // name.
        if (extras != null)
        {
            album = getIntent().getStringExtra("mAlbum");
            artist = getIntent().getStringExtra("mArtist");
            coverPath = getIntent().getStringExtra("mCoverPath");
            albumId = getIntent().getStringExtra("mAlbumID");

            if (artist != null && artist.length() > 0)
            {
                hasArtist = true;
            }
        }
        else
        {
            album = "";
        }

        TabHost.TabSpec spec;
        Intent intent;

        intent = new Intent().setClass(this, selectTrackFromAlbum.class);
        // The four extras are passed on only when a non-empty artist arrived; otherwise the track
        // activity starts with no extras, and its album, artist, cover path and album id all read
        // as null.
        if (hasArtist)
        {
            intent.putExtra("mAlbum", album);
        }
        if (hasArtist)
        {
            intent.putExtra("mArtist", artist);
        }

        if (hasArtist)
        {
            intent.putExtra("mCoverPath", coverPath);
        }
        if (hasArtist)
        {
            intent.putExtra("mAlbumID", albumId);
        }

        // The same text is both the tab tag and its visible label, so album "Greatest Hits" gives
        // "Tracks From Greatest Hits" for both.
        spec = tabHost.newTabSpec("Tracks From " + album).setContent(intent);
        spec.setIndicator("Tracks From " + album);
        tabHost.addTab(spec);

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
        {

            // Assumes each indicator holds a TextView with the platform title id, as the default
            // indicator built from a plain text label does.
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {

            @Override
            public void onTabChanged(String tabId)
            {
                updateTabColors();
            }
        });

        // Index 0 is the only tab added above. The explicit color update is needed because the
        // listener was attached only after the tab was added, so this first selection is not
        // guaranteed to reach it.
        tabHost.setCurrentTab(selectedTabIndex);
        updateTabColors();

    }
}
