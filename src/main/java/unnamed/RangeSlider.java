/*
 * Draws a horizontal range slider over a waveform picture of an audio source and reports touched
 * values as numbers of type T. Thumb and progress positions are kept as fractions of the view
 * width. valueAt maps a fraction linearly between min and max, and NumberType boxes the result in
 * the same class as the bounds. The first onDraw creates a bitmap the size of the view and starts
 * a thread. That thread runs FFmpeg on sourcePath, waits on the volatile flag its callback clears,
 * and paints the resulting PNG into that bitmap. Later draws copy the bitmap under the highlight
 * band. Touches near a thumb move that thumb, and other touches move the current position and
 * notify the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.dralatro.mp3converter.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * T fixes the boxed type returned by valueAt. The constructor throws IllegalArgumentException when
 * min is not one of the classes that NumberType recognises.
 */
public final class RangeSlider<T extends Number> extends AppCompatImageView {
	/**
	 * With 1, the worker draws the waveform into the bottom third over a dim strip. With any other
	 * value, it stretches the waveform over the whole view. The value is read on the worker thread
	 * when the waveform is drawn.
	 */
	public int displayMode = 1;
	public int leftPadding;
	public int rightPadding;
	/**
	 * These are reused on every draw so that onDraw allocates nothing per frame.
	 */
	public RectF barRect = new RectF();
	public Rect srcRect = new Rect();
	public Rect dstRect = new Rect();
	
	/**
	 * The bounds are also kept as doubles so interpolation works the same for every T, and only
	 * min decides the boxing type.
	 */
	public RangeSlider(T min, T max, Context ctx) {
		super(ctx);
        lowerBound = min;
        upperBound = max;
        
        this.min = min.doubleValue();
        this.max = max.doubleValue();

        numberType = NumberType.fromNumber(min);
		
        setFocusable(true);
        setFocusableInTouchMode(true);
        // touchSlop is the distance a finger on a thumb must travel before a drag starts in the
        // non-dragging branch of ACTION_MOVE.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		
	}
	
	/**
	 * Receives the value at currentPosition when a touch lands away from both thumbs.
	 */
	public interface ValueListener<T> {
		void onValueChanged(T value);
    }
	
	public interface Snapper<T> {
		
	}

    public ValueListener<T> listener;
    private Snapper<T> snapper; 
	
