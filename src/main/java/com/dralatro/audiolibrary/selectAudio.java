/*
 * Top-level picker with two tabs: all albums, through selectAlbumActivity started without an
 * artist filter, and all artists, through selectArtistActivity. It stores itself in
 * SelectionState.selectAudioActivity, sets tab titles to white and swaps tab backgrounds on each
 * change so the selected tab stands out.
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

public class selectAudio extends TabActivity {

	TabHost tabHost;
	
	public int pendingRequestCode = 11;
	
	  public void onCreate(Bundle savedInstanceState)
	  {
		  super.onCreate(savedInstanceState);
		  
		    tabHost = getTabHost();
		    

			// Tab for Album
		    Intent albumsIntent = new Intent().setClass(this, selectAlbumActivity.class);
			 TabHost.TabSpec albumsSpec = tabHost.newTabSpec("Albums");			 
			    albumsSpec.setContent(albumsIntent);
			    albumsSpec.setIndicator("Albums");
			    tabHost.addTab(albumsSpec);
			    
			    // Tab for Artists
			    Intent artistsIntent = new Intent().setClass(this, selectArtistActivity.class);
			    TabHost.TabSpec artistsSpec = tabHost.newTabSpec("Artists");
			    artistsSpec.setContent(artistsIntent);
			    artistsSpec.setIndicator("Artists");
			    tabHost.addTab(artistsSpec);
		    
		    SelectionState.selectAudioActivity = selectAudio.this;
		    
		    
		    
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
	    	 
	    	 // The current tab is set before updateTabColors runs, so the first call sees Albums
	    	 // as selected.
	    	 tabHost.setCurrentTab(0);

	    	 updateTabColors();
	  }
	  
	  /**
	   * The selected tab gets tabs_bg and the others get tabs_bg2; this runs at start and on every
	   * tab change.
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
