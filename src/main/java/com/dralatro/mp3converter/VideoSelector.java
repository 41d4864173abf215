/*
 * Lets the user pick a video from the external media store and returns its file path to the
 * calling activity. onCreate checks that external storage is mounted, queries every external video
 * with the most recently modified first, and draws a title, a duration with size and a thumbnail
 * in each row through a ViewBinder. Tapping a row finishes with RESULT_OK and the path in the
 * videoPath extra.
 */
package com.dralatro.mp3converter;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.ConvertUtils;

public class VideoSelector extends ListActivity implements TextWatcher
{
	

    private SimpleCursorAdapter adapter;
    
    private static final String[] PROJECTION_INTERNAL = new String[] {
    	"_id",
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM,
        "mini_thumb_magic",
        MediaStore.Audio.Media.DATE_TAKEN,
        "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
    };

    private static final String[] PROJECTION_EXTERNAL = new String[] {
    	"_id",
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM,
        "mini_thumb_magic",
        "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };
    
    private TextView searchBox;
    private boolean filterActive = false;
    /**
     * Queries all external videos, newest modification first, with a null selection so nothing is
     * filtered. The cursor comes from managedQuery, so the activity manages it through its
     * lifecycle.
     */
    private Cursor queryVideos()
    {    
		ArrayList<String> arrayList=new ArrayList<String> ();
		
		    	
		if (filterActive == true)
		{
			arrayList.add("%");
		}
		else
		{
            arrayList.add("%");
		}
        
        // The adapter and the view binder read columns by these names, so any column bound or read
        // below must be in this list.
        String[] proj = {
        		MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MINI_THUMB_MAGIC,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.SIZE
                };
        return managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
    }
    
    
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
	}
    
    
	@Override
	public void beforeTextChanged(CharSequence s,int start,int count,
            int after)
	{
		
	}
	@Override
	public void onTextChanged(CharSequence s,int start,int before,int count)
	{
		
	}
	/**
	 * Each edit runs the query again, and changeCursor swaps in the new cursor and closes the
	 * previous one.
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		String search_str = searchBox.getText().toString();

		adapter.changeCursor(queryVideos());
	}
	
	
    /**
     * When storage is read-only, shared or not mounted, it shows a toast and returns before
     * setContentView. A SecurityException or IllegalArgumentException while building the adapter
     * also returns early, before the binder and the context menu are set up.
     */
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

        filterActive = false;

  	   	String strError= "";
	   	String estado = Environment.getExternalStorageState();
	   	if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
	   	{
	   		strError = "SD Card is readOnly";
	   	}
	   	else if (estado.equals(Environment.MEDIA_SHARED) )
	   	{
	   		strError = "SD Card is shared";
	   	}
	   	else if (!estado.equals(Environment.MEDIA_MOUNTED) )
	   	{
	   		strError = "No SD Card mounted";
	   	}
	   	if (strError.length()>0)
	   	{
	   		Toast.makeText(VideoSelector.this, strError, Toast.LENGTH_LONG).show();
	   		return;
	   	}

        setContentView(R.layout.media_select);

