/*
 * Runs audio playback on a MediaPlayer and keeps the screen's views under rootView in step with
 * it. onPrepared starts the player, switches the button to stop, shows the seek bar and timer, and
 * starts updateProgress. updateProgress then reposts itself every 100 ms through the handler while
 * the player reports playing. Playback can end through the completion callback or through
 * updateProgress finding the player not playing; either way stopPlayback releases and nulls the
 * player, restores the play button and shows a custom or randomly chosen header image with a
 * fade-in. context and rootView must be set before these callbacks run, because the view updates
 * read them.
 */
package com.dralatro.mp3converter.audioplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dralatro.mp3converter.R;

import java.util.Random;

import unnamed.ConvertUtils;
import androidx.core.content.ContextCompat;
import unnamed.RangeSlider;

public class player extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	
	/**
	 * Reloaded on every stopPlayback call; the fade-in is the one started on the header image.
	 */
	private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    ImageView headerImage;
	/**
	 * Used for strings, drawables and animations; the callbacks read it without a null check.
	 */
	public Context context;
	/**
	 * Every view lookup in this class goes through this root.
	 */
	public View rootView;
	public MediaPlayer mediaPlayer;
	public String currentPath;
	/**
	 * Read by updateProgress as milliseconds. For example, 180000 gives a slider maximum of 180.0
	 * seconds.
	 */
	public long duration;
	public LinearLayout seekBarLayout;
	/**
	 * Works in seconds; PlayerSeekListener multiplies its values by 1000 to seek.
	 */
	public RangeSlider<Double> seekBarController;
	public Drawable customBackground;
	/**
	 * Bound to the looper of the thread that creates the activity, so progress ticks run on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	private long playbackStartTime = 0;
	private long pauseOffset = 0;
	/**
	 * Counts updateProgress calls since the last slider refresh.
	 */
	int tickCount = 0;

/**
 * Safe to call with no player: it skips straight to resetting the views. Both onCompletion and
 * updateProgress end up here.
 */
public final void stopPlayback()
{
    try
    {
        if (mediaPlayer != null)
        {
        	if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            	
                 mediaPlayer.release();
                 // With the field null, PlayerSeekListener and later updateProgress calls skip the
                 // player.
                 mediaPlayer = null;
            }
        }
        catch (Exception ex)
    	{
            ex.printStackTrace();
            
    	}
        // This block runs even when stopping or releasing threw, so the controls still return to
        // the play state.
        try
        {
            ImageView imageView = rootView.findViewById(R.id.imageView);
            imageView.setBackgroundResource(R.drawable.tool_icon_play);
            TextView textView = rootView.findViewById(R.id.textView);
            textView.setText(context.getString(R.string.play));
            	
            LinearLayout linLayout = rootView.findViewById(R.id.frameLayoutSeekbar);
        	linLayout.setVisibility(View.GONE);
        	LinearLayout linLayoutTimer = rootView.findViewById(R.id.playerTimeLayout);
        	linLayoutTimer.setVisibility(View.GONE);
        	//setup header background
        	try
	        {
        		// A custom background takes priority over the random choice below.
        		if (customBackground != null) {
        	        ImageView headerImageView = rootView.findViewById(R.id.header);
        	        headerImageView.setBackground(customBackground);
        	        headerImage = headerImageView;
        	    } else {
        	        // nextInt(3) yields 0, 1 or 2. A 1 picks audiobackground, a 2 picks
        	        // headerlibrary1 and a 0 picks headerlibrary2, so each appears about a third
        	        // of the time.
        	        int bgImage = new Random().nextInt(3);
        	        if (bgImage == 1) {
        	            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.audiobackground);
        	            ImageView headerImageView = rootView.findViewById(R.id.header);
        	            headerImageView.setBackground(drawable);
        	            headerImage = headerImageView;
        	        } else {
        	            if (bgImage == 2) {
        	                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.headerlibrary1);
        	                ImageView headerImageView = rootView.findViewById(R.id.header);
        	                headerImageView.setBackground(drawable);
        	                headerImage = headerImageView;
        	            } else {
        	                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.headerlibrary2);
        	                ImageView headerImageView = rootView.findViewById(R.id.header);
        	                headerImageView.setBackground(drawable);
        	                headerImage = headerImageView;
        	            }
        	        }
        	    }
        	    // setFillAfter(true) keeps the header at the end state of the 1.5 s fade-in. This
        	    // works only because every branch above has set headerImage.
        	    fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.welcome_fade_in_scale);
        	    fadeInAnimation.setDuration(1500L);
        	    fadeInAnimation.setFillAfter(true);
        	    fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.welcome_fade_out);
        	    fadeOutAnimation.setDuration(5000L);
        	    fadeOutAnimation.setFillAfter(true);
        	    headerImage.startAnimation(fadeInAnimation);
	        } 
			catch (Exception e)
			{
				e.printStackTrace();
			}
            // These sit outside the inner try, so the header and details reappear even if a
            // drawable or animation failed to load.
            rootView.findViewById(R.id.header).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.textDetailAudio).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.textDetailDuration).setVisibility(View.VISIBLE);
          }
        catch (Exception ex)
       	 {
            ex.printStackTrace();
       	 }  
    }

