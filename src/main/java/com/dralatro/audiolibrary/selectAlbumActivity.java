/*
 * Lists albums from the device media store, either every album or only one artist's albums, beside
 * a letter strip that jumps to the first album starting with each letter. onCreate picks the
 * filter from the "artistname" extra. loadAlbums then gets a cursor from queryAlbums, binds it
 * with a cover-loading binder and rebuilds the letter index from the same cursor. Tapping an album
 * starts selectTacksTab with the album's details and cover bytes. An OK result closes this screen
 * and any other result reloads the list. The adapter holds the open cursor, which is closed on
 * reload and in onDestroy.
 */
package com.dralatro.audiolibrary;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.R;

public class selectAlbumActivity extends ListActivity implements View.OnClickListener
{
    /**
     * The artist whose albums are listed; the query uses it only when showAllAlbums is false.
     */
    private String artistName;
    private boolean showAllAlbums;
    /**
     * Holds the current album cursor; loadAlbums and onDestroy close it through this adapter.
     */
    private SimpleCursorAdapter cursorAdapter;
    /**
     * Maps an upper-cased first letter to the list position of the first album starting with it,
     * kept in the cursor's sorted order.
     */
    Map<String, Integer> letterIndex;

    private void addLetterIndexViews() {
        LinearLayout indexLayout = (LinearLayout) findViewById(R.id.indexLayout);
        // Cleared first because loadAlbums runs again after a returned result; without this, each
        // reload would append another set of letters.
        indexLayout.removeAllViews();
        List<String> keys = new ArrayList<String>(letterIndex.keySet());

        for (String key : keys) {
            TextView textView = (TextView) getLayoutInflater().inflate(
                    R.layout.layout_alphabet, null);

            textView.setText(key);
            textView.setTextColor(Color.WHITE);
            // A tap on a letter goes to onClick, which looks up the letter's text in letterIndex.
            textView.setOnClickListener(this);

            indexLayout.addView(textView);
        }
    }