        try {
	        // SimpleCursorAdapter pairs columns and view ids by index up to the shorter list. Here
	        // only three pairs are bound: TITLE to row_title, DURATION to row_duration and DATA to
	        // row_icon.
	        adapter = new SimpleCursorAdapter(VideoSelector.this, R.layout.media_select_row, queryVideos(), 
	        		new String[] {
		        			MediaStore.Video.Media.TITLE,
			        		MediaStore.Video.Media.DURATION,
			                MediaStore.Video.Media.DATA,
					         MediaStore.Video.Media._ID,
					         MediaStore.Video.Media.DATE_ADDED,
					        MediaStore.Video.Media.SIZE,
					         MediaStore.Video.Media.MINI_THUMB_MAGIC
			                }
	        				, 

	        		new int[] {
	        			R.id.row_title,
	        			R.id.row_duration,
	        			R.id.row_icon
	        		});
	
	        setListAdapter(adapter);
	        
	        getListView().setOnItemClickListener(
	        		    new AdapterView.OnItemClickListener() 
	        		    {
	        		        @SuppressWarnings("rawtypes")
							public void onItemClick(AdapterView parent, View view, int position, long id)
	        		        {
	        		            try
	        		            {
		                            // Moves the adapter's cursor to the tapped position to read
		                            // DATA, which is the video's file path.
		                            Cursor cursor = adapter.getCursor();
		                            cursor.moveToPosition(position);
		            			    
		                            //Get the path of the track
		        				    String path     = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
		        					
		        					Intent intent = new Intent();
		        					intent.putExtra("videoPath", path);
		        					setResult(RESULT_OK, intent);
		        					
		        					finish();
	        		            }
	        		            catch ( Exception e )
	        		            {
	        		                Log.e("VideoSelector", "Couldn't start editor");
	        		            }
	        		        }
	        		    }
	        		);

		    
        } catch (SecurityException ex) {
            Log.e("megabeat",ex.toString());
            return;
        } catch (IllegalArgumentException ex) {
            Log.e("megabeat",ex.toString());
            return;
        }


        adapter.setViewBinder(
        		new SimpleCursorAdapter.ViewBinder() 
        {

					@Override
					public boolean setViewValue(final View view,final Cursor cursor, 
							final int columnIndex)
					{
						if(view.getId() == R.id.row_icon)
						{
							BitmapFactory.Options dstOpts = null;
							dstOpts = new BitmapFactory.Options();
							// A sample size above 1 makes the thumbnail decode return a smaller
							// bitmap, which uses less memory.
							dstOpts.inSampleSize = 3;
							
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							
							// The loop body runs once, since it ends with break.
							for (final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));;)
							{
								Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, dstOpts);
							
								if (thumbnail != null) {
									// The target is 80 dp converted to pixels; at density 2.0 this
									// is a 160 x 160 bitmap.
									int dstWidth = (int)(80 * metrics.density);
									int dstHeight = (int)(80 * metrics.density);

									// Create a new bitmap and convert it to a format understood by the ImageView
									Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumbnail, 
													dstWidth, dstHeight, true);
									
									((ImageView)view).setImageDrawable(new BitmapDrawable(getResources(), scaledBitmap));
								}
								else
								{
									// Fall back to the default icon
									Bitmap bmp = null;
									// With no thumbnail, the audio drawable is scaled to the same
									// square. If even that cannot be decoded, the view keeps
									// whatever image it had.
									bmp = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
									if(bmp!=null) {
										int dstWidth = (int)(80 * metrics.density);
										int dstHeight = (int)(80 * metrics.density);

										// Create a new bitmap and convert it to a format understood by the ImageView
										Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);


										((ImageView)view).setImageDrawable(new BitmapDrawable(getResources(), scaledBitmap));
									}
								}
								break;
									    
							}
							   
							return true;
						}
						else if(view.getId() == R.id.row_duration)
						{
				            int durationMillis = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
							long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
							// Bytes to megabytes: 5,242,880 / 1024 / 1024 = 5.0, shown as [5.00MB]
							// after the time.
							double fileTotalMB = fileSize / 1024.0 / 1024.0;
				
								((TextView) view).setText(ConvertUtils.formatShortTime(durationMillis) + " [" + String.format("%.2f", fileTotalMB) + "MB]" );
							return true;
						}
						// Returning false lets SimpleCursorAdapter bind the title column as plain
						// text itself.
						return false;
					}
        		}
        	);
        
        
        
        
        registerForContextMenu(getListView());
        
    }
    
    
    /**
     * Back also finishes with RESULT_OK, but with videoPath set to an empty string instead of a
     * path.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("videoPath", "");
        setResult(RESULT_OK, intent);
        
        finish();

    }
    


}