	/**
	 * This is the FFmpeg input. It is read once by the waveform thread, so it must be set before
	 * the first onDraw.
	 */
	public String sourcePath;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Field initializers run after super(ctx), so getResources is usable while these bitmaps are
     * decoded at construction.
     */
    private final Bitmap backgroundBitmap =
            BitmapFactory.decodeResource(getResources(), R.drawable.backvideothumb);
    private final Bitmap leftThumb =
            BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal_left);
    private final Bitmap pressedLeftThumb =
            BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
    private final Bitmap rightThumb =
            BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal_right);
    private final Bitmap pressedRightThumb =
            BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed_right);
    final float leftThumbWidth = leftThumb.getWidth();
    private final float backgroundWidth = backgroundBitmap.getWidth();
    /**
     * This is the hit radius for thumbs. For example, a 40 px thumb bitmap gives 20 px on either
     * side of the thumb's x.
     */
    private final float halfThumbWidth = 0.5f * leftThumbWidth;
    private final float halfThumbHeight = 0.5f * leftThumb.getHeight();
    private final float shadowOffset = 0.3f * halfThumbHeight;
    private final float thumbOffset = halfThumbWidth;

    private float touchStartX;
    /**
     * These positions are fractions in [0, 1] of the view width. Only minPosition and maxPosition
     * survive instance-state saving.
     */
    private double minPosition = 0;
    private double maxPosition = 1;
    private double currentPosition = 0;
	private Thumb pressedThumb = null;
	private final T lowerBound;
    private final T upperBound;
    
	public final double min;
    public final double max;
    public boolean continuous = false;
    /**
     * This is the fraction where the highlight band ends and the white marker sits. Touching a
     * thumb resets it to 0.
     */
    public double bufferedPosition = 0;
    private boolean dragging;
    /**
     * This is replaced by a real pointer id on ACTION_DOWN, before moveActiveThumb first looks it
     * up.
     */
    private int activePointerId = 255;
    private int touchSlop;
    private final NumberType numberType;
    public Thread waveformThread;
    
    public boolean initialized = false;
    

	
	public Thread workerThread;
    Bitmap waveformBitmap;
    Canvas waveformCanvas;
	boolean waveformReady = false;
	
	public Context context;
	String waveformPath;
	
	/**
	 * The method is synchronized with onMeasure on this view, but the waveform thread draws into
	 * waveformCanvas without taking that lock.
	 */
	@Override
    protected final synchronized void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

        try {
            if (waveformBitmap != null) {
                // The full bitmap is scaled into the view bounds, so the drawn image follows the
                // current view size even though the bitmap keeps the size of the first draw.
                srcRect.set(0, 0, waveformBitmap.getWidth() - 1, waveformBitmap.getHeight() - 1);
                dstRect.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(waveformBitmap, srcRect, dstRect, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        barRect.set(thumbOffset, 0.5f * (getHeight() - shadowOffset), getWidth() - thumbOffset, 0.5f * (getHeight() + shadowOffset));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);


        try {
            // For example, with width 800, minPosition 0.25 and bufferedPosition 0.5, the band
            // spans x 200 to 400. The marker then starts at 400 and is 10% of the height wide,
            // which is 12 px for a height of 120.
            barRect.set(fractionToX(minPosition), 0, fractionToX(bufferedPosition), getHeight());
            paint.setColor(COLOR_HIGHLIGHT);
            canvas.drawRect(barRect, paint);
            paint.setColor(Color.WHITE);
            barRect.set(fractionToX(bufferedPosition), 0, fractionToX(bufferedPosition) + getHeight() * 0.1f, getHeight());

            canvas.drawRect(barRect, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The initialized flag makes this block run on the first draw only, so the waveform is
        // generated once using the view size at that moment.
        if (!initialized) {
			initialized = true;
			
			try {
        		if (waveformBitmap != null) {
        			waveformBitmap.recycle();
            		waveformBitmap = null;
            	}
            	
            	if (waveformCanvas != null) waveformCanvas = null;
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	try {
				// If the view has zero width or height, createBitmap throws. That exception is
				// caught here, and no waveform bitmap or canvas exists afterwards.
				waveformBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            	waveformCanvas = new Canvas(waveformBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
			waveformThread = new Thread() {
                @Override
                public final void run() {
                	try {
		    			String source = sourcePath;
		    			// Its own paint: onDraw sets the colours of the shared one on the UI thread.
		    			Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		    			
		    			// The fixed temporary name is deleted first so that an image left by an
		    			// earlier run is not mistaken for this run's output.
		    			waveformPath = AppPaths.tmpDir + "waveform.png";
		    			File file = new File(waveformPath);
		    			if (file.exists()) file.delete();
		    			
		    			List<String> command = new ArrayList<>();
		    			command.add("-i");
						command.add(source);
						
						command.add("-filter_complex");
		    			// The showwavespic filter renders the whole input as one 800x120 image in
		    			// white. The options -frames:v 1 and -y keep it to one frame and let it
		    			// overwrite the file.
		    			command.add("showwavespic=s=800x120:colors=#FFFFFF");
		    			
		    			command.add("-frames:v");
		    			command.add("1");
		    			
		    			command.add("-y");
		    			command.add(waveformPath);

		    			// Executes FFmpeg with command specified by a string array
		    			waitingForFfmpeg = true;
		    			// executeAsync returns at once. Every branch of the callback clears
		    			// waitingForFfmpeg, whatever the return code, so the polling loop below
		    			// always ends once the callback runs.
		    			FFmpegRunner.executeAsync(ConvertUtils.toStringArray(command), new FfmpegCallback() {
        					@Override
        					public final void onComplete(int rc) {
        						if (rc == 0) {
      								waitingForFfmpeg = false;
        						 	Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
        						} else if (rc == 255) {
        							waitingForFfmpeg = false;
        						  	Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
        						} else {
        							waitingForFfmpeg = false;
        						  	Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", rc));
        						}
        					}
		    			});
		

		    			while (waitingForFfmpeg) Thread.sleep(100);

		    			file = new File(waveformPath);
		    			
		    			
		
		    			// Whether the output file exists decides success. Without the file,
		    			// waveformReady is still set, but nothing is painted.
		    			if (file.exists()) {
							waveformReady = true;
							
							boolean shared = (displayMode == 1);
							
							RectF rect;
							if (shared) {
								// For example, with a height of 120 the strip covers y 80 to 120,
								// filled with the translucent black of COLOR_DIM.
								rect = new RectF(0, (getHeight() - getHeight() / 3), getWidth(), getHeight());
								wavePaint.setColor(COLOR_DIM);
								waveformCanvas.drawRect(rect, wavePaint);
						        
								int thumbSize = (int) leftThumbWidth;
						        
							    	File f = new File(waveformPath);
							    	Bitmap bitmap;
							    	if (f.exists()) {
							    		BitmapFactory.Options options = new BitmapFactory.Options();
							    		bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
						        
								        // For example, with width 800 and a 40 px thumb, the
								        // waveform is scaled to 760x40 and drawn at x 20, y 80.
								        waveformCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, (getWidth() - thumbSize), getHeight() / 3, true),
								        		thumbSize / 2, (getHeight() - getHeight() / 3), wavePaint);
								        bitmap.recycle();
							    	}
						    } else {
						    		File f = new File(waveformPath);
							    	Bitmap bitmap;
							    	if (f.exists()) {
							    		BitmapFactory.Options options = new BitmapFactory.Options();
							    		bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
						        
								        // The waveform is stretched to the full view size, with no
								        // inset and no dim strip.
								        waveformCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true), 0, 0, wavePaint);
								        bitmap.recycle();
							    		
							    	}
						    	}
						    	
		                		
		    			} else {
		    				waveformReady = true;
		    			}
		    			
		    			// postInvalidate is used because this runs off the UI thread. It schedules
		    			// an onDraw that copies the freshly painted bitmap.
		    			postInvalidate();
		    			
		    			// The PNG is needed only until it has been decoded into waveformCanvas, so
		    			// it is removed here.
		    			new File(waveformPath).delete();
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
            };

            waveformThread.start();
		}
	}

	/**
	 * The field is volatile so the worker's polling loop sees the write made by the FFmpeg
	 * callback.
	 */
	volatile boolean waitingForFfmpeg;
	public static final int COLOR_BLUE = Color.argb(255, 51, 181, 229);
	public static final int COLOR_RED = Color.argb(255, 233, 75, 53);
	public static final int COLOR_SHADOW = Color.argb(180, 0, 0, 0);
	public static final int COLOR_DIM = Color.argb(160, 0, 0, 0);
	public static final int COLOR_WHITE = Color.argb(255, 255, 255, 255);
    public static final int COLOR_HIGHLIGHT = Color.argb(120, 123, 165, 152);
    /**
     * Width is the spec size, or 200 when unconstrained. Height is the thumb bitmap height, cut to
     * the spec size when one is given. For example, a 60 px thumb under a 48 px limit gives 48.
     */
    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec, 
                                          int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = 200; // default width when unconstrained
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = leftThumb.getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);            
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state is the Bundle built by onSaveInstanceState, with the same
        // "SUPER", "MIN" and "MAX" keys.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minPosition = bundle.getDouble("MIN");
        maxPosition = bundle.getDouble("MAX");
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", minPosition);
        bundle.putDouble("MAX", maxPosition);

        return bundle;
    }

    /**
     * Handles thumb selection and movement. Without a pressed thumb, moves the
     * current position and notifies the listener.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) 
	{
        // Returning false lets a disabled slider pass the gesture to its parent.
        if (!isEnabled()) {
            return false;
        }

        int pointerIndex;
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // The finger of the last pointer becomes the one that later moves are read from.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                touchStartX = event.getX(pointerIndex);

                final float x = touchStartX;
                final boolean hitMin = isNearThumb(x, minPosition);
                final boolean hitMax = isNearThumb(x, maxPosition);

                Thumb t = null;
                // When both thumbs are within reach, a touch in the right half takes MIN and one
                // in the left half takes MAX. For example, x 500 of 800 gives 0.625, which selects
                // MIN.
                if (hitMin && hitMax) {
                    t = 0.5f < (x / getWidth()) ? Thumb.MIN : Thumb.MAX;
                } else if (hitMin) {
                    t = Thumb.MIN;
                } else if (hitMax) {
                    t = Thumb.MAX;
                }

                pressedThumb = t;

                // A thumb press starts dragging at once, moves the thumb to the finger, and stops
                // a scrolling parent from taking the gesture.
                if (null != pressedThumb) {
                    setPressed(true);
                    bufferedPosition = 0;
                    invalidate();
                    dragging = true;
                    moveActiveThumb(event);
                    disallowParentIntercept();
                } else {
                    // Away from the thumbs, currentPosition moves only when a listener exists, and
                    // the new value is reported straight away.
                    if (null != listener) {
                        moveActiveThumb(event);
                        listener.onValueChanged(getCurrentValue());
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (null != pressedThumb) {
                    bufferedPosition = 0;
                    if (dragging) {
                        moveActiveThumb(event);
                    } else {
                        // This path runs only when a thumb is pressed but not yet dragging. The
                        // drag starts once the finger has moved more than touchSlop from
                        // touchStartX.
                        pointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);
                        if (Math.abs(x - touchStartX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            dragging = true;
                            moveActiveThumb(event);
                            disallowParentIntercept();
                        }
                    }
                    if (continuous) {
                        if (null != snapper) {
                            final T minValue = getMinValue();
                            final T maxValue = getMaxValue();

                        }
                    }
                } else {
                    if (null != listener) {
                        moveActiveThumb(event);
                        listener.onValueChanged(getCurrentValue());
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Releasing a thumb applies the final position, clears the pressed state and drops
                // the thumb selection, so the next gesture starts fresh.
                if (null != pressedThumb) {
                    if (dragging) {
                        moveActiveThumb(event);
                        dragging = false;
                        setPressed(false);
                    } else {
                        dragging = true;
                        moveActiveThumb(event);
                        dragging = false;
                    }

                    bufferedPosition = 0;
                    invalidate();
                    pressedThumb = null;

                    if (null != snapper) {
                        final T minValue = getMinValue();
                        final T maxValue = getMaxValue();
                    }
                }
				return true;
            }
            // The break falls through to the invalidate at the end, so the view is redrawn without
            // the pressed state.
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    dragging = false;
                    setPressed(false);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest finger takes over as the active pointer, and its x becomes the new
                // start for slop checks.
                final int index = event.getPointerCount() - 1;
                touchStartX = event.getX(index);
                activePointerId = event.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
            	// This extracts the index of the finger that went up. If it was the active one,
            	// control passes to the pointer at index 0, or at index 1 when index 0 lifted.
            	final int liftedIndex = (event.getAction() &
                        MotionEvent.ACTION_POINTER_INDEX_MASK) >>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(liftedIndex) == this.activePointerId) {
                	final int newPointerIndex =
                             liftedIndex == 0 ? 1 : 0;
                     touchStartX = event.getX(newPointerIndex);
                     activePointerId = event.getPointerId(newPointerIndex);
                }

                invalidate();
                return true;
            }
            default:
                return true;
        }
        invalidate();

        return true;
    }
		
    /**
     * Moves the currently pressed thumb.
     *
     * @param event Touch event
     */
    private final void moveActiveThumb(MotionEvent event) {
        // The x of the active pointer is turned into a clamped fraction, which then goes to the
        // pressed thumb, or to currentPosition when no thumb is pressed.
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);
        if (Thumb.MIN.equals(pressedThumb)) {
            setMinPosition(xToFraction(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setMaxPosition(xToFraction(x));
        } else {
            setCurrentPosition(xToFraction(x));
        }
    }

    /**
     * Tests if the given X-coordinate is within half a thumb width of the given
     * thumb.
     *
     * @param touchX
     *            The X-coordinate of the touch action (DOWN).
     * @param fraction
     *            The relative position of the thumb on the slider.
     * @return true if the thumb was pressed; false otherwise.
     */
    private boolean isNearThumb(float touchX, double fraction) {
        // For example, a thumb at fraction 0.5 on an 800 px view sits at x 400, so with a 20 px
        // half width any touch from 380 to 420 counts as a hit.
        final float screenPos = fractionToX(fraction);
        return Math.abs(touchX - screenPos) <= halfThumbWidth;
    }

    /**
     * Sets the current position, clamped to [0..1].
     *
     * @param pos Relative position [0..1]
     */
    private void setCurrentPosition(final double pos) {
        // The value is clamped into [0, 1]. For example, 1.3 becomes 1 and -0.2 becomes 0.
        currentPosition = Math.max(0, Math.min(1, Math.min(pos, 1)));
    }

    /**
     * This is the inverse of valueAt. For example, with min 0 and max 200, the value 50 gives
     * 0.25. A zero range returns 0 instead of dividing by zero.
     */
    public final double valueToFraction(T value) {
        if (0 == max - min) {
            return 0;
        } else {
            return (value.doubleValue() - min) / (max - min);
        }
    }

    private T valueAt(final double pos) {
        // The value is interpolated linearly and then boxed. For example, min 10, max 110 and pos
        // 0.25 give 35.0, which becomes an Integer 35 when the bounds are Integers.
        return (T) numberType.toNumber(min + pos * (max - min));
    }

    /**
     * Converts a fraction between [0..1] to a linear scale on the X-axis.
     *
     * @param pos The relative position on the slider.
     * @return The linear x-value.
     */
    private float fractionToX(double pos) {
        // The mapping uses the full width with no thumb inset, so 0 is the left edge and 1 the
        // right edge.
        return (float) (pos * getWidth());
    }

    /**
     * Converts a linear scale on the X-axis to a fraction between [0..1].
     *
     * @param x The x-value.
     * @return The relative position on the slider.
     */
    private double xToFraction(float x) {
        // A view that has not been laid out has width 0, and then every x maps to 0. Otherwise the
        // result is clamped, so touches outside the view pin to an end.
        final int width = getWidth();
        if (0 < width) {
            final double rel = x / width;
            return Math.min(1, Math.max(0, rel));
        } else {
            return 0;
        }
    }

    /**
     * Sets the MIN thumb position.
     *
     * @param fraction The relative position [0..1].
     */
    public final void setMinPosition(double fraction) {
        // The fraction is clamped into [0, 1] on its own, without comparison to maxPosition, and
        // the view is redrawn.
        minPosition = Math.max(0, Math.min(1, Math.min(fraction, 1)));
        invalidate();
    }

    /**
     * Sets the MAX thumb position.
     *
     * @param fraction The relative position [0..1].
     */
    public final void setMaxPosition(double fraction) {
        // This clamps like setMinPosition and does not compare the value with minPosition.
        maxPosition = Math.max(0, Math.min(1, Math.max(fraction, 0)));
        invalidate();
    }

    public final void setBufferedProgress(double current, double duration) {
    	try {
	    	if (duration > 0) {
	            // For example, 30 out of a duration of 120 gives 0.25. A duration of zero or less
	            // resets the marker to the left end.
	            bufferedPosition = (current / duration);
	        } else {
	        	bufferedPosition = 0;
	        }
    	} catch (Exception e) {
    		bufferedPosition = 0;
    	}

        invalidate();
    }


    /**
     * Returns the value of the MAX-thumb.
     */
    private T getMaxValue() {
		return valueAt(maxPosition);
	}

	/**
     * Returns the current value.
     */
    private T getCurrentValue() {
    	return valueAt(currentPosition);
    }

    /**
     * Returns the value of the MIN-thumb.
     */
    private T getMinValue() {
		return valueAt(minPosition);
	}

    /**
     * This is called when a thumb drag starts, so that an enclosing scrollable parent stops
     * intercepting the rest of the gesture.
     */
    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    enum Thumb {
        MIN, MAX
    }

    /**
     * These are the boxed classes the slider can report values in. fromNumber picks one from the
     * lower bound, and toNumber creates values of that class.
     */
    enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Each check is an exact instanceof test on a JDK class. Any other Number subclass, such
         * as AtomicInteger, reaches the throw.
         */
        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" +
                    value.getClass().getName() + "' is not supported");
        }

        /**
         * The integral types use Java narrowing casts, which truncate toward zero. For example,
         * 3.9 becomes 3 as an INTEGER. BYTE wraps out-of-range values, so 300.0 becomes 44.
         */
        public final Number toNumber(double value) {
            switch (this) {
                case LONG:
                    return new Long((long) value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            // Every constant has a case above, so this throw only gives the compiler a path that
            // does not return.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }
}
