/*
 * Hosts a single tab that lists one artist's albums by running selectAlbumActivity with the
 * "artistname" extra passed through. It records itself in SelectionState.callerActivity, sets the
 * tab titles to white and swaps tab backgrounds so the selected tab stands out.
 */
package com.dralatro.audiolibrary;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import unnamed.SelectionState;
import unnamed.R;

public class selectAlbumsFromArtists extends TabActivity {
    TabHost tabHost;
	  
	  public void onCreate(Bundle savedInstanceState)
	  {
		  super.onCreate(savedInstanceState);
		  
		  	SelectionState.callerActivity = selectAlbumsFromArtists.this;		  
		  
		    tabHost = getTabHost();

		    String artistsName ="";
		    int filterByArtist = 0;
	        final Bundle extras = this.getIntent().getExtras();
	        if (extras != null) {
		        artistsName = extras.getString("artistname");
		        if (artistsName != null && artistsName.length() > 0) {
		            filterByArtist = 1;
		        }
	        }
		    
		    // Tab for Selected Artist
		    TabHost.TabSpec albumsSpec = tabHost.newTabSpec("Albums From " + artistsName);
		    
		    Intent albumsIntent = new Intent().setClass(this, selectAlbumActivity.class);
	        // The name is passed on only when it is non-empty; without it, selectAlbumActivity
	        // lists every album.
	        if (filterByArtist == 1) {
			    albumsIntent.putExtra("artistname", artistsName);
	        } 
		    albumsSpec.setContent(albumsIntent);
		    albumsSpec.setIndicator("Albums From " + artistsName);
		    tabHost.addTab(albumsSpec);
		    

			  // Each tab widget child must contain a TextView with android.R.id.title for its
			  // colour to be set.
			  for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
			  {
	    	    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	    	    tv.setTextColor(Color.parseColor("#FFFFFF"));
			  }

		  
	    	 tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

	    	    @Override
	    	    public void onTabChanged(String tabId) {	    	    	
	    	    	updateTabColors();
	    	    }
	    	 });
	    	 
	    	 // The tab is selected before updateTabColors runs, so the first call already sees it
	    	 // as selected.
	    	 tabHost.setCurrentTab(0);

	    	 updateTabColors();
	  }
	  
	  /**
	   * The selected tab gets tabs_bg and every other tab gets tabs_bg2; this runs on every tab
	   * change.
	   */
	  protected final void updateTabColors()
	  {
		  for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
		  {
		        if (tabHost.getTabWidget().getChildAt(i).isSelected()) {
		        	tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tabs_bg);
		        }
		        else {
		        	tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tabs_bg2);
		        }
		  }
	  }
	  



}
