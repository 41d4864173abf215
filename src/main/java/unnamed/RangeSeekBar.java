/*
 * Draws a two-thumb selector over a fixed numeric range, with played progress inside the selection
 * and a waveform image of a media file behind it. The selection is held as two ratios in [0, 1]:
 * ratioToX and pixelToRatio convert between ratios and pixels, and NumberType turns ratios back
 * into values of T for the listeners. onTouchEvent picks a thumb on ACTION_DOWN, moves it with the
 * active pointer and reports through RangeValueListener, while touches away from the thumbs go to
 * SingleValueListener. setWaveform must run before the first draw. That draw then starts a thread
 * that renders the waveform with FFmpeg into an offscreen buffer.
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
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Android Widget for selecting a range of values between a minimum and a maximum.
 * Also shows the played progress inside the selected range and a waveform of a media file.
 *
 * @param <T> the Number type of the range e.g. Integer, Long, Double...
 */
public final class RangeSeekBar<T extends Number> extends AppCompatImageView {

    /**
     * Source and destination rectangles for copying bitmapBuffer onto the view; both are allocated
     * in setWaveform and reset on every draw.
     */
    Rect srcRect;
    public static final int COLOR_BLUE = Color.argb(255, 51, 181, 229);
    public static final int COLOR_RED = Color.argb(255, 233, 75, 53);

    /**
     * Translucent black laid over the parts of the view outside the selected range.
     */
    public static final int SHADOW_OVERLAY = Color.argb(180, 0, 0, 0);

    /**
     * Translucent black drawn into the buffer under the waveform when waveformStyle is 1.
     */
    public static final int MASK_COLOR = Color.argb(160, 0, 0, 0);

    public static final int COLOR_WHITE = Color.argb(255, 255, 255, 255);

    /**
     * Fill for the part of the selection already played, from the min thumb to playedRatio.
     */
    public static final int SELECTED_RANGE_COLOR = Color.argb(120, 123, 165, 152);


    Rect dstRect;

    /**
     * Offscreen bitmap the size of the view. The waveform thread paints into it through
     * bufferCanvas, and every onDraw scales it onto the view first, so everything else draws over
     * it.
     */
    Bitmap bitmapBuffer;

    Canvas bufferCanvas;

    /**
     * Used both by onDraw and by the waveform thread, each of which sets its color before drawing.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    RectF rangeRect;

    /**
     * Reused to measure the loading text in onDraw.
     */
    Rect textBounds;
    /**
     * Decoded from resources while the instance is constructed, so their sizes are known before
     * layout; the size of the normal left thumb drives the geometry below.
     */
    private final Bitmap backgroundThumb = BitmapFactory.decodeResource(getResources(), com.dralatro.mp3converter.R.drawable.backvideothumb);
    private final Bitmap thumbLeftNormal = BitmapFactory.decodeResource(getResources(), com.dralatro.mp3converter.R.drawable.seek_thumb_normal_left);
    private final Bitmap thumbLeftPressed = BitmapFactory.decodeResource(getResources(), com.dralatro.mp3converter.R.drawable.seek_thumb_pressed);
    private final Bitmap thumbRightNormal = BitmapFactory.decodeResource(getResources(), com.dralatro.mp3converter.R.drawable.seek_thumb_normal_right);
    private final Bitmap thumbRightPressed = BitmapFactory.decodeResource(getResources(), com.dralatro.mp3converter.R.drawable.seek_thumb_pressed_right);

    /**
     * Also used as the total horizontal margin around the waveform image, half on each side.
     */
    final float thumbWidth = thumbLeftNormal.getWidth();

    private final float backgroundWidth = backgroundThumb.getWidth();

    /**
     * Half sizes let drawThumb centre a thumb bitmap on its x position and on the view's vertical
     * middle.
     */
    private final float thumbHalfWidth = 0.5f * thumbWidth;

    private final float thumbHalfHeight = 0.5f * thumbLeftNormal.getHeight();

    private final float shadowHeight = thumbHalfHeight * 0.3f;

    /**
     * Pixel distance from each view edge to the centre of a thumb at ratio 0 or 1, so a thumb at
     * either end is drawn fully inside the view.
     */
    private final float edgeInset = thumbHalfWidth;

    private final T minNumber;

    private final T maxNumber;

    /**
     * The bounds as doubles, used for all ratio and value arithmetic.
     */
    private final double rangeMin;

