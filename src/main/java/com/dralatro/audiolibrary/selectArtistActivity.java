/*
 * Lists every artist in the media store with album and track counts, beside a letter strip that
 * scrolls to the first artist for each letter. onCreate builds the list only when external storage
 * is mounted read-write; otherwise it shows a toast and sets no layout. Tapping an artist opens
 * selectAlbumsFromArtists for that name. An OK result from that screen closes this one as well.
 * The cursor comes from managedQuery, so the activity handles its lifecycle.
 */
package com.dralatro.audiolibrary;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.R;

public class selectArtistActivity extends ListActivity implements View.OnClickListener
{
    private boolean isFiltered;
    private SimpleCursorAdapter cursorAdapter;
    /**
     * Maps an upper-cased first letter to the position of the first artist with that letter, in
     * list order.
     */
    Map<String, Integer> letterIndex;

    /**
     * Called once from onCreate, so letters are appended to indexLayout without clearing it first.
     */
    private void addLetterIndexViews() {
        LinearLayout indexLayout = (LinearLayout) findViewById(R.id.indexLayout);
        List<String> keys = new ArrayList<String>(letterIndex.keySet());

        for (String key : keys) {
            TextView textView = (TextView) getLayoutInflater().inflate(
                    R.layout.layout_alphabet, null);

            textView.setText(key);
            textView.setTextColor(Color.WHITE);
            textView.setOnClickListener(this);

            indexLayout.addView(textView);
        }
    }

    /**
     * Keeps the first position per letter, so ["abba", "AC/DC", "Blur"] gives {A=0, B=2}. Null or
     * empty names are skipped.
     */
    private void buildLetterIndex(String[] listItems) {
        letterIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < listItems.length; i++) {
            String artistName = listItems[i];
            if (artistName == null || artistName.length() <= 0)
                continue;

            String firstLetter = artistName.substring(0, 1).toUpperCase();

            if (letterIndex.get(firstLetter) == null)
                letterIndex.put(firstLetter, i);
        }
    }	 
    
 
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    isFiltered = false;
    // Each storage state that is not writable gets its own toast and leaves the activity without a
    // content view.
    String storageState = Environment.getExternalStorageState();
    if(storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){

        Toast.makeText(selectArtistActivity.this, 
        	"SD Card is readOnly", Toast.LENGTH_LONG).show();
    }
    else if(storageState.equals(Environment.MEDIA_SHARED)){

        Toast.makeText(selectArtistActivity.this, 
        	"SD Card is shared", Toast.LENGTH_LONG).show();
    }
    else if(!storageState.equals(Environment.MEDIA_MOUNTED)){

        Toast.makeText(selectArtistActivity.this, 
        	"No SD Card mounted", Toast.LENGTH_LONG).show();
    }
    else 
    {
    	
    	  // Reuses the album screen's layout, which supplies the list and indexLayout.
    	  setContentView(R.layout.activity_selectalbum);
    	    
    	    try {
    	int viewID = R.layout.activity_selectartist_item;

    	String where = null;
    	String[] selectionArgs = null;

    
    	 ArrayList<String> args = new ArrayList<String>();
    	    if (isFiltered) {
    	        where = MediaStore.Audio.Artists.ARTIST + " LIKE ?";           
    	    }
    	    else
    	    {
    	        where = MediaStore.Audio.Artists.ARTIST + " LIKE ?";    	        
    	    }
    	        // LIKE '%' with this argument matches every artist whose name is not null.
    	        args.add("%");
    	    
    	    
    	    selectionArgs = args.toArray(new String[args.size()]);
    	    String[] projection = {
    	        MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST_KEY,
    	        MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS ,MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
    	    };

    	    // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
    	    Cursor artistCursor = managedQuery(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, 
      		projection, 
      		where, 
      		selectionArgs,
      		MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE ASC"); // order by 
    	    
    	    // Columns pair with views by index: artist name, _ID for the cover view (held back by
    	    // the binder below), album count and track count.
    	    String[] from = new String[]{MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};	
    		int[] to = new int[]{R.id.txtTrackName, R.id.albumcovers,R.id.txtTrackNumberAlbums,R.id.txtTrackNumber };	
		
    
    		cursorAdapter = new SimpleCursorAdapter(this, viewID, artistCursor, from, to);	  
    		this.setListAdapter(cursorAdapter); 
    		
            // Artist names are copied in cursor order so that letterIndex positions match list
            // rows. An empty cursor leaves the strip empty.
            Cursor c = cursorAdapter.getCursor();
            String[] listItems = new String[c.getCount()];
            c.moveToFirst();
            for (int i = 0; !c.isAfterLast(); i++) {
            	listItems[i] = c.getString(c.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                c.moveToNext();
            }
            buildLetterIndex(listItems);
            addLetterIndexViews();             
    		
    		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
    		{
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    			{
    				Cursor c = cursorAdapter.getCursor();
    				c.moveToPosition(position);
    				int artistCol = c.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
    				String artist = c.getString(artistCol);
    				// Request code 2 lets onActivityResult recognise this result.
    				Intent intent = new Intent(getBaseContext(), selectAlbumsFromArtists.class);
    				intent.putExtra("artistname",artist);    				
    				startActivityForResult(intent,2);
    			}
    			
    		});		
    	    } catch (SecurityException ex) {
    	      // If the query throws, it happens before cursorAdapter is assigned, so the adapter
    	      // stays null and the list stays unbound.
    	      Log.e("mp3converter", ex.toString());
    	    } catch (IllegalArgumentException ex) {
    	      Log.e("mp3converter", ex.toString());
    	     }
    	 
    	    // The binder is attached only when the adapter exists; it takes effect when rows are
    	    // bound.
    	    if (cursorAdapter != null) {
    		cursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
  			  @Override
  			  public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
  			      // The cover view is left unbound
  			      return view.getId() == R.id.albumcovers;
  			  }
  			});
    	    }
    }
}

	  /**
	   * Only an OK result closes this screen; other results leave the list as it is, with no
	   * reload.
	   */
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    if (requestCode == 2) {
		        if(resultCode == RESULT_OK){      
		            finish();
		        }
		    }
		  }	  
	  
		@Override
		public void onClick(View v) {
		  try{  
			TextView letterView = (TextView) v;
		    // Scrolls the list to the first artist stored for the tapped letter.
		    getListView().setSelection(letterIndex.get(letterView.getText()));
		  }
		  catch (Exception e)	        
	      {  
			  // Any exception from the cast or the lookup is shown in an error dialog instead of
			  // ending the activity.
			  final SweetAlertDialog errorDialog = new SweetAlertDialog(selectArtistActivity.this, SweetAlertDialog.ERROR_TYPE);
			  errorDialog
			  .setTitleText("Oops...")
			  .setContentText(e.toString())
			  .show();
	      }	    
		}	  
  

}