    /**
     * Only the first position per letter is kept, so ["abba", "Aqua", "Blur"] gives {A=0, B=2}.
     * Null or empty names are skipped but still take up their position.
     */
    private void buildLetterIndex(String[] listItems) {
        letterIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < listItems.length; i++) {
            String albumName = listItems[i];
            if (albumName == null || albumName.length() <= 0)
                continue;

            String firstLetter = albumName.substring(0, 1).toUpperCase();

            if (letterIndex.get(firstLetter) == null)
                letterIndex.put(firstLetter, i);
        }
    }
    
    private void loadAlbums()
    {
    	// Now create a new list adapter bound to the cursor.
		int viewID = R.layout.activity_selectalbum_item;
		Cursor albumCursor = queryAlbums();
		// Columns map to views by index: artist to txtTrackName, album to txtTrackArtist, _ID to
		// albumcovers (taken over by the binder below) and song count to txtTrackNumber.
		String[] from = new String[]{MediaStore.Audio.AlbumColumns.ARTIST, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.Albums._ID, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS};	
		int[] to = new int[]{R.id.txtTrackName, R.id.txtTrackArtist, R.id.albumcovers, R.id.txtTrackNumber};	
		// A reload replaces the adapter: the cursor of the previous load is closed.
		if (cursorAdapter != null) cursorAdapter.getCursor().close();
		cursorAdapter = new SimpleCursorAdapter(this, viewID, albumCursor, from, to);		
		this.setListAdapter(cursorAdapter);
		
		// Returning true marks the view as handled; returning false lets the adapter bind the
		// other columns as plain text.
		cursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			  @Override
			  public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			    if(view.getId() == R.id.albumcovers) {
			    	
				      // The art path comes from the album_art column, which queryAlbums puts in
				      // the projection even though it is not in the from list.
				      String albumArtUri = cursor.getString(cursor.getColumnIndex("album_art"));
				      
			    		// Get album art
			    		DisplayMetrics metrics = new DisplayMetrics();
			    		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
			    		
			    		Drawable.createFromPath(albumArtUri);
			    		BitmapFactory.Options options = new BitmapFactory.Options();
			    		// A sample size of 3 makes the decoder return a reduced-resolution bitmap,
			    		// which keeps thumbnail memory low.
			    		options.inSampleSize = 3;		
			    		Bitmap bitmap = BitmapFactory.decodeFile(albumArtUri, options);			
						// A missing or unreadable art file decodes to null, so the play icon is
						// shown instead.
						if(bitmap ==null ) {
				    		Resources res = getResources();
				    		bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_action_play);
						}
						
						if(bitmap != null) {
							// The 80 is in density-independent units, so at density 2.0 the cover
							// is 160 by 160 pixels.
							bitmap = Bitmap.createScaledBitmap(bitmap, (int)(80 * metrics.density), (int)(80 * metrics.density), true);
			                ((CircleImageView) view).setImageDrawable(new BitmapDrawable(bitmap));
				        }
						return true;
			    }
		      return false;
		    }
		  });	
		
        
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Moves the adapter's own cursor to the tapped row, and the columns below are read
				// from that row.
				Cursor c = cursorAdapter.getCursor();
				c.moveToPosition(position);
				int albumCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
				int artistCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
				String album = c.getString(albumCol);
				String artist = c.getString(artistCol);
				
				int idCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
				String albumID = c.getString(idCol);
				
				String coverPath = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
			
				Bitmap bitmap = null;
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inSampleSize = 3;		
	    		bitmap = BitmapFactory.decodeFile(coverPath, options);	
				
				
	    		if (bitmap == null) {
	    			Resources res = getResources();
	    			bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_action_play);
	    		}					
				
				// The cover is passed on as PNG bytes; PNG is lossless, so the quality value 100
				// has no effect.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				
				Intent intent = new Intent(getBaseContext(), selectTacksTab.class);
				intent.putExtra("mAlbum",album);
				intent.putExtra("mArtist",artist);
				intent.putExtra("mPic",byteArray);
				intent.putExtra("mCoverPath",coverPath);
				intent.putExtra("mAlbumID",albumID);
				
				// Request code 2 is the one onActivityResult handles.
				startActivityForResult(intent,2);	
			}			
		});		
		
        // Album names are copied in cursor order, so letterIndex positions match list rows. On an
        // empty cursor the loop never runs and no letters are shown.
        Cursor c = cursorAdapter.getCursor();
        String[] listItems = new String[c.getCount()];
        c.moveToFirst();
        for (int i = 0; !c.isAfterLast(); i++) {
        	listItems[i] = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
            c.moveToNext();
        }
        buildLetterIndex(listItems);
        addLetterIndexViews();		
    }
    
    
	/**
	 * ALBUM LIKE '%' matches every album whose name is not null, and otherwise only exact artist
	 * matches are returned. The case-insensitive sort also sets the order of the letter strip.
	 */
	private Cursor queryAlbums() {
	    ArrayList<String> args = new ArrayList<String>();
	    String where = null;	    
	    if (showAllAlbums) {
	        where = MediaStore.Audio.Albums.ALBUM + " LIKE ?";
	        args.add("%");
	    } else {
	        where = MediaStore.Audio.Albums.ARTIST + " = ?";
	        args.add(artistName);
	    }
	    
	    String[] selectionArgs = args.toArray(new String[args.size()]);
	    String[] projection = {
	        MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
	        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART,
	        MediaStore.Audio.Albums.NUMBER_OF_SONGS
	    };
	    
	    String sortOrder = MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE ASC";

	    return getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection,
	            where, selectionArgs, sortOrder);
	}	


      @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    if (requestCode == 2) {
		        // An OK result closes this screen as well; anything else, including a back press,
		        // reloads the list.
		        if(resultCode == RESULT_OK){      
		            finish();
		        }
		        else
		        {
		        	loadAlbums();
		        }		        
		    }
	}    

    
	
	@Override
	public void onClick(View v) {
	  try{  
		TextView letterView = (TextView) v;
	    // Scrolls the list so that the first album with the tapped letter is shown.
	    getListView().setSelection(letterIndex.get(letterView.getText()));
	  }
	  catch (Exception e)	        
      { 
		  // Any exception from the cast or the lookup is shown in an error dialog instead of
		  // ending the activity.
		  final SweetAlertDialog errorDialog = new SweetAlertDialog(selectAlbumActivity.this, SweetAlertDialog.ERROR_TYPE);
		  errorDialog
		  .setTitleText("Oops...")
		  .setContentText(e.toString())
		  .show();
      }	    
	}	
	
    @Override
    protected void onDestroy() {
        // cursorAdapter is still null if the query threw in loadAlbums, hence the check.
        if (cursorAdapter != null) cursorAdapter.getCursor().close();
        super.onDestroy();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        // Every album is shown unless the intent carries a non-empty "artistname" extra.
        showAllAlbums = true;
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            artistName = extras.getString("artistname");
            if (artistName != null && artistName.length() > 0) {
                showAllAlbums = false;
             }
        }
        
        // This must come before loadAlbums, which looks up the list and indexLayout in this
        // layout.
        setContentView(R.layout.activity_selectalbum);
	    
	    // A query that is refused or given bad arguments is only logged, and the screen stays
	    // empty.
	    try {
	    	loadAlbums();  
	    } catch (SecurityException ex) {
	      Log.e("mp3converter", ex.toString());    
	    } catch (IllegalArgumentException ex) {
	      Log.e("mp3converter", ex.toString());
	     }
    }
    
    
    
}
