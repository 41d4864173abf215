/*
 * Binds each ConversionEntry in the backing list to a row layout showing an icon, the file name,
 * the chosen output settings, a progress bar and a status line. getView reuses convertView when
 * one is passed in and highlights the row whose index equals selectedPosition. It picks the status
 * text and the bar color from the entry's finished, failed, cancelled and running flags.
 * Exceptions thrown while filling a row are printed and swallowed, and the partly filled view is
 * returned.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dralatro.mp3converter.R;

import java.util.ArrayList;

public final class ConversionListAdapter extends ArrayAdapter<ConversionEntry> {
    /**
     * Index of the highlighted row. -1 matches no position, so no row is highlighted. getView
     * reads it on every call, so a change shows up the next time that row is drawn.
     */
    public int selectedPosition = -1;
    /**
     * Counts every getView call over the adapter's life.
     */
    int renderCount = 0;
    /**
     * The same list handed to ArrayAdapter, kept so getView can read entries by position.
     */
    private ArrayList<ConversionEntry> items;

    public ConversionListAdapter(Context context, ArrayList<ConversionEntry> items) {
        super(context, R.layout.row, items);
        try {
            this.items = items;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Ends up holding the finished settings line. It is set directly for FLAC and WAV and
        // otherwise after the bitrate part is built, and it briefly holds the VBR range text on
        // the way.
        String extraConversion;
        View v = convertView;
        // Incremented before the try, so calls that later throw are counted too.
        this.renderCount++;
        try {
            if (v == null) {
                // A fresh row is inflated only when there is no recycled view to reuse.
                v = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.row, null);
            }
            LinearLayout LLRow = v.findViewById(R.id.LLRow);
            // The background is set or cleared on every call because a recycled view still carries
            // the previous row's highlight.
            if (this.selectedPosition == position) {
                LLRow.setBackgroundColor(414565066);
            } else {
                LLRow.setBackgroundColor(Color.TRANSPARENT);
            }
            // An index outside the list throws here and lands in the catch, so the view comes back
            // with only its background updated.
            ConversionEntry currentConv = this.items.get(position);
            if (currentConv != null) {
                ImageView imageIcon = v.findViewById(R.id.icon);
                // Media type 1 uses the video icon or a thumbnail loaded from AppPaths.outputDir +
                // uuid + ".jpg". Every other type uses the audio icon.
                if (currentConv.options.fileType == 1) {
                    if (new java.io.File(AppPaths.outputDir + currentConv.uuid + ".jpg").exists()) {
                        imageIcon.setImageBitmap(BitmapFactory.decodeFile(AppPaths.outputDir + currentConv.uuid + ".jpg"));
                    } else {
                        imageIcon.setImageResource(R.drawable.video);
                    }
                } else {
                    imageIcon.setImageResource(R.drawable.audio);
                }
                TextView topText = v.findViewById(R.id.toptext);
                TextView centerText = v.findViewById(R.id.centerText);
                TextView centerText2 = v.findViewById(R.id.centerText2);
                NumberProgressBar numberProgressBar = v.findViewById(R.id.progressConvert);
                // Progress is set in every state, so finished and failed rows keep whatever value
                // the entry last held.
                numberProgressBar.setProgress(currentConv.progress);
                if (topText != null) {
                    topText.setText(currentConv.getFileName());
                }
                // Opens the settings text with the format in bold and an open parenthesis, which
                // each branch below closes. For example, MP3, CBR, bitrate 192 and rate 44100 give
                // "<conversion_to> <b>MP3</b> (192Kb/s CBR; 44100Hz; <channel>)".
                String conversionText = getContext().getString(R.string.conversion_to) + " <b>" + currentConv.options.format + "</b> (";
                // Lossless formats show only sample rate and channel, with no bitrate. The
                // comparison ignores case, so "wav" also matches.
                if (currentConv.options.format.compareToIgnoreCase("FLAC") == 0 || currentConv.options.format.compareToIgnoreCase("WAV") == 0) {
                    extraConversion = conversionText + currentConv.options.sampleRate + "Hz; " + currentConv.options.channel + ")";
                } else {
                    // bitrateMode 0 prints the stored bitrate as CBR. Any other value takes the
                    // VBR path.
                    if (currentConv.options.bitrateMode == 0) {
                        conversionText = conversionText + currentConv.options.bitrate + "Kb/s CBR; " + currentConv.options.sampleRate + "Hz; " + currentConv.options.channel;
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(conversionText);
                        // vbrQuality 0 to 9 maps to a kbps range, with lower indexes giving higher
                        // ranges. For example, 2 yields "170-210Kb/s VBR; ...". Any other value
                        // leaves the range empty, so the text reads just "Kb/s VBR".
                        switch (currentConv.options.vbrQuality) {
                            case 0:
                                extraConversion = "220-260";
                                break;
                            case 1:
                                extraConversion = "190-250";
                                break;
                            case 2:
                                extraConversion = "170-210";
                                break;
                            case 3:
                                extraConversion = "150-195";
                                break;
                            case 4:
                                extraConversion = "140-185";
                                break;
                            case 5:
                                extraConversion = "120-150";
                                break;
                            case 6:
                                extraConversion = "100-130";
                                break;
                            case 7:
                                extraConversion = "80-120";
                                break;
                            case 8:
                                extraConversion = "70-105";
                                break;
                            case 9:
                                extraConversion = "45-85";
                                break;
                            default:
                                extraConversion = "";
                                break;
                        }
                        conversionText = sb.append(extraConversion).append("Kb/s VBR; ").append(currentConv.options.sampleRate).append("Hz; ").append(currentConv.options.channel).toString();
                    }
                    // Closes the parenthesis for both CBR and VBR text.
                    extraConversion = conversionText + ")";
                }
                if (centerText2 != null) {
                    // Passed through fromHtml so the format name inside <b> renders bold.
                    centerText2.setText(ConvertUtils.fromHtml(extraConversion));
                }
                // finished is tested before running, so a finished entry always shows its
                // result even if running is still set.
                if (currentConv.finished) {
                    // Success shows a green message and a green bar.
                    if (!currentConv.failed) {
                        if (centerText != null) {
                            centerText.setText(ConvertUtils.fromHtml("<font color=\"#99cc00\">" + getContext().getString(R.string.conversion_success) + "</font>"));
                        }
                        numberProgressBar.setReachedBarColor(Color.parseColor("#ff99cc00"));
                    } else {
                        // A failed entry always gets a red bar. The message comes from cancelled
                        // first, then from errorText.
                        numberProgressBar.setReachedBarColor(Color.parseColor("#ffff4444"));
                        if (!currentConv.cancelled) {
                            // A non-empty errorText is shown as it is. An empty one falls back to
                            // the generic error string.
                            if (currentConv.errorText.length() > 0) {
                                if (centerText != null) {
                                    centerText.setText(ConvertUtils.fromHtml("<font color=\"#FF4444\">" + currentConv.errorText + "</font>"));
                                }
                            } else if (centerText != null) {
                                centerText.setText(ConvertUtils.fromHtml("<font color=\"#FF4444\">" + getContext().getString(R.string.conversion_error) + "</font>"));
                            }
                        } else if (centerText != null) {
                            centerText.setText(ConvertUtils.fromHtml("<font color=\"#FF4444\">" + getContext().getString(R.string.conversion_cancelled) + "</font>"));
                        }
                    }
                } else if (currentConv.running) {
                    // Running rows get a blue bar.
                    numberProgressBar.setReachedBarColor(Color.parseColor("#23ACFF"));
                    // All three statusText cases (null, non-empty, empty) write the same line: the
                    // convert_speed text, the speed followed by "x", then elapsedTime /
                    // durationText.
                    if (currentConv.statusText == null) {
                        if (centerText != null) {
                            centerText.setText(getContext().getString(R.string.convert_speed) + " " + currentConv.speed + "x, " + currentConv.elapsedTime + " / " + currentConv.durationText);
                        }
                    } else if (currentConv.statusText.length() > 0) {
                        if (centerText != null) {
                            centerText.setText(getContext().getString(R.string.convert_speed) + " " + currentConv.speed + "x, " + currentConv.elapsedTime + " / " + currentConv.durationText);
                        }
                    } else if (centerText != null) {
                        centerText.setText(getContext().getString(R.string.convert_speed) + " " + currentConv.speed + "x, " + currentConv.elapsedTime + " / " + currentConv.durationText);
                    }
                } else if (centerText != null) {
                    // Entries that are neither finished nor running show only the file duration.
                    centerText.setText(getContext().getString(R.string.file_duration) + " " + currentConv.durationText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Can be null if inflating a new row threw.
        return v;
    }
}
