/*
 * Drives the trim controls of a host screen: the host creates trimdealer and calls setUp once with
 * its root view, the media length in milliseconds and a slider mode. setUp looks up the widgets,
 * wires every button and builds a RangeSeekBar whose axis is in seconds, while the selection
 * fields startMs and endMs stay in milliseconds. Files with a listed audio or video extension are
 * opened in the VideoView; other files, and any the VideoView fails to play, switch to an audio
 * mode that hides the video widgets. Slider drags, flag buttons and the 100 ms step buttons all
 * keep startMs/endMs, the thumbs, the labels and lastStartMs/lastEndMs in step. While playing,
 * updatePro polls every 40 ms and stops playback near endMs.
 */
package com.dralatro.mp3converter.trimvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dralatro.mp3converter.R;

import java.io.File;

import unnamed.AppPaths;
import unnamed.ConvertUtils;
import unnamed.RangeSeekBar;

public class trimdealer extends AppCompatActivity {
    /**
     * Set only by loadSource; while null, the play and flag buttons return without doing anything.
     */
    private Uri sourceUri;
    private String sourcePath;
    private Context context;
    private View rootView;
    private ImageButton playButton;
    private VideoView videoView;
    private TextView positionLabel;
    private TextView startLabel, endLabel;
    private RelativeLayout controlLayout;
    private LinearLayout seekBarLayout;
    /**
     * Total media length in milliseconds from the host; it is the upper bound for the slider and
     * for end_more.
     */
    private long durationMs;

    public String filePath;
    /**
     * startMs and endMs hold the selection in milliseconds, and the host reads both when it starts
     * a cut.
     */
    public long startMs;
    public long endMs;
    private int sliderMode = 1; // audio or video 1 = video 2 = audio
    private ImageButton flagStartButton;
    private ImageButton flagEndButton;

    RangeSeekBar<Double> rangeSlider;
    ProgressBar seekProgress;
    /**
     * lastStartMs and lastEndMs keep the previous selection, so onRangeChanged can tell which
     * thumb moved.
     */
    private long lastStartMs;
    private long lastEndMs;

    /**
     * True once the user has placed the playhead by scrubbing, pausing or stopping, so the next
     * play keeps that spot instead of jumping to startMs.
     */
    private boolean isSeeking = false;

    /**
     * Loads the selected source file into the player.
     */
    private void loadSource() {
        // Check if a file is actually selected
        if (sourcePath == null || sourcePath.equals("")) {
            // Returning here leaves sourceUri null, which disables play and the flag buttons.
            return;
        }

        // Initialize Uri with the selected file path
        sourceUri = Uri.fromFile(new File(sourcePath));
        setupPlayer();
    }

    private void setupPlayer() {
        try {
            seekBarLayout = rootView.findViewById(R.id.layoutSeekBar);
            // Clearing rangeSlider makes the null check in setUp build a new slider after this
            // runs.
            seekBarLayout.removeAllViews();            // Reset Range SeekBar
            rangeSlider = null;
            // Reset position display and control visibility
            positionLabel.setText(AppPaths.defaultTimeText);
            controlLayout.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.currentVideoPosition)).setVisibility(View.VISIBLE);

            // Determine whether the selection is audio-only or video format
            String ext = ConvertUtils.getExtension(sourcePath);
            // Both lists are compared case-insensitively, and audio-only files are still opened in
            // the VideoView.
            boolean isAudioOnly = (ext.compareToIgnoreCase("mp3") == 0)
                    || (ext.compareToIgnoreCase("flac") == 0)
                    || (ext.compareToIgnoreCase("aac") == 0)
                    || (ext.compareToIgnoreCase("m4a") == 0)
                    || (ext.compareToIgnoreCase("wav") == 0)
                    || (ext.compareToIgnoreCase("ogg") == 0)
                    || (ext.compareToIgnoreCase("aiff") == 0)
                    || (ext.compareToIgnoreCase("wma") == 0)
                    || (ext.compareToIgnoreCase("amr") == 0);
            // Video container formats
            boolean isVideoFormat = (ext.compareToIgnoreCase("mp4") == 0)
                    || (ext.compareToIgnoreCase("flv") == 0)
                    || (ext.compareToIgnoreCase("webm") == 0)
                    || (ext.compareToIgnoreCase("asf") == 0)
                    || (ext.compareToIgnoreCase("wmv") == 0);