/**
 * One tick of the polling loop. Every call bumps tickCount. The slider refreshes once tickCount
 * reaches 5, which is about every 500 ms at 100 ms spacing. The time labels refresh on every tick
 * while playing.
 */
public final void updateProgress()
{
    try
    {
    	this.tickCount++;
        if (mediaPlayer != null)
        {
        	
        	final long currentPosition = mediaPlayer.getCurrentPosition();
        	final long totalDuration = mediaPlayer.getDuration();
        	// Converts milliseconds to seconds for the slider. For example, duration 180000 gives
        	// 180.0, and a position of 45250 gives 45.25.
        	final float maxLength = this.duration / 1000f;
        	final float actualProgressInSeconds = currentPosition / 1000f;
            // only refresh the slider every fifth tick
            if (this.tickCount>=5)
            {
            	if (this.seekBarController != null)
            	{
                    seekBarController.setBufferedProgress(actualProgressInSeconds, maxLength);
            	}
                    // The reset happens whether or not a slider exists, so the cycle stays five
                    // ticks long.
                    tickCount = 0;
            }
           	if (mediaPlayer.isPlaying())
        	{
                TextView txtPlayerElapsed = rootView.findViewById(R.id.txtPlayerElapsed);
                TextView txtPlayerDuration = rootView.findViewById(R.id.txtPlayerDuration);
                txtPlayerElapsed.setText(ConvertUtils.formatDuration(currentPosition));
                txtPlayerDuration.setText(ConvertUtils.formatDuration(totalDuration));
        	}
        }
        // While playing, the next tick is posted for 100 ms later. A paused or finished player
        // instead goes through stopPlayback, which releases it and ends the loop.
        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                final Runnable r = new Runnable()
                {
                    public final void run()
                    {
                        updateProgress();
                    }
                };
                handler.postDelayed(r, 100);
            }
            else
            {
                stopPlayback();
            }
        }
        }
        catch (Exception ex)
       	 {
            ex.printStackTrace();
       	 }
    }   




/**
 * Completion reuses the stop path, releasing the player and bringing back the header.
 */
@Override
public void onCompletion(MediaPlayer mediaPlayer) {
	stopPlayback();
}


  /**
   * Resets the same controls as stopPlayback but leaves mediaPlayer itself untouched.
   */
  @Override
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
	try
	{
		ConvertUtils.showErrorDialog(context,context.getString(R.string.errorplay));
		LinearLayout linLayout = rootView.findViewById(R.id.frameLayoutSeekbar);
    	linLayout.setVisibility(View.GONE);
    	LinearLayout linLayoutTimer = rootView.findViewById(R.id.playerTimeLayout);
    	linLayoutTimer.setVisibility(View.GONE);
    	ImageView imageView = rootView.findViewById(R.id.imageView);
    	imageView.setBackgroundResource(R.drawable.tool_icon_play);
    	TextView textView = rootView.findViewById(R.id.textView);
    	textView.setText(context.getString(R.string.play));
    	rootView.findViewById(R.id.header).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.textDetailAudio).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.textDetailDuration).setVisibility(View.VISIBLE);
   	    // Returning false tells MediaPlayer the error was not handled, so it goes on to call its
   	    // completion listener if one is set.
   	    return false;
	}
      catch (Exception ex)
     	 {
           ex.printStackTrace();
     	 }  
		return false;		
  }

  
/**
 * Starting the player before calling updateProgress matters: updateProgress would call
 * stopPlayback at once on a player that is not playing. It polls the field mediaPlayer rather than
 * mp, so the loop runs only when they are the same player.
 */
@Override
public void onPrepared(MediaPlayer mp) {
	// Called when media player is prepared and ready to play
	try
	{
		mp.getDuration();
		rootView.findViewById(R.id.header).setVisibility(View.GONE);
		LinearLayout linLayout = rootView.findViewById(R.id.frameLayoutSeekbar);
    	linLayout.setVisibility(View.VISIBLE);
    	LinearLayout linLayoutTimer = rootView.findViewById(R.id.playerTimeLayout);
    	linLayoutTimer.setVisibility(View.VISIBLE);
    	mp.start();
    	updateProgress();
        ImageView imageView = rootView.findViewById(R.id.imageView);
    	imageView.setBackgroundResource(R.drawable.tool_icon_stop);
    	TextView textView = rootView.findViewById(R.id.textView);
    	textView.setText(context.getString(R.string.stop));
	}
	catch(Exception ex){
		// Any exception during the view setup pauses the just-started player.
		mp.pause();
	}
 }

}