    private final double rangeMax;

    /**
     * Chosen from the class of minValue and used to build values of T from computed doubles.
     */
    private final NumberType numberType;

    public RangeValueListener<T> rangeListener;

    public SingleValueListener<T> singleValueListener;

    /**
     * Selection start and end as fractions of the track; setMinRatio and setMaxRatio keep 0 <=
     * minRatio <= maxRatio <= 1.
     */
    private double minRatio = 0d;

    private double maxRatio = 1d;

    /**
     * Position of a touch that grabbed no thumb, reported to singleValueListener; it is capped at
     * maxRatio and is not drawn.
     */
    private double pressedRatio = 0d;

    /**
     * Thumb being dragged, or null when the touch grabbed none; onDraw draws the matching thumb
     * with its pressed bitmap.
     */
    private Thumb pressedThumb = null;

    /**
     * When true, rangeListener hears every ACTION_MOVE of a thumb; otherwise it hears only the
     * release or the cancel.
     */
    public boolean notifyWhileDragging = false;
    String mediaPath;
    private Context context;
    /**
     * Playback position as a fraction of the track, set by setPlayedProgress. Any thumb drag,
     * setSelectedMin or setSelectedMax resets it to 0, and onDraw raises it to at least minRatio.
     */
    private double playedRatio = 0d;

    /**
     * Pointer id that drags follow; reassigned on ACTION_DOWN, on ACTION_POINTER_DOWN and when
     * that pointer lifts.
     */
    private int activePointerId = 255;

    /**
     * Platform distance a pointer must travel on ACTION_MOVE before a press that is not yet
     * dragging becomes a drag.
     */
    private int touchSlop;

    private float lastTouchX;

    private boolean isDragging;

    /**
     * Cleared by setWaveform. The next onDraw sets it, rebuilds the buffer and starts one waveform
     * thread, so each setWaveform call yields one rendering.
     */
    private boolean bitmapInitialized = false;

    private Thread initThread;

    /**
     * Latest waveform thread; setWaveform interrupts it, which makes its Thread.sleep throw so
     * that the run ends in its catch.
     */
    private Thread waveformThread;

    /**
     * 1 puts the waveform in the bottom third of the view over MASK_COLOR; any other value
     * stretches it to full height and shows the loading text until waveformReady.
     */
    int waveformStyle = 1;

    private int paddingOffset;