            // Listed formats are opened in the VideoView; any other format switches to audio mode.
            if (isAudioOnly || isVideoFormat) {
                // Load the source into the VideoView
                videoView.setVideoPath(sourcePath);
                videoView.requestFocus();

                // When VideoView cannot play a file, fall back to audio-only mode
                // so the user can still trim using the Range SeekBar.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        try {
                            // Runs after setUp has returned, so it works on the selection already
                            // set there; returning true marks the error as handled for the
                            // MediaPlayer.
                            setupAudioMode();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true; // Mark error as handled
                    }
                });

                // After the VideoView finishes preparing, initialize the selection bounds and labels
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            lastStartMs = startMs;
                            // A non-positive end falls back to the full length, so the selection
                            // is never empty at zero.
                            if (endMs <= 0) {
                                endMs = durationMs;
                            }
                            lastEndMs = endMs;

                            updateStartLabel();
                            updateEndLabel();

                            // Position VideoView at the starting point (in milliseconds)
                            videoView.seekTo((int) startMs);
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                });
            } else {
                // Other formats: audio-only mode
                setupAudioMode();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used both for unlisted formats and as the VideoView error fallback; it sets the same bounds
     * and labels as onPrepared but does no seek.
     */
    private void setupAudioMode() {
        try {
            // Hide video elements used only in video mode
            controlLayout.setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.layoutMainView)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.currentVideoPosition)).setVisibility(View.GONE);

            // Reset the selection bounds
            lastStartMs = startMs;
            if (endMs <= 0)
                endMs = durationMs;
            lastEndMs = endMs;
            updateStartLabel();
            updateEndLabel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void updateStartLabel() {
        startLabel.setText(ConvertUtils.formatDuration(startMs));
    }

    private void updateEndLabel() {
        endLabel.setText(ConvertUtils.formatDuration(endMs));
    }


    /**
     * Widgets must be looked up before loadSource, because setupPlayer writes to positionLabel,
     * controlLayout and videoView.
     */
    public final void setUp(Context cntx,String path,long  videoduration,View root,int smode){
        context = cntx;
        filePath = path;
        rootView = root;
        durationMs = videoduration;
        sliderMode = smode;

        controlLayout = (RelativeLayout) rootView.findViewById(R.id.layoutControl);
        videoView = (VideoView) rootView.findViewById(R.id.videoview);
        positionLabel = (TextView) rootView.findViewById(R.id.currentVideoPosition);
        startLabel = (TextView) rootView.findViewById(R.id.startVideoPosition);
        endLabel = (TextView) rootView.findViewById(R.id.endVideoPosition);
        seekBarLayout = (LinearLayout) rootView.findViewById(R.id.layoutSeekBar);

        playButton = (ImageButton) rootView.findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    clickplay(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageButton stopButton = (ImageButton) rootView.findViewById(R.id.stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stopVideo(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Move start marker left
        ImageButton btnStartLess = (ImageButton) rootView.findViewById(R.id.btnStartLess);
        btnStartLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    start_less(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Move start marker right
        ImageButton btnStartMore = (ImageButton) rootView.findViewById(R.id.btnStartMore);
        btnStartMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    start_more(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageButton btnEndLess = (ImageButton) rootView.findViewById(R.id.btnEndLess);
        btnEndLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    end_less(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Move end marker right
        ImageButton btnEndMore = (ImageButton) rootView.findViewById(R.id.btnEndMore);
        btnEndMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    end_more(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        flagStartButton = (ImageButton) rootView.findViewById(R.id.flagstart);
        flagStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setStartAtPosition(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Set the end marker at the current playing position
        flagEndButton = (ImageButton) rootView.findViewById(R.id.flagend);
        flagEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setEndAtPosition(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Progress Seek
        seekProgress = (ProgressBar) rootView.findViewById(R.id.progressSeek);
        if (seekProgress != null) {
            seekProgress.setVisibility(View.GONE);
        }

        // Initialize selection variables
        sourcePath = "";
        startMs = 0;
        // The default selection covers the whole media, from 0 to durationMs.
        endMs = durationMs;
        lastStartMs = 0;
        lastEndMs = 0;

        positionLabel.setText(AppPaths.defaultTimeText);

        // loadSource runs with the host's path, so waveform and playback share one source.
        sourcePath = filePath;
        // Configure the player for the selected source
        loadSource();
        updateStartLabel();
        updateEndLabel();

        if(rangeSlider == null) {
            // Create the RangeSeekBar instance
            rangeSlider = new RangeSeekBar<>(0.0d, durationMs / 1000.0d, context);
            // Set the initial range (ms to the bar's seconds)
            rangeSlider.setSelectedMin(startMs / 1000.0d);
            rangeSlider.setSelectedMax(endMs / 1000.0d);
            rangeSlider.notifyWhileDragging = true;

            // Listen to single-value changes (scrub preview or seeking)
            rangeSlider.singleValueListener = new RangeSeekBar.SingleValueListener() {
                @Override
                public void onValueChanged(Object value) {

                    // Seconds to milliseconds: 12.345 becomes 12345; a value before startMs is
                    // raised to startMs, and one at or past endMs is ignored.
                    long thumbValue = (long) (((Double) value).doubleValue() * 1000.0d);
                    if (thumbValue < startMs) {
                        thumbValue = startMs;
                    }
                    if (thumbValue >= endMs)
                        return;

                    // Marks a manual position, so clickplay resumes from here rather than from
                    // startMs.
                    isSeeking = true;
                    videoView.seekTo((int) thumbValue);

                    positionLabel.setText(ConvertUtils.formatDuration((long) videoView.getCurrentPosition()));
                    float currentPosition = videoView.getCurrentPosition() / 1000f;
                    float max = durationMs / 1000f;

                    rangeSlider.setPlayedProgress(currentPosition, max);
                }
            };
            // Listen to range selection changes (start/end)
            rangeSlider.rangeListener = new RangeSeekBar.RangeValueListener() {
                @Override
                public void onRangeChanged(Object startVal, Object endVal) {
                    Double startValue = (Double)startVal;
                    Double endValue = (Double)endVal;
                    try {
                        rangeSlider.notifyWhileDragging = true;

                        // Example: with last bounds 2000 and 9000, dragging the end thumb to 8.5
                        // gives startMs 2000 unchanged and endMs 8500, so only the end branch
                        // seeks and relabels; if both changed, only the start branch runs.
                        endMs = (long) (((Double) endVal).doubleValue() * 1000.0d);
                        startMs = (long)  (startValue.doubleValue() * 1000.0d);

                        // A thumb move clears the manual position, so the next play starts from
                        // startMs.
                        isSeeking = false;

                        if (startMs != lastStartMs) {
                            videoView.seekTo((int)startMs);
                            lastStartMs = startMs;
                            updateStartLabel();
                        } else if (endMs != lastEndMs) {
                            videoView.seekTo((int) endMs);
                            lastEndMs = endMs;
                            updateEndLabel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Insert the RangeSeekBar into the container
            seekBarLayout.addView(rangeSlider);

            // Generate waveform from the source file
            try {
                // The waveform gets the length in milliseconds as an int and the slider mode from
                // the host.
                rangeSlider.setWaveform(sourcePath, (int) (durationMs), sliderMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Sets the start marker at the current playing position. */
    public void setStartAtPosition(View view) {
        try {
            if (sourceUri == null)
                return;
            // vibrate
            Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            v.vibrate(15);

            // The new start is the playhead's current position in milliseconds, mirrored to the
            // bar in seconds.
            startMs = videoView.getCurrentPosition();
            rangeSlider.setSelectedMin(startMs / 1000.0d);
            updateStartLabel();

            lastStartMs = startMs;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Sets the end marker at the current playing position. */
    public void setEndAtPosition(View view) {
        try {
            if (sourceUri == null)
                return;
            // vibrate
            Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            v.vibrate(15);

            endMs = videoView.getCurrentPosition();
            rangeSlider.setSelectedMax(endMs / 1000.0d);
            updateEndLabel();

            lastEndMs = endMs;
            videoView.seekTo((int) endMs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clickplay(View view) {
        try {
            if (sourceUri == null)
                return;
            // vibrate
            Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            v.vibrate(15);

            if (!videoView.isPlaying()) {
                // Example: with startMs 3000 and no manual position, play jumps to 3000; after a
                // scrub or a pause it starts from where the playhead is.
                if (!isSeeking)
                    videoView.seekTo((int) startMs);
                isSeeking = false;
                videoView.start();
                // Starts the 40 ms polling loop that updates labels and stops near endMs.
                playHandler.postDelayed(updatePro, 40);
                playButton.setImageResource(R.drawable.pause);
            } else {
                videoView.pause();
                // Pausing marks a manual position so the next play resumes here.
                isSeeking = true;
                playButton.setImageResource(R.drawable.play);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void stopVideo(View view) {
        try {
            // vibrate
            Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            v.vibrate(15);

            float max = durationMs / 1000f;
            float currentPosition = 0;
            rangeSlider.setPlayedProgress(currentPosition, max);
            // Stop resets the played progress to 0 and shows the start time, then parks the
            // playhead at startMs.
            positionLabel.setText(ConvertUtils.formatDuration((long) (int) startMs));
            videoView.pause();
            isSeeking = true;
            videoView.seekTo((int) startMs);
            playButton.setImageResource(R.drawable.play);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object.
     */
    Handler playHandler = new Handler() ;

    Handler seekHandler = new Handler() ;

    /**
     * Counts 40 ms ticks so the waveform is redrawn every 6 ticks, about every 240 ms.
     */
    int tickCounter = 0;

    // Polls the playing position every 40 ms
    final Runnable updatePro = new Runnable() {
        @Override
        public void run() {
            try {
                tickCounter++;

                positionLabel.setText(ConvertUtils.formatDuration((long) videoView.getCurrentPosition()));
                float max = durationMs / 1000f;
                float currentPosition = videoView.getCurrentPosition() / 1000f;

                // Update the waveform progress only every 6 ticks
                if (tickCounter >= 6) {
                    rangeSlider.setPlayedProgress(currentPosition, max);
                    tickCounter = 0;
                }

                // Playback stops 150 ms early: with endMs 9000 it stops once the position reaches
                // 8850, and the loop is not reposted.
                if (videoView.getCurrentPosition() >= endMs - 150) {
                    stopAtEnd();
                } else {
                    playHandler.postDelayed(updatePro, 40);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Acts only while playing; unlike stopVideo it clears isSeeking, so the next play seeks to
     * startMs again.
     */
    public final void stopAtEnd() {
        try {
            if (videoView.isPlaying()) {
                float max = durationMs / 1000f;
                float currentPosition = 0;
                rangeSlider.setPlayedProgress(currentPosition, max);
                positionLabel.setText(ConvertUtils.formatDuration((long) (int) startMs));
                videoView.pause();
                isSeeking = false;
                videoView.seekTo((int) startMs);
                playButton.setImageResource(R.drawable.play);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Moves the start marker 100 ms earlier. */
    public void start_less(View view) {
        try {
            // vibrate
            Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            v.vibrate(20);

            // The start cannot go below zero: from 50 the step would give -50, so nothing changes.
            if (startMs - 100 >= 0) {
                startMs = startMs - 100;
                rangeSlider.setSelectedMin(startMs / 1000.0d);
                updateStartLabel();
                lastStartMs = startMs;
                videoView.seekTo((int) startMs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Moves the start marker 100 ms later. */
    public void start_more(View view) {
        try {
            // vibrate
            Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            v.vibrate(20);

            // The start must stay below the end: with start 8950 and end 9000 the step to 9050 is
            // refused.
            if (startMs + 100 < endMs) {
                startMs = startMs + 100;
                rangeSlider.setSelectedMin(startMs / 1000.0d);
                updateStartLabel();
                lastStartMs = startMs;
                videoView.seekTo((int) startMs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Moves the end marker 100 ms earlier. */
    public void end_less(View view) {
        try {
            // vibrate
            Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            v.vibrate(20);

            // The end must stay above the start: with start 8950 and end 9000 the step to 8900 is
            // refused.
            if (endMs - 100 > startMs) {
                endMs = endMs - 100;
                rangeSlider.setSelectedMax(endMs / 1000.0d);
                updateEndLabel();
                lastEndMs = endMs;
                videoView.seekTo((int) endMs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Moves the end marker 100 ms later. */
    public void end_more(View view) {
        try {
            // vibrate
            Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            v.vibrate(20);

            // The end may not pass the length: with end 95450 and length 95500 the step to 95550
            // is refused.
            if (endMs + 100 <= durationMs) {
                endMs = endMs + 100;
                rangeSlider.setSelectedMax(endMs / 1000.0d);
                updateEndLabel();
                lastEndMs = endMs;
                videoView.seekTo((int) endMs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