    /**
     * minValue and maxValue fix the range for the life of the view; a minValue of an unsupported
     * Number class makes NumberType.fromNumber throw IllegalArgumentException here.
     */
    public RangeSeekBar(T minValue, T maxValue, Context context) {
        super(context);
        minNumber = minValue;
        maxNumber = maxValue;
        rangeMin = minValue.doubleValue();
        rangeMax = maxValue.doubleValue();
        numberType = NumberType.fromNumber(minValue);
        setFocusable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Inverse of ratioToX, clamped to [0, 1]. With width 1000 and edgeInset 20, x 510 gives (510 -
     * 20) / 960, about 0.51, and x 10 gives 0. A view no wider than both insets, such as one with
     * width 0, returns 0 instead of dividing by zero or by a negative span.
     */
    private double pixelToRatio(float screenCoord) {
        final float width = getWidth();
        if (width <= 2 * edgeInset)
            return 0d;
        else
            return Math.min(1d, Math.max(0d, (screenCoord - edgeInset) / (width - 2 * edgeInset)));
    }

    /**
     * The inner min against maxRatio stops the min thumb from passing the max thumb: with maxRatio
     * 0.4, ratio 0.6 gives 0.4. The outer clamp keeps the result in [0, 1].
     */
    private void setMinRatio(double ratio) {
        this.minRatio = Math.max(0d, Math.min(1d, Math.min(ratio, maxRatio)));
        invalidate();
    }

    /**
     * Picks the left or right bitmap for MIN or MAX, pressed or normal, and offsets it by half its
     * size so it is centred on screenCoord and on the view's vertical middle.
     */
    private void drawThumb(float screenCoord, boolean pressed, RangeSeekBar.Thumb whichThumb, Canvas canvas) {
        if (pressed) {
            if (whichThumb == RangeSeekBar.Thumb.MAX)
                canvas.drawBitmap(thumbRightPressed, screenCoord - thumbHalfWidth, getHeight() * 0.5f - thumbHalfHeight, paint);
            else
                canvas.drawBitmap(thumbLeftPressed, screenCoord - thumbHalfWidth, getHeight() * 0.5f - thumbHalfHeight, paint);
        } else {
            if (whichThumb == RangeSeekBar.Thumb.MIN)
                canvas.drawBitmap(thumbLeftNormal, screenCoord - thumbHalfWidth, getHeight() * 0.5f - thumbHalfHeight, paint);
            else
                canvas.drawBitmap(thumbRightNormal, screenCoord - thumbHalfWidth, getHeight() * 0.5f - thumbHalfHeight, paint);


        }
    }

    /**
     * Reads the active pointer's x and moves whichever thumb is held to that ratio; with no thumb
     * held, it sets pressedRatio instead.
     */
    private final void updatePressedThumb(MotionEvent event) {

        int pointerIndex = event.findPointerIndex(activePointerId);
        float x = event.getX(pointerIndex);
        if (Thumb.MIN.equals(pressedThumb))
            setMinRatio(pixelToRatio(x));
        else if (Thumb.MAX.equals(pressedThumb))
            setMaxRatio(pixelToRatio(x));
        else
            setPressedRatio(pixelToRatio(x));
    }

    /**
     * A touch hits a thumb when it lies within half a thumb width of the thumb's centre, so both
     * thumbs can be hit at once when they are close.
     */
    private boolean isNearThumb(float screenCoord, double ratio) {
        return Math.abs(screenCoord - ratioToX(ratio)) <= thumbHalfWidth;
    }

    /**
     * Same clamping as setMinRatio but without invalidate, since pressedRatio is not drawn.
     */
    private void setPressedRatio(double ratio) {
        this.pressedRatio = Math.max(0d, Math.min(1d, Math.min(ratio, maxRatio)));
    }

    /**
     * Linear map of a value into the range: with range 0..200, value 50 gives 0.25. Values outside
     * the range give ratios outside [0, 1], which the setters clamp; a zero-width range gives 0.
     */
    private double valueToRatio(T value) {
        if (0 == (this.rangeMax - this.rangeMin))
            return 0d;
        else
            return (value.doubleValue() - this.rangeMin) / (this.rangeMax - this.rangeMin);
    }

    /**
     * Mirror of setMinRatio: the max thumb cannot move below minRatio, so with minRatio 0.3, ratio
     * 0.1 gives 0.3.
     */
    private void setMaxRatio(double ratio) {
        this.maxRatio = Math.max(0d, Math.min(1d, Math.max(ratio, minRatio)));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T ratioToValue(double ratio) {
        return (T) numberType.toNumber(rangeMin + ratio * (rangeMax - rangeMin));
    }

    /**
     * With width 1000 and edgeInset 20, ratio 0 maps to x 20, 0.5 to 500 and 1 to 980.
     */
    private float ratioToX(double ratio) {
        return (float) (edgeInset + ratio * (getWidth() - 2 * edgeInset));
    }

    private T getMinValue() {
        return ratioToValue(minRatio);
    }

    private T getPressedValue() {
        return ratioToValue(pressedRatio);
    }

    private T getMaxValue() {
        return ratioToValue(maxRatio);
    }

    /**
     * Once a thumb is grabbed, asks the parent not to take over the gesture, for example to
     * scroll.
     */
    private void requestParentNoIntercept() {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Set the current played progress
     *
     * @param currentPlayedSeconds current played position
     * @param totalSeconds         total duration
     */
    public final void setPlayedProgress(double currentPlayedSeconds, double totalSeconds) {

        try {
            // The ratio is not clamped here: 30 of 120 seconds gives 0.25, and onDraw lifts
            // anything below minRatio up to it. A zero or negative total resets it to 0.
            if (totalSeconds > 0)
                this.playedRatio = currentPlayedSeconds / totalSeconds;
            else
                this.playedRatio = 0d;
        } catch (Exception e) {
            this.playedRatio = 0;
        }

        invalidate();
    }

    /**
     * Moves the min thumb to value, clamped below the max thumb, and clears played progress; a
     * zero-width range pins it at ratio 0.
     */
    public final void setSelectedMin(T value) {
        if (0 == (this.rangeMax - this.rangeMin))
            setMinRatio(0d);
        else
            setMinRatio(valueToRatio(value));
        this.playedRatio = 0;
    }

    /**
     * @param path    media file to draw the waveform from
     * @param padding padding value stored for the waveform
     * @param style   1 draws the waveform over a mask in the lower third, other values draw it at full height
     */
    public final void setWaveform(String path, int padding, int style) {
        // Allocates the rectangles onDraw needs and interrupts running waveform threads. Rendering
        // waits for the view's next draw, since this method does not invalidate and the rendering
        // is started from onDraw.
        try {
            srcRect = new Rect();
            dstRect = new Rect();


            textBounds = new Rect();

            rangeRect = new RectF();

            waveformStyle = style;
            this.paddingOffset = 0;
            if (initThread != null && !initThread.isInterrupted())
                initThread.interrupt();

            if (waveformThread != null && !waveformThread.isInterrupted())
                waveformThread.interrupt();

            this.paddingOffset = padding;
            this.mediaPath = path;
            // Makes the next onDraw rebuild the buffer and start a new waveform thread.
            bitmapInitialized = false;
            waveformProgress = 0;

            context = getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Moves the max thumb to value, clamped above the min thumb, and clears played progress; a
     * zero-width range pins it at ratio 1.
     */
    public final void setSelectedMax(T value) {
        if (0 == (this.rangeMax - this.rangeMin))
            setMaxRatio(1d);
        else
            setMaxRatio(valueToRatio(value));
        this.playedRatio = 0;
    }

    /**
     * Fixed name in AppPaths.tmpDir, so each rendering overwrites and then deletes the same file.
     */
    String waveformPath;

    /**
     * Set before the FFmpeg run starts and cleared by its callback whatever the return code. It is
     * volatile because the waveform thread polls it while the callback writes it.
     */
    volatile boolean waveformLoading;

    /**
     * Draws the widget on the given canvas
     */
    @Override
    protected final synchronized void onDraw(final Canvas canvas) {
        // Layers, bottom to top: the cached waveform buffer, the loading text, the red selection
        // bars, the dark overlays outside the selection, the played fill and marker, and the two
        // thumbs. rangeRect and the other rectangles must already exist from setWaveform.
        super.onDraw(canvas);
        try {
            if (bitmapBuffer != null) {

                srcRect.set(0, 0, bitmapBuffer.getWidth() - 1, bitmapBuffer.getHeight() - 1);
                dstRect.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(bitmapBuffer, srcRect, dstRect, null);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Shown only for styles other than 1, until the waveform thread sets waveformReady.
            if (!waveformReady && waveformStyle != 1) {

                paint.setTextSize(48);
                String text = "Loading...";
                paint.getTextBounds(text, 0, text.length(), textBounds);
                float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                // Measures the text at 48 px and rescales it: on a screen where 48 dp is 96 px, a
                // measured width of 200 gives 48 * 96 / 200 = 23.04 px.
                textSize = (48 * textSize / textBounds.width());

                paint.setTextSize(textSize);
                paint.setColor(Color.GRAY);
                paint.setAntiAlias(true);

                // The text starts 100 px from the left, with its baseline on the vertical middle.
                canvas.drawText(text, 100, getHeight() / 2, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        rangeRect.set(edgeInset, (getHeight() - shadowHeight) * 0.5f, getWidth() - edgeInset, (getHeight() + shadowHeight) * 0.5f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);


        // Red bars, 4% of the view height tall, along the top and bottom edges, spanning only the
        // selection.
        rangeRect.set(ratioToX(minRatio), 0f, ratioToX(maxRatio), getHeight() * 0.04f);
        paint.setColor(COLOR_RED);

        canvas.drawRect(rangeRect, paint);


        rangeRect.set(ratioToX(minRatio), getHeight() - (getHeight() * 0.04f), ratioToX(maxRatio), getHeight());
        paint.setColor(COLOR_RED);
        canvas.drawRect(rangeRect, paint);


        // Dark overlay from the left edge to the min thumb's centre, then from the max thumb's
        // centre to the right edge.
        rangeRect.set(0f, 0f, ratioToX(minRatio), getHeight());
        paint.setColor(SHADOW_OVERLAY);
        canvas.drawRect(rangeRect, paint);

        rangeRect.set(ratioToX(maxRatio), 0f, getWidth(), getHeight());
        paint.setColor(SHADOW_OVERLAY);
        canvas.drawRect(rangeRect, paint);

        canvas.drawLine(ratioToX(minRatio), getHeight(), ratioToX(maxRatio), getHeight(), paint);
        try {
            // Played progress is never drawn left of the selection start.
            if (minRatio > playedRatio)
                playedRatio = minRatio;
            // played part of the selected range
            rangeRect.set(ratioToX(minRatio), getHeight() * 0.04f, ratioToX(playedRatio), getHeight() - (getHeight() * 0.04f));
            paint.setColor(SELECTED_RANGE_COLOR);
            canvas.drawRect(rangeRect, paint);

            paint.setColor(COLOR_WHITE);
            // White marker at the played position, 6% of the view height wide.
            rangeRect.set(ratioToX(playedRatio), getHeight() * 0.04f, ratioToX(playedRatio) + (getHeight() * 0.06f), getHeight() - (getHeight() * 0.04f));
            canvas.drawRect(rangeRect, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(COLOR_RED);

        // Thumbs are drawn last so they sit over the bars and overlays.
        drawThumb(ratioToX(minRatio), Thumb.MIN.equals(pressedThumb), Thumb.MIN, canvas);
        drawThumb(ratioToX(maxRatio), Thumb.MAX.equals(pressedThumb), Thumb.MAX, canvas);

        // Runs once after each setWaveform: frees any old buffer, allocates one matching the
        // current size and starts a thread to render the waveform into it.
        if (!bitmapInitialized) {
            bitmapInitialized = true;
            try {
                if (bitmapBuffer != null) {
                    bitmapBuffer.recycle();
                    bitmapBuffer = null;
                }
                if (bufferCanvas != null) {
                    bufferCanvas = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A view with zero width or height makes createBitmap throw; the exception is
                // printed and bitmapBuffer stays null.
                bitmapBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(bitmapBuffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            waveformThread = new Thread() {
                @Override
                public final void run() {
                    try {
                        // Reads mediaPath once, when the thread starts.
                        String source = mediaPath;
                        waveformPath = AppPaths.tmpDir + "waveform.png";
                        File file = new File(waveformPath);
                        // Removes a leftover image so that its presence after the run reflects
                        // this run alone.
                        if (file.exists())
                            file.delete();

                        List<String> cmd = new ArrayList<String>();
                        cmd.add("-i");
                        cmd.add(source);
                        cmd.add("-filter_complex");


                        // showwavespic renders the whole audio track as one white 800x120 picture;
                        // -frames:v 1 writes a single image and -y overwrites.
                        cmd.add("showwavespic=s=800x120:colors=#FFFFFF");
                        cmd.add("-frames:v");
                        cmd.add("1");
                        cmd.add("-y");
                        cmd.add(waveformPath);

                        waveformLoading = true;
                        // The return code only ends the wait; success is judged below by whether
                        // the image file exists.
                        FFmpegRunner.executeAsync(ConvertUtils.toStringArray(cmd), new FfmpegCallback() {

                            @Override
                            public void onComplete(int returnCode) {
                                // 0 means success, 255 means cancelled
                                if (returnCode == 0) {
                                    waveformLoading = false;
                                    Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
                                } else if (returnCode == 255) {
                                    waveformLoading = false;
                                    Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                                } else {
                                    waveformLoading = false;
                                    Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));
                                }
                            }
                        });
                        // Waits on the callback. An interrupt from setWaveform makes sleep throw,
                        // and the run ends in the catch without drawing.
                        while (waveformLoading) {
                            Thread.sleep(100);
                        }
                        File imageFile = new File(waveformPath);
                        if (file.exists()) {

                            // Set whether or not an image could be drawn, so the loading text
                            // stops either way.
                            waveformReady = true;
                            if (waveformStyle == 1) {
                                // Mask over the bottom third: with height 150 it covers y 100 to
                                // 150.
                                RectF maskRect = new RectF(0, getHeight() - (getHeight() / 3), getWidth(), getHeight());

                                paint.setColor(MASK_COLOR);
                                bufferCanvas.drawRect(maskRect, paint);
                                // The waveform is scaled to the view width less one thumb width
                                // and shifted right by half of that. Since edgeInset is also half
                                // a thumb width, its ends line up with ratioToX(0) and
                                // ratioToX(1).
                                int offset = (int) thumbWidth;

                                File imgFile = new File(waveformPath);

                                if (imgFile.exists()) {

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    Bitmap waveBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                                    Bitmap scaled = Bitmap.createScaledBitmap(waveBitmap,
                                            getWidth() - offset, getHeight() / 3, true);

                                    bufferCanvas.drawBitmap(scaled,
                                            offset / 2, getHeight() - (getHeight() / 3), paint);
                                    waveBitmap.recycle();


                                }


                            } else {

                                // Same horizontal placement as style 1, but at full height from y
                                // 0.
                                int offset = (int) thumbWidth;

                                File imgFile = new File(waveformPath);

                                if (imgFile.exists()) {

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    Bitmap waveBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                                    Bitmap scaled = Bitmap.createScaledBitmap(waveBitmap,
                                            getWidth() - offset, getHeight(), true);

                                    bufferCanvas.drawBitmap(scaled,
                                            offset / 2, 0, paint);
                                    waveBitmap.recycle();

                                }
                            }

                        } else {
                            waveformReady = true;
                        }


                        // postInvalidate, not invalidate, because this runs off the UI thread.
                        postInvalidate();
                        // The image is only needed until it is drawn into the buffer.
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
     * Set by the waveform thread and read by onDraw to hide the loading text.
     */
    boolean waveformReady = false;

    private int waveformProgress;

    /**
     * Saves the normalized min and max values together with the super state.
     */
    @Override
    protected final Parcelable onSaveInstanceState() {
        // Saves only the two ratios; played progress, the waveform and the press state are not
        // kept.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", minRatio);
        bundle.putDouble("MAX", maxRatio);
        return bundle;
    }

    /**
     * Restores the normalized min and max values together with the super state.
     */
    @Override
    protected final void onRestoreInstanceState(final Parcelable parcel) {
        // Expects the Bundle built by onSaveInstanceState and assigns the saved ratios directly.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minRatio = bundle.getDouble("MIN");
        maxRatio = bundle.getDouble("MAX");
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height
     */
    @Override
    protected final synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width is 200 px when the parent leaves it unspecified, and the offered size otherwise.
        // Height is the thumb bitmap's height, shrunk only if the parent offers less. With a 120
        // px thumb and 100 px offered it is 100, and the view never grows taller than the thumb.
        int width = 200;
        if (View.MeasureSpec.UNSPECIFIED != View.MeasureSpec.getMode(widthMeasureSpec))
            width = View.MeasureSpec.getSize(widthMeasureSpec);

        int height = thumbLeftNormal.getHeight();
        if (View.MeasureSpec.UNSPECIFIED != View.MeasureSpec.getMode(heightMeasureSpec))
            height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(width, height);
    }

    /**
     * Handles thumb selection and movement. Notifies listener callback on certain events.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {

        // A disabled view returns false so the event goes elsewhere.
        if (!isEnabled())
            return false;

        int pointerIndex;

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                pointerIndex = ev.findPointerIndex(activePointerId);
                lastTouchX = ev.getX(pointerIndex);

                float screenCoord = lastTouchX;

                Thumb thumb = null;

                boolean minThumbPressed = isNearThumb(screenCoord, minRatio);
                boolean maxThumbPressed = isNearThumb(screenCoord, maxRatio);

                if (minThumbPressed && maxThumbPressed) {
                    // if both thumbs are pressed (they lie on top of each other), choose the one with more room to drag. this avoids
                    // "stealing" the touch event from the other thumb
                    float touchRatio = screenCoord / getWidth();
                    // Example: with width 1000, both thumbs at x 800 and a touch at 805, 0.805 >
                    // 0.5 picks MIN, which has room to move left.
                    if (touchRatio > 0.5f) {
                        thumb = Thumb.MIN;
                    } else {
                        thumb = Thumb.MAX;
                    }
                } else if (minThumbPressed) {
                    thumb = Thumb.MIN;
                } else if (maxThumbPressed) {
                    thumb = Thumb.MAX;
                }

                pressedThumb = thumb;


                // A touch away from both thumbs only updates pressedRatio and notifies
                // singleValueListener if one is set; returning true keeps the later events of this
                // gesture coming.
                if (pressedThumb == null) {
                    if (singleValueListener != null) {
                        updatePressedThumb(ev);
                        singleValueListener.onValueChanged(getPressedValue());
                    }
                    return true;
                }

                // Grabbing a thumb clears played progress and moves the thumb straight to the
                // touch.
                setPressed(true);

                this.playedRatio = 0d;
                invalidate();

                isDragging = true;
                updatePressedThumb(ev);
                requestParentNoIntercept();

                break;

            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    this.playedRatio = 0d;
                    // The else branch applies only while isDragging is false; it starts the drag
                    // once the pointer has moved more than touchSlop from lastTouchX.
                    if (isDragging)
                        updatePressedThumb(ev);
                    else {

                        pointerIndex = ev.findPointerIndex(activePointerId);
                        final float curMoveX = ev.getX(pointerIndex);
                        final float dx = curMoveX - lastTouchX;
                        float absDiff = Math.abs(dx);
                        if (absDiff > touchSlop) {
                            setPressed(true);


                            invalidate();
                            isDragging = true;
                            updatePressedThumb(ev);
                            requestParentNoIntercept();
                        }

                    }

                    if (notifyWhileDragging && rangeListener != null)
                        rangeListener.onRangeChanged(getMinValue(), getMaxValue());
                    break;
                } else {
                    // Moves with no thumb held keep updating pressedRatio for singleValueListener.
                    if (singleValueListener != null) {
                        updatePressedThumb(ev);
                        singleValueListener.onValueChanged(getPressedValue());
                    }
                    return true;
                }
            case MotionEvent.ACTION_UP:
                // Releasing a thumb applies the final pointer position, then always reports the
                // range to rangeListener, whether or not notifyWhileDragging is set.
                if (pressedThumb != null) {
                    this.playedRatio = 0d;
                    if (isDragging) {
                        updatePressedThumb(ev);
                        isDragging = false;
                        setPressed(false);
                    } else {
                        isDragging = true;
                        updatePressedThumb(ev);
                        isDragging = false;
                    }

                    pressedThumb = null;
                    invalidate();
                    if (rangeListener != null) {
                        rangeListener.onRangeChanged(getMinValue(), getMaxValue());
                    }

                    break;
                } else {
                    return true;
                }


            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    setPressed(false);
                }
                // Releases the thumb and reports where the cancelled drag left it, as ACTION_UP
                // does.
                if (pressedThumb != null && rangeListener != null)
                    rangeListener.onRangeChanged(getMinValue(), getMaxValue());
                pressedThumb = null;
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // The pointer that just went down, taken as the last index, becomes the active
                // one, so a second finger takes over the drag.
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();

                break;
            }

            case MotionEvent.ACTION_POINTER_UP:

                // Extracts the index of the lifted pointer from the action's pointer-index bits.
                final int liftedIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (ev.getPointerId(liftedIndex) == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    int newPointerIndex = 0;
                    // Hands off to the other of the first two pointers: if index 0 lifts, index 1
                    // takes over; otherwise index 0 does.
                    if (liftedIndex == 0) {
                        newPointerIndex = 1;
                    } else {
                        newPointerIndex = 0;
                    }
                    lastTouchX = ev.getX(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                invalidate();
                break;
        }
        return true;
    }

    enum Thumb {
        MIN, MAX
    }

    enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Tests the wrapper classes in order; any other Number subclass, such as BigInteger or
         * AtomicInteger, throws IllegalArgumentException.
         */
        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long)
                return LONG;
            if (value instanceof Double)
                return DOUBLE;
            if (value instanceof Integer)
                return INTEGER;
            if (value instanceof Float)
                return FLOAT;
            if (value instanceof Short)
                return SHORT;
            if (value instanceof Byte)
                return BYTE;
            if (value instanceof BigDecimal)
                return BIG_DECIMAL;

            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * Narrowing casts truncate toward zero, so INTEGER turns 66.6 into 66 and -2.7 into -2.
         * BYTE and SHORT wrap, so (byte) 300.0 is 44. BIG_DECIMAL keeps the exact binary value of
         * the double.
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
            // Reached only by a constant that has no case above.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }

    /**
     * A callback listener for a range values
     *
     * @param <T> The value type
     */
    public interface RangeValueListener<T> {

        // Notified when the Range has been changed.

        void onRangeChanged(T minValue, T maxValue);
    }

    /**
     * A callback listener for non-range values
     *
     * @param <T> The value type
     */
    public interface SingleValueListener<T> {

        /**
         * Receives the value at a touch that grabbed no thumb, capped at the max thumb's value.
         */
        void onValueChanged(T valSelected);
    }

}
