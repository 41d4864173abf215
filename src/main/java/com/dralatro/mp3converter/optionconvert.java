/*
 * Collects audio output settings for one media file or a batch of files and hands them on for
 * conversion. onCreate reads the launch extras, probes the single input file's streams and cover
 * art, and starts the purchase client. setupControls then builds every spinner, switch and
 * listener. Presets are XML files in AppPaths.presetDir: clickSavePreset writes them and the
 * preset spinner's listener reads them back. goConvert turns the current control state into a
 * ConversionFormat, adds it to AppPaths.entries for a single file, or returns it as the activity
 * result in batch mode, while the converter service stays bound from onStart to onStop.
 */
package com.dralatro.mp3converter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dralatro.mp3converter.directorypicker.DirectoryPicker;
import com.dralatro.mp3converter.trimvideo.trimdealer;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

import unnamed.AppPaths;
import unnamed.ConversionEntry;
import unnamed.ConversionFormat;
import unnamed.ConvertUtils;
import unnamed.FormatOptions;
import unnamed.IConverterService;
import unnamed.MediaEntry;
import unnamed.PresetXml;
import unnamed.ServiceBinder;
import unnamed.ky;
import unnamed.kz;
import unnamed.la;
import unnamed.lc;
import unnamed.ld;
import unnamed.le;
import unnamed.lg;
import unnamed.lh;
import unnamed.li;
import unnamed.lj;
import unnamed.lk;
import unnamed.ll;

/**
 * The state shared by the callbacks below lives in these fields. They hold the mode flags, the
 * spinners with their adapters, and coverPath, and goConvert reads all of it at the moment the
 * user converts.
 */
public class optionconvert extends AppCompatActivity {
    /**
     * Read from the FileType extra in onCreate. Value 1 adds the video stream line to the header,
     * and the value is also passed to the trimmer; setupControls treats 1 and 2 the same way.
     */
    int fileType;
    /**
     * Taken from the FileToAdd extra in both modes, so batch mode also copies it into the saved or
     * returned format.
     */
    String inputPath;
    /**
     * Built only in single-file mode, and only after the input passes the size check; it stays
     * null in batch mode. goConvert and the metadata prefill read it only on paths where it was
     * built.
     */
    metaVideoRetriever metadataRetriever;
    FormatOptions formatOptions;
    private static int listRowLimit = 15;
    la billing;
    SharedPreferences prefs;
    /**
     * True only when the batchmode extra equals 1. It decides whether goConvert adds an entry to
     * the queue or returns the format to the caller.
     */
    boolean batchMode = false;
    /**
     * 0 while the CBR button is checked and 1 for any other button in the group. It is saved as
     * audio_mode and sent as bitrateMode.
     */
    int audioMode = 0;
    /**
     * 1 while the metadata switch is on and 0 while it is off. goConvert sends it as tagMode but
     * reads the metadata fields either way.
     */
    int metadataEnabled = 0;
    /**
     * Set to true by the purchase callbacks in onCreate, which also copy it into
     * AppPaths.premiumUnlocked for the rest of the app.
     */
    boolean premiumUnlocked = false;

    /**
     * Passed to ServiceBinder.bind in onStart, so it is connected again each time the activity
     * becomes visible.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            // Both AppPaths fields receive the same interface, but onServiceDisconnected clears
            // only converterService.
            AppPaths.converterService = IConverterService.Stub.asInterface(iservice);
            AppPaths.boundService = AppPaths.converterService;
            Log.v("ServiceConnection", "On Service connected !!");
            // startQueue() is called on every connect, and any exception from it is only logged.
            try {
                if (AppPaths.converterService != null) {
                    AppPaths.converterService.startQueue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppPaths.converterService = null;
        }
    };
    /**
     * Each spinner is assigned in setupControls. presetSpinner is also looked up again every time
     * the preset list is rebuilt after a save or a delete.
     */
    Spinner presetSpinner;
    Spinner codecSpinner;
    Spinner frequencySpinner;
    Spinner channelSpinner;
    Spinner bitrateSpinner;
    Spinner vbrSpinner;
    Spinner genreSpinner;
    /**
     * The frequency, channel, bitrate, VBR and genre adapters wrap lists held by FormatOptions.
     * The preset and codec adapters are the inner classes at the end of this class.
     */
    ArrayAdapter<String> presetAdapter;
    ArrayAdapter<String> codecAdapter;
    ArrayAdapter<String> frequencyAdapter;
    ArrayAdapter<String> channelAdapter;
    ArrayAdapter<String> bitrateAdapter;
    ArrayAdapter<String> vbrAdapter;
    ArrayAdapter<String> genreAdapter;
    /**
     * Created the first time the trim switch is turned on and kept for the rest of the activity.
     * It stays null if the switch is never used.
     */
    trimdealer trimmer;

    /**
     * Returned by ServiceBinder.bind in onStart and handed back to ServiceBinder.unbind in onStop.
     */
    private ServiceBinder.BindToken bindToken;
    /**
     * Filled by the product query started in onCreate, keyed by each result's a().
     * launchPurchaseFlow looks up the "premium" key.
     */
    Map<String, lj> skuDetails = new HashMap<String, lj>();
    /**
     * Passed with every acknowledgement request made in onCreate; its callback only writes a log
     * line.
     */
    kz acknowledgeListener = new kz() {
        @Override
        public void a() {
            Log.d("FormatFactory", "IAB Purchase acknowledged");
        }
    };

    /**
     * List from the batchList extra. Here only its size is used, to build the file count shown in
     * the header.
     */
    ArrayList<String> batchFiles;
    private String batchPath;
    /**
     * Request code shared by clickChangeMetadataPicture and the image branch of onActivityResult;
     * keeping them equal is what routes the picked image back.
     */
    private int pickImageRequest = 99;
    /**
     * Artwork file sent as artworkPath in single-file mode; an empty string means no artwork. The
     * cover-extraction thread and the image picker result set it, and both picture buttons clear
     * it.
     */
    private String coverPath;

    /**
     * CodecAdapter indexes this array by row position, together with codecDescriptions and
     * formatOptions.formats. Entry i of all three must describe the same codec, and there are
     * eight entries here.
     */
    int[] codecIcons = {
            R.drawable.audio_format_aac,
            R.drawable.audio_format_flac,
            R.drawable.audio_format_m4a,
            R.drawable.audio_format_mp3,
            R.drawable.audio_format_mp2,
            R.drawable.audio_format_ogg,
            R.drawable.audio_format_wav,
            R.drawable.audio_format_wma
    };
    String[] codecDescriptions = {
            "Advanced Audio Coding", "Free Lossless Audio Codec", "MPEG 4 Audio", "MPEG-1/2 Audio Layer III", "MPEG-1 Audio Layer II",
            "Open source format", "WAVEform audio format", "Windows Media Audio"
    };
    /**
     * Holds a single icon that PresetAdapter puts on every preset row.
     */
    int[] presetIcons = {
            R.drawable.list24
    };

    /**
     * Does nothing until the product query in onCreate has put at least one entry into skuDetails.
     * For example, if the client's setup callback did not report 0, the map stays empty and a tap
     * is ignored. Otherwise the flow parameters are built from the "premium" entry and passed to
     * billing together with this activity.
     */
    private void launchPurchaseFlow() {
        if (skuDetails.size() > 0) {
            Log.d("MP3 Converter", "launch purchase flow");
            ld flowParams = ld.a().a(skuDetails.get("premium")).a();
            billing.a(this, flowParams);
        }
    }

    /**
     * Shows a dialog the user cannot cancel. Its positive button starts launchPurchaseFlow, and
     * its negative listener takes no action of its own.
     */
    private void showPremiumDialog() {
        new LovelyStandardDialog(this, R.style.EditTextTintTheme)
                .setTopColorRes(R.color.premiumback)
                .setTitle(getString(R.string.premium_highquality_text))
                .setMessage(getString(R.string.premium_highquality_text2))
                .setIcon(R.drawable.premium_header)
                .setPositiveButton(getString(R.string.buy_now), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchPurchaseFlow();
                    }
                })
                .setButtonsColorRes(R.color.picturebackground)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.no_thanks), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    /**
     * Closes without calling setResult, so a batch caller receives RESULT_CANCELED and no format.
     */
    public void clickCancel(View v) {
        finish();
    }

    /**
     * coverPath is emptied before the chooser opens. It is set again only after onActivityResult
     * has written cover.jpg, so a pick that is cancelled or fails leaves no artwork path.
     */
    public void clickChangeMetadataPicture(View v) {
        try {
            coverPath = "";
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // pickImageRequest as the request code sends the result to the image branch of
            // onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the nocover drawable and empties coverPath, so a later single-file goConvert sends an
     * empty artworkPath.
     */
    public void clickClearMetadataPicture(View v) {
        try {
            coverPath = "";
            ImageView meta = (ImageView) findViewById(R.id.metadataPicture);
            meta.setBackground(getResources().getDrawable(R.drawable.nocover));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clickPick(View v) {
        Intent picker = new Intent(this, DirectoryPicker.class);
        Bundle extras = new Bundle();
        extras.putInt("pickDirectory", 1);
        picker.putExtras(extras);
        // Request code 124; onActivityResult stores the chosen folder as the output folder.
        startActivityForResult(picker, 124);
    }

    /**
     * Asks for confirmation first. Only the confirm listener deletes the file and rebuilds the
     * list; cancelling just closes the dialog.
     */
    public void clickRemovePreset(View v) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.areyousure))
                .setContentText(getString(R.string.noablerecoverPreset))
                .setConfirmText(getString(R.string.yesdelete))
                .setCancelText(getString(R.string.cancel))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The name is read when the user confirms, so whichever preset is selected
                        // at that moment is the one deleted.
                        String name = presetSpinner.getSelectedItem().toString();
                        // Preset files are named after their spinner label, with an .xml suffix in
                        // AppPaths.presetDir.
                        String presetPath = AppPaths.presetDir + name + ".xml";
                        File presetFile = new File(presetPath);
                        // A missing file is not treated as an error: the list entry below is
                        // removed either way.
                        if (presetFile.exists()) {
                            presetFile.delete();
                        }
                        // List.remove(Object) drops the first element equal to the name, so the
                        // preset leaves the in-memory list even before the reload.
                        formatOptions.outputList.remove(name);
                        // formatOptions.defaultOutputIndex is 0 for file types 1 and 2, which is the "Audio
                        // Output" entry.
                        presetSpinner.setSelection(formatOptions.defaultOutputIndex);
                        formatOptions.reloadOutputs();
                        // Building a new PresetAdapter from the reloaded names is what removes the
                        // deleted preset from the spinner.
                        presetAdapter = new PresetAdapter(optionconvert.this, formatOptions.getOutputNames());
                        presetSpinner = (Spinner) findViewById(R.id.spinnerPreset);
                        presetSpinner.setAdapter(presetAdapter);
                        // The same dialog switches to a success message in place. Its confirm
                        // listener is set to null, and the cancel button is hidden.
                        sweetAlertDialog.setTitleText(getString(R.string.deleted))
                                .setContentText(getString(R.string.deletedpresetconfirmation))
                                .setConfirmText(getString(R.string.ok))
                                .showCancelButton(false)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                })
                .show();
    }

    /**
     * Prompts for a preset name, then writes the current audio controls to an XML file named after
     * the typed text. The prompt is prefilled with the selected preset's name, or left empty when
     * the built-in "Audio Output" entry is selected.
     */
    public void clickSavePreset(View v) {
        String name = presetSpinner.getSelectedItem().toString();
        if (name.compareTo("Audio Output") == 0) {
            name = "";
        }
        new LovelyTextInputDialog(this, R.style.EditTextTintTheme)
                .setTopColorRes(R.color.greenDark)
                .setTitle(getString(R.string.savepreset))
                .setMessage(getString(R.string.namepreset))
                .setIcon(R.drawable.rename)
                .setInitialInput(name)
                .setInputFilter(getString(R.string.renamefileerror), new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String text) {
                        // Accepts letters A to Z, digits, spaces, the listed accented letters,
                        // underscore and parentheses. The trailing * also lets an empty string
                        // pass, and the confirm listener then ignores it. Names such as "a/b" or
                        // "v1.2" fail, because neither a slash nor a dot is in the set.
                        return text.matches("[a-zA-Z0-9 àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ_()]*");
                    }
                })
                .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String text) {
                        // An empty name writes nothing and leaves the preset list as it was.
                        if (text.length() > 0) {
                            try {
                                ConversionFormat format = new ConversionFormat();
                                // presetName takes the selected spinner entry, not the typed text.
                                // Only the XML written below records the typed name.
                                format.presetName = presetSpinner.getSelectedItem().toString();
                                format.outputDirectory = AppPaths.outputDir;
                                format.inputPath = inputPath;
                                // The flag is set just before it is tested, so the audio block
                                // below always runs.
                                format.hasAudioSettings = true;
                                if (format.hasAudioSettings) {
                                    format.format = codecSpinner.getSelectedItem().toString();
                                    format.sampleRate = frequencySpinner.getSelectedItem().toString();
                                    format.channel = channelSpinner.getSelectedItem().toString();
                                    format.bitrate = bitrateSpinner.getSelectedItem().toString();
                                    format.bitrateMode = audioMode;
                                    // The VBR choice is stored as its position in the list, not as
                                    // its label. The preset loader passes that number straight
                                    // back to setSelection, so the list order must stay the same
                                    // between saving and loading.
                                    format.vbrQuality = vbrSpinner.getSelectedItemPosition();
                                    SeekBar seek = (SeekBar) findViewById(R.id.seekBarVolume);
                                    // The raw progress value is stored: 10 is shown as x1.0 and 15
                                    // as x1.5.
                                    format.volume = seek.getProgress();
                                }
                                // For example, typing "Rock 2" gives AppPaths.presetDir + "Rock
                                // 2.xml". Typing an existing name points at the same file.
                                String presetPath = AppPaths.presetDir + text + ".xml";
                                try {
                                    File oldFile = new File(presetPath);
                                    // Deleting the old file first makes a save under an existing
                                    // name replace that preset instead of adding a second one.
                                    if (oldFile.exists()) {
                                        oldFile.delete();
                                    }
                                    File presetFile = new File(presetPath);
                                    presetFile.createNewFile();
                                    FileOutputStream stream = new FileOutputStream(presetFile);
                                    XmlSerializer serializer = Xml.newSerializer();
                                    serializer.setOutput(stream, "UTF-8");
                                    // Writes one PRESET element. The preset spinner's listener
                                    // reads its child tags back by the same names, so a tag
                                    // renamed here must be renamed there as well.
                                    serializer.startDocument("UTF-8", Boolean.TRUE);
                                    serializer.startTag(null, "PRESET");
                                    serializer.startTag(null, "preset_name");
                                    serializer.text(text);
                                    serializer.endTag(null, "preset_name");
                                    serializer.startTag(null, "FileName");
                                    // FileName holds the full path of this file, not just the
                                    // typed name.
                                    serializer.text(presetPath);
                                    serializer.endTag(null, "FileName");
                                    serializer.startTag(null, "OutputDirectory");
                                    // The output folder is recorded here, but loading a preset
                                    // only checks that the folder exists. It does not change
                                    // AppPaths.outputDir.
                                    serializer.text(format.outputDirectory);
                                    serializer.endTag(null, "OutputDirectory");
                                    serializer.startTag(null, "volume");
                                    serializer.text(String.valueOf(format.volume));
                                    serializer.endTag(null, "volume");
                                    serializer.startTag(null, "cbr_bitrate");
                                    // Spinner labels are stored as plain text, for example "128"
                                    // for the bitrate. The loader selects the entry whose label is
                                    // exactly equal to this text.
                                    serializer.text(format.bitrate);
                                    serializer.endTag(null, "cbr_bitrate");
                                    serializer.startTag(null, "channel");
                                    serializer.text(format.channel);
                                    serializer.endTag(null, "channel");
                                    serializer.startTag(null, "codec");
                                    serializer.text(format.format);
                                    serializer.endTag(null, "codec");
                                    serializer.startTag(null, "frequency");
                                    serializer.text(format.sampleRate);
                                    serializer.endTag(null, "frequency");
                                    serializer.startTag(null, "audio_mode");
                                    serializer.text(String.valueOf(format.bitrateMode));
                                    serializer.endTag(null, "audio_mode");
                                    serializer.startTag(null, "audio_bitrate_vbr");
                                    serializer.text(String.valueOf(format.vbrQuality));
                                    serializer.endTag(null, "audio_bitrate_vbr");
                                    serializer.startTag(null, "date");
                                    // Month comes first and hours use a 24-hour clock.
                                    // SimpleDateFormat formats in the device's default locale and
                                    // time zone.
                                    serializer.text(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime()));
                                    serializer.endTag(null, "date");
                                    serializer.endTag(null, "PRESET");
                                    serializer.endDocument();
                                    serializer.flush();
                                    stream.close();
                                } catch (Exception e) {
                                    // A write error is shown, and the success below is skipped.
                                    ConvertUtils.showErrorDialog(optionconvert.this, getString(R.string.file_error));
                                    throw e;
                                }
                                new SweetAlertDialog(optionconvert.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getString(R.string.savepreset))
                                        .setContentText(getString(R.string.presetsaved))
                                        .setConfirmText(getString(R.string.ok))
                                        .showCancelButton(false)
                                        .setConfirmClickListener(null)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after every non-empty confirm, whether or not the write worked,
                            // and then rebinds the spinner to a fresh adapter.
                            formatOptions.reloadOutputs();
                            presetAdapter = new PresetAdapter(optionconvert.this, formatOptions.getOutputNames());
                            presetSpinner = (Spinner) findViewById(R.id.spinnerPreset);
                            presetSpinner.setAdapter(presetAdapter);
                        }
                    }
                })
                .show();
    }

    /**
     * Reads every control into a ConversionFormat and then either adds a ConversionEntry to
     * AppPaths.entries or returns the format to the caller. Both outcomes close the activity. Both
     * the FAB set up in onCreate and any view bound to this handler call it.
     */
    public void goConvert(View v) {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // A 40 ms vibration confirms the tap before any work is done.
            vibrator.vibrate(40);
            ConversionFormat entryFormat = new ConversionFormat();
            MediaEntry entry = new MediaEntry();
            // Starts empty. Only single-file mode replaces it with coverPath, so a batch never
            // carries artwork.
            entryFormat.artworkPath = "";
            entryFormat.presetName = presetSpinner.getSelectedItem().toString();
            entryFormat.fileType = fileType;
            entryFormat.outputDirectory = AppPaths.outputDir;
            entryFormat.inputPath = inputPath;
            entryFormat.hasAudioSettings = true;
            if (entryFormat.hasAudioSettings) {
                entryFormat.format = codecSpinner.getSelectedItem().toString();
                entryFormat.sampleRate = frequencySpinner.getSelectedItem().toString();
                entryFormat.channel = channelSpinner.getSelectedItem().toString();
                entryFormat.bitrate = bitrateSpinner.getSelectedItem().toString();
                entryFormat.bitrateMode = audioMode;
                entryFormat.vbrQuality = vbrSpinner.getSelectedItemPosition();
                SeekBar seek = (SeekBar) findViewById(R.id.seekBarVolume);
                entryFormat.volume = seek.getProgress();
                // The metadata fields are read even when the metadata switch is off; tagMode
                // carries the switch state. This inner try keeps a failure here from stopping the
                // conversion, which goes ahead with whatever fields were already set.
                try {
                    entryFormat.tagMode = metadataEnabled;
                    EditText metTitle = (EditText) findViewById(R.id.editTextMetdataTitle);
                    // In batch mode the title field holds the placeholder "Using file's name", so
                    // its text is not copied into the format.
                    if (!batchMode) {
                        entryFormat.title = metTitle.getText().toString();
                    }
                    entryFormat.genre = genreSpinner.getSelectedItem().toString();
                    EditText metAlbum = (EditText) findViewById(R.id.editTextMetdataAlbum);
                    entryFormat.album = metAlbum.getText().toString();
                    EditText metTrack;
                    // Track number and artwork belong to one file, so batch mode leaves them
                    // unset.
                    if (!batchMode) {
                        metTrack = (EditText) findViewById(R.id.editTextMetdataTrack);
                        entryFormat.track = metTrack.getText().toString();
                        entryFormat.artworkPath = coverPath;
                    }
                    EditText metArtist = (EditText) findViewById(R.id.editTextMetdataArtist);
                    entryFormat.artist = metArtist.getText().toString();
                    EditText metDate = (EditText) findViewById(R.id.editTextMetdataYear);
                    entryFormat.date = metDate.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CheckBox deleteSourceBox = (CheckBox) findViewById(R.id.checkBoxRemove);
            entryFormat.deleteSource = deleteSourceBox.isChecked();
            if (!batchMode) {
                Switch trimSwitch = (Switch) findViewById(R.id.switchTrimmer);
                // The times come from the trimmer only when the switch is on and the trimmer
                // exists. Every other path sends 0 for both.
                if (trimSwitch.isChecked()) {
                    if (trimmer != null) {
                        trimmer.stopAtEnd();
                        entryFormat.startTime = trimmer.startMs;
                        entryFormat.endTime = trimmer.endMs;
                    } else {
                        entryFormat.startTime = 0L;
                        entryFormat.endTime = 0L;
                    }
                } else {
                    entryFormat.startTime = 0L;
                    entryFormat.endTime = 0L;
                }
                // Copies the stream details probed in onCreate from the retriever into the
                // MediaEntry that goes into the queue with the format.
                entry.videoStream = metadataRetriever.videoStream;
                entry.inputPath = metadataRetriever.inputPath;
                entry.audioStream = metadataRetriever.audioStream;
                entry.audioBitrate = metadataRetriever.audioBitrate;
                entry.channels = metadataRetriever.channels;
                entry.sampleRate = metadataRetriever.sampleRate;
                entry.bitrate = metadataRetriever.bitrate;
                entry.audioCodec = metadataRetriever.audioCodec;
                entry.videoCodec = metadataRetriever.videoCodec;
                entry.creationTime = metadataRetriever.creationTime;
                entry.duration = metadataRetriever.duration;
                entry.frameRate = metadataRetriever.frameRate;
                entry.inputPath = metadataRetriever.inputPath;
                entry.inputFormat = metadataRetriever.inputFormat;
                entry.videoPixelFormat = metadataRetriever.videoPixelFormat;
                ConversionEntry conversionEntry = new ConversionEntry(entry, entryFormat, getApplicationContext());
                // When AppPaths.entries is null the entry is dropped, and the activity still
                // finishes below.
                if (AppPaths.entries != null) {
                    AppPaths.entries.add(conversionEntry);
                }
            } else {
                entryFormat.startTime = 0L;
                entryFormat.endTime = 0L;
                // In batch mode no MediaEntry is built, because the retriever is null. The format
                // goes to the caller in the result Intent under "conversionEntryFormat", with
                // batchMode set.
                entryFormat.batchMode = true;
                Intent intent = new Intent();
                intent.putExtra("conversionEntryFormat", entryFormat);
                setResult(RESULT_OK, intent);
            }
            // Reached only when nothing above threw, so the result or the new queue entry is
            // complete before the activity closes.
            finish();
        } catch (Exception e) {
            // Any exception above ends here. The error dialog shows and finish() is skipped, so
            // the user stays on this screen.
            ConvertUtils.showErrorDialog(optionconvert.this, getString(R.string.general_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 10001 is accepted with no action here. A successful directory-picker result
        // (124) becomes the output folder.
        if (requestCode == 10001) {
            // nothing to do
        } else if ((requestCode == 124) && (resultCode == RESULT_OK)) {
            // For example, a chosen directory "/storage/Music" becomes "/storage/Music/", ready
            // for a file name to be appended.
            AppPaths.outputDir = intent.getStringExtra("chosenDir") + "/";
            // Saved under FOLDER_APP with apply(), so the folder outlives this activity. prefs is
            // assigned near the end of onCreate's second try.
            prefs.edit().putString("FOLDER_APP", AppPaths.outputDir).apply();
        } else if ((requestCode == pickImageRequest) && (resultCode == RESULT_OK)) {
            // Guards against a RESULT_OK that carries no Intent before getData() is read.
            if (intent == null) {
                return;
            }
            try {
                // decodeStream returns null for data it cannot decode. In that case compress
                // throws inside the inner try, and coverPath stays empty.
                InputStream stream = getContentResolver().openInputStream(intent.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                ImageView meta = (ImageView) findViewById(R.id.metadataPicture);
                meta.setBackground(new BitmapDrawable(getResources(), bitmap));
                try {
                    // Every pick is written to the same cover.jpg in AppPaths.tmpDir at JPEG
                    // quality 100, so each pick replaces the last one.
                    FileOutputStream out = new FileOutputStream(AppPaths.tmpDir + "cover.jpg");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    // coverPath is set only after the file is written and closed. If the write
                    // throws, it stays empty.
                    coverPath = "" + AppPaths.tmpDir + "cover.jpg";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the layout, starts the purchase client, reads the extras to fill the header, and always
     * ends with setupControls. The first two stages each have their own try, so a failure in one
     * is logged and the next stage still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_convert2);
        try {
            // The builder receives the purchase-update listener in b and true in a before a()
            // builds billing.
            la.a builder = la.a(getBaseContext());
            builder.b = new li() {
                @Override
                public void a(le billingResult, List<lg> purchases) {
                    // Only a result whose a is 0 and whose list is not null is scanned. A purchase
                    // counts when the first entry of c() is "premium" and a() returns 1; the
                    // thanks dialog then shows and both premium flags become true.
                    if ((billingResult.a == 0) && purchases != null) {
                        for (lg purchase : purchases) {
                            if ("premium".equals(purchase.c().get(0))) {
                                if (purchase.a() == 1) {
                                    ConvertUtils.showSuccessDialog(optionconvert.this, getString(R.string.main_thanks_msg));
                                    premiumUnlocked = true;
                                    AppPaths.premiumUnlocked = true;
                                }
                            }
                        }
                    }
                }
            };
            builder.a = true;
            billing = builder.a();
            // The callback passed here runs the two queries below only when its result's a is 0.
            // Otherwise skuDetails stays empty and launchPurchaseFlow does nothing.
            billing.a(new lc() {
                @Override
                public void a(le billingResult) {
                    if (billingResult.a == 0) {
                        lk.a params = lk.a();
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add("premium");
                        params.a(skuList);
                        params.a = "inapp";
                        // Asks for the single id "premium" with type "inapp". Each returned item
                        // is stored in skuDetails under its a().
                        billing.a(params.a(), new ll() {
                            @Override
                            public void a(le billingResult, List<lj> skuDetailsList) {
                                if (billingResult.a == 0) {
                                    for (lj sku : skuDetailsList) {
                                        skuDetails.put(sku.a(), sku);
                                    }
                                }
                            }
                        });
                        // Reads the existing "inapp" purchases with the same "premium" and a() ==
                        // 1 test as the update listener above.
                        billing.a("inapp", new lh() {
                            @Override
                            public void a(List<lg> purchases) {
                                // premiumUnlocked is reset before the scan, so it ends true only
                                // if a matching purchase is found. AppPaths.premiumUnlocked is
                                // written only inside that matching branch.
                                premiumUnlocked = false;
                                for (lg purchase : purchases) {
                                    if ("premium".equals(purchase.c().get(0))) {
                                        if (purchase.a() == 1) {
                                            Log.d("MP3 Converter", "Purchase is premium upgrade. Congratulating user.");
                                            premiumUnlocked = true;
                                            AppPaths.premiumUnlocked = premiumUnlocked;
                                            // When d() is false, the value of purchase.b() goes
                                            // into a ky request that is sent with
                                            // acknowledgeListener. The other branch only logs the
                                            // message shown.
                                            if (!purchase.d()) {
                                                Log.d("MP3 Converter", "IAB try to acknoledge purchase - " + (purchase.c().get(0)).toString());
                                                ky.a attempt = ky.a();
                                                attempt.a = purchase.b();
                                                ky params = attempt.a();
                                                billing.a(params, acknowledgeListener);
                                            } else {
                                                Log.d("MP3 Converter", "IAB purchase is already acknoledged - " + (purchase.c().get(0)).toString());
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            try {
                setSupportActionBar(toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            // The FAB runs the same goConvert as any view wired to it.
            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goConvert(view);
                }
            });
            final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            // A single space keeps the title blank while the bar is expanded; the offset listener
            // below changes it.
            collapsingToolbar.setTitle(" ");
            // nextInt(3) returns 0, 1 or 2: 1 picks mainheader, 2 picks headerlibrary1, and 0
            // falls through to headerlibrary2.
            int rnum = new Random().nextInt(3);
            if (rnum == 1) {
                collapsingToolbar.setBackground(getResources().getDrawable(R.drawable.mainheader));
            } else if (rnum == 2) {
                collapsingToolbar.setBackground(getResources().getDrawable(R.drawable.headerlibrary1));
            } else {
                collapsingToolbar.setBackground(getResources().getDrawable(R.drawable.headerlibrary2));
            }
            final AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar);
            barLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean collapsed = false;
                int totalScrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // -1 marks "not yet read", so the scroll range is taken once, on the first
                    // offset callback.
                    if (totalScrollRange == -1) {
                        totalScrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // The bar is fully collapsed when the offset equals minus the range. For
                    // example, with a range of 420, an offset of -420 sums to 0 and the title
                    // appears; at -419 it does not.
                    if (totalScrollRange + verticalOffset == 0) {
                        collapsingToolbar.setTitle("MP3 Converter");
                        collapsed = true;
                    } else {
                        // The collapsed flag means the title is reset only once, when the bar
                        // leaves the collapsed state, and not on every scroll step.
                        if (collapsed) {
                            collapsingToolbar.setTitle(" ");
                            collapsed = false;
                        }
                    }
                }
            });
            formatOptions = new FormatOptions();
            Bundle extras = getIntent().getExtras();
            // FileType and FileToAdd are read in both modes. The remaining extras depend on the
            // batchmode flag.
            fileType = extras.getInt("FileType");
            inputPath = extras.getString("FileToAdd");
            if (extras.getInt("batchmode") == 1) {
                batchMode = true;
            } else {
                batchMode = false;
            }
            if (batchMode) {
                metadataRetriever = null;
                batchPath = extras.getString("batchPath");
                batchFiles = extras.getStringArrayList("batchList");
                TextView txt = (TextView) findViewById(R.id.textFileName);
                txt.setText(batchPath);
                // For example, 12 files show "12 " followed by the nb_audio_found string.
                int fileCount = batchFiles.size();
                txt = (TextView) findViewById(R.id.textDetailVideo);
                txt.setText("" + String.valueOf(fileCount) + " " + getString(R.string.nb_audio_found));
                findViewById(R.id.textTitlePreset);
                findViewById(R.id.textTitleAudioDetail);
                txt = (TextView) findViewById(R.id.textDetailDuration);
                // Batch mode hides the duration, the trim section and the picture editor, because
                // these only make sense for a single file.
                txt.setVisibility(View.GONE);
                LinearLayout part = (LinearLayout) findViewById(R.id.timePart);
                part.setVisibility(View.GONE);
                LinearLayout picturePart = (LinearLayout) findViewById(R.id.editMetadataPicture);
                picturePart.setVisibility(View.GONE);
                coverPath = "";
            } else {
                File inputFile = new File(inputPath);
                // The input must exist and be longer than 10 bytes. A 0-byte file, for example,
                // shows the empty-file warning, whose confirm closes the activity;
                // metadataRetriever then stays null.
                if (inputFile.exists() && inputFile.length() > 10) {
                    if (inputPath.length() > 0) {
                        metadataRetriever = new metaVideoRetriever();
                        // The header lines and setupControls read this retriever's fields later in
                        // the same call.
                        metadataRetriever.retrieveVideoInfo(inputPath);
                        LinearLayout main = (LinearLayout) findViewById(R.id.layoutMainView);
                        // One density-independent pixel converted for this screen; at density 2.0,
                        // for example, layoutMainView's height becomes 2 px.
                        int dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                        ViewGroup.LayoutParams params = main.getLayoutParams();
                        params.height = dim;
                        main.setLayoutParams(params);
                        Switch trimSwitch = (Switch) findViewById(R.id.switchTrimmer);
                        trimSwitch.setChecked(false);
                        trimSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                LinearLayout trimPart = (LinearLayout) findViewById(R.id.timesubPart);
                                if (isChecked) {
                                    trimPart.setVisibility(View.VISIBLE);
                                    // The trimmer is built on the first check. Its duration comes
                                    // from the retriever's duration text, converted to
                                    // milliseconds by ConvertUtils.parseDurationMillis.
                                    if (trimmer == null) {
                                        trimmer = new trimdealer();
                                        trimmer.setUp(optionconvert.this, inputPath,
                                                ConvertUtils.parseDurationMillis(metadataRetriever.duration),
                                                findViewById(android.R.id.content), fileType);
                                    }
                                } else {
                                    trimPart.setVisibility(View.GONE);
                                    // setChecked(false) runs before this listener is attached, so
                                    // the first event the listener sees is a check. That check
                                    // creates the trimmer this line uses.
                                    trimmer.stopAtEnd();
                                }
                            }
                        });
                        TextView txt = (TextView) findViewById(R.id.textFileName);
                        txt.setText(ConvertUtils.getFileName(inputPath));

                        //Video
                        if (fileType == 1) {
                            // Only file type 1 shows the video stream line; every other type hides
                            // it.
                            txt = (TextView) findViewById(R.id.textDetailVideo);
                            txt.setText("" + getString(R.string.video) + " " + metadataRetriever.videoStream);
                        } else {
                            txt = (TextView) findViewById(R.id.textDetailVideo);
                            txt.setVisibility(View.GONE);
                        }
                        txt = (TextView) findViewById(R.id.textDetailAudio);
                        txt.setText("" + getString(R.string.audio) + " " + metadataRetriever.audioStream);
                        txt = (TextView) findViewById(R.id.textDetailDuration);
                        txt.setText("" + getString(R.string.duration) + " " + metadataRetriever.duration);
                        findViewById(R.id.textTitlePreset);
                        findViewById(R.id.textTitleAudioDetail);
                        coverPath = "";
                        // extractCover runs off the UI thread. A non-empty path is stored in
                        // coverPath from this thread, and the drawable is applied through
                        // runOnUiThread, because Android views may only be changed on the UI
                        // thread.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    final String cover = ConversionEntry.extractCover(inputPath);
                                    if (cover.length() > 0) {
                                        coverPath = cover;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageView meta = (ImageView) findViewById(R.id.metadataPicture);
                                                meta.setBackground(Drawable.createFromPath(cover));
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                } else {
                    // The confirm button of this warning finishes the activity. setupControls
                    // still runs below, with metadataRetriever null.
                    new SweetAlertDialog(optionconvert.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.app_name))
                            .setContentText(getString(R.string.error_empty_file))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    optionconvert.this.finish();
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .show();
                }
            }
            // onActivityResult needs prefs to save the chosen folder. It stays unset if anything
            // earlier in this try throws.
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside both try blocks, so the controls are built even when the steps above
        // failed.
        setupControls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding happens on every start and is released in onStop. A null token means binding
        // failed, and the activity closes at once.
        bindToken = ServiceBinder.bind(optionconvert.this, serviceConnection);
        if (bindToken == null) {
            finish();
            return;
        }
    }

    @Override
    public void onStop() {
        // Unbinds before the superclass stop, using the token from the matching onStart.
        ServiceBinder.unbind(bindToken);
        super.onStop();
    }

    /**
     * Builds every control in order: the preset spinner first, then the codec spinner, then the
     * audio spinners, switches and genres. Last it fills the tag fields from the probed metadata.
     * The preset listener reads adapters that are assigned further down, so all of them must exist
     * before the first selection event arrives.
     */
    private void setupControls() {
        FormatOptions options = this.formatOptions;
        int type = fileType;
        options.context = this;
        // Every list is replaced with a fresh one before loadOutputs, so calling this again does
        // not duplicate entries.
        options.formatList = new ArrayList<>();
        options.formatList.clear();
        options.presetList = new ArrayList<>();
        options.formats = new ArrayList<>();
        options.containerList = new ArrayList<>();
        options.profileList = new ArrayList<>();
        options.extraList = new ArrayList<>();
        options.sampleRates = new ArrayList<>();
        options.channelModes = new ArrayList<>();
        options.bitrates = new ArrayList<>();
        options.vbrRanges = new ArrayList<>();
        options.outputList = new ArrayList<>();
        options.outputList.clear();
        options.loadOutputs();
        // File types 1 and 2 both add "Audio Output" and set index 0; any other type adds nothing
        // here.
        if (type == 1) {
            options.formatList.add("Audio Output");
            options.defaultOutputIndex = 0;
        } else if (type == 2) {
            options.formatList.add("Audio Output");
            options.defaultOutputIndex = 0;
        }
        // The spinner is filled from getOutputNames(), and PresetAdapter reads that method again
        // for each row.
        presetAdapter = new PresetAdapter(this, formatOptions.getOutputNames());
        presetSpinner = (Spinner) this.findViewById(R.id.spinnerPreset);
        presetSpinner.setAdapter(presetAdapter);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapter, final View v, final int position, final long id) {
                final String name = presetSpinner.getSelectedItem().toString();
                // Each preset change first refreshes the four audio adapters and restores the
                // FormatOptions defaults, and only then picks the values to select.
                frequencyAdapter.notifyDataSetChanged();
                channelAdapter.notifyDataSetChanged();
                bitrateAdapter.notifyDataSetChanged();
                vbrAdapter.notifyDataSetChanged();
                formatOptions.resetDefaults();
                TextView removePresetLink = (TextView) findViewById(R.id.textViewRemovePreset);
                // The built-in entry restores the defaults, and the remove link is hidden because
                // it has no file to delete.
                if (name.compareTo("Audio Output") == 0) {
                    if (removePresetLink != null) {
                        removePresetLink.setVisibility(View.GONE);
                    }
                    // Each loop selects the entry whose label exactly equals the default. There is
                    // no break, so with duplicate labels the last match wins, and with no match
                    // the current selection is kept.
                    for (int i = 0; i < codecAdapter.getCount(); i++) {
                        String defaultLabel = formatOptions.defaultFormat;
                        String label = codecAdapter.getItem(i);
                        if (label.compareTo(defaultLabel) == 0) {
                            codecSpinner.setSelection(i);
                        }
                    }
                    for (int i = 0; i < frequencyAdapter.getCount(); i++) {
                        String defaultLabel = formatOptions.defaultSampleRate;
                        String label = frequencyAdapter.getItem(i);
                        if (label.compareTo(defaultLabel) == 0) {
                            frequencySpinner.setSelection(i);
                        }
                    }
                    for (int i = 0; i < channelAdapter.getCount(); i++) {
                        String defaultLabel = formatOptions.defaultChannels;
                        String label = channelAdapter.getItem(i);
                        if (label.compareTo(defaultLabel) == 0) {
                            channelSpinner.setSelection(i);
                        }
                    }
                    for (int i = 0; i < bitrateAdapter.getCount(); i++) {
                        String defaultLabel = formatOptions.defaultBitrate;
                        String label = bitrateAdapter.getItem(i);
                        if (label.compareTo(defaultLabel) == 0) {
                            bitrateSpinner.setSelection(i);
                        }
                    }
                    for (int i = 0; i < vbrAdapter.getCount(); i++) {
                        String defaultLabel = formatOptions.defaultVbr;
                        String label = vbrAdapter.getItem(i);
                        if (label.compareTo(defaultLabel) == 0) {
                            vbrSpinner.setSelection(i);
                        }
                    }
                    RadioButton bt = (RadioButton) findViewById(R.id.radioButtonCBR);
                    bt.setChecked(true);
                    SeekBar seek = (SeekBar) findViewById(R.id.seekBarVolume);
                    // Progress 10 resets the volume label to x1.0.
                    seek.setProgress(10);
                } else {
                    try {
                        if (removePresetLink != null) {
                            removePresetLink.setVisibility(View.VISIBLE);
                        }
                        // A named preset is read from the file clickSavePreset wrote for it, for
                        // example presetDir + "Rock 2.xml".
                        String presetPath = AppPaths.presetDir + name + ".xml";
                        new PresetXml();
                        // A null document skips the whole restore, leaving the controls as they
                        // were; the remove link is already visible.
                        Document doc = PresetXml.loadDocument(presetPath);
                        if (doc != null) {
                            Element root = (Element) doc.getElementsByTagName("PRESET").item(0);
                            PresetXml.readTag(root, "preset_name");
                            PresetXml.readTag(root, "FileName");
                            String output = PresetXml.readTag(root, "OutputDirectory");
                            String vol = PresetXml.readTag(root, "volume");
                            String kilobitrate = PresetXml.readTag(root, "cbr_bitrate");
                            String channel = PresetXml.readTag(root, "channel");
                            String codec = PresetXml.readTag(root, "codec");
                            String frequency = PresetXml.readTag(root, "frequency");
                            String mode = PresetXml.readTag(root, "audio_mode");
                            String vbr = PresetXml.readTag(root, "audio_bitrate_vbr");
                            PresetXml.readTag(root, "date");
                            // These loops match the saved labels exactly, in the same way as the
                            // default loops above.
                            for (int i = 0; i < codecAdapter.getCount(); i++) {
                                String label = codecAdapter.getItem(i);
                                if (label.compareTo(codec) == 0) {
                                    codecSpinner.setSelection(i);
                                }
                            }
                            for (int i = 0; i < frequencyAdapter.getCount(); i++) {
                                String label = frequencyAdapter.getItem(i);
                                if (label.compareTo(frequency) == 0) {
                                    frequencySpinner.setSelection(i);
                                }
                            }
                            for (int i = 0; i < channelAdapter.getCount(); i++) {
                                String label = channelAdapter.getItem(i);
                                if (label.compareTo(channel) == 0) {
                                    channelSpinner.setSelection(i);
                                }
                            }
                            for (int i = 0; i < bitrateAdapter.getCount(); i++) {
                                String label = bitrateAdapter.getItem(i);
                                if (label.compareTo(kilobitrate) == 0) {
                                    bitrateSpinner.setSelection(i);
                                }
                            }
                            // The saved VBR position is selected directly. A value that is not a
                            // number throws here, and the catch below then skips the mode and
                            // volume restore.
                            vbrSpinner.setSelection(Integer.valueOf(vbr));
                            // audio_mode "0" checks CBR, and any other number, such as "1", checks
                            // VBR. The radio group's listener then updates audioMode and the
                            // visible section.
                            if (Integer.valueOf(mode) == 0) {
                                RadioButton bt = (RadioButton) findViewById(R.id.radioButtonCBR);
                                bt.setChecked(true);
                                bt = (RadioButton) findViewById(R.id.radioButtonVBR);
                                bt.setChecked(false);
                            } else {
                                RadioButton bt = (RadioButton) findViewById(R.id.radioButtonCBR);
                                bt.setChecked(false);
                                bt = (RadioButton) findViewById(R.id.radioButtonVBR);
                                bt.setChecked(true);
                            }
                            // The saved raw progress is restored; for example "15" shows x1.5.
                            int volume = Integer.valueOf(vol);
                            SeekBar seek = (SeekBar) findViewById(R.id.seekBarVolume);
                            seek.setProgress(volume);
                            File dir = new File(output);
                            // This is only a warning: the folder stored in the preset is not
                            // applied to AppPaths.outputDir.
                            if (!dir.exists() || !dir.isDirectory()) {
                                ConvertUtils.showErrorDialog(optionconvert.this, "Check your output path. This one d'ont exists.\n" + output);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        formatOptions.resetDefaults();
        // Selects the default entry, index 0 for file types 1 and 2, which leads the listener to
        // fill in the defaults.
        presetSpinner.setSelection(formatOptions.defaultOutputIndex);
        codecSpinner = (Spinner) this.findViewById(R.id.spinnerAudioCodec);
        // The codec list comes from formatOptions.formats, copied into an array for CodecAdapter.
        String[] arrayCodec = new String[formatOptions.formats.size()];
        arrayCodec = formatOptions.formats.toArray(arrayCodec);
        codecAdapter = new CodecAdapter(this, arrayCodec);
        codecSpinner.setAdapter(codecAdapter);
        codecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapter, final View v, final int position, final long id) {
                String name = codecSpinner.getSelectedItem().toString();
                // The comparison ignores case, so "flac" or "Wav" also hide the bitrate section;
                // every other codec shows it.
                if ((name.compareToIgnoreCase("FLAC") == 0) || (name.compareToIgnoreCase("WAV") == 0)) {
                    LinearLayout part = (LinearLayout) findViewById(R.id.audioBitratePartVisible);
                    part.setVisibility(View.GONE);
                } else {
                    LinearLayout part = (LinearLayout) findViewById(R.id.audioBitratePartVisible);
                    part.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Wraps formatOptions.sampleRates directly. The channel, bitrate and VBR adapters below do
        // the same with their lists.
        frequencyAdapter = new ArrayAdapter<String>(optionconvert.this, android.R.layout.simple_spinner_item, formatOptions.sampleRates);
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner = (Spinner) this.findViewById(R.id.spinnerAudioFrequency);
        frequencySpinner.setAdapter(frequencyAdapter);
        channelAdapter = new ArrayAdapter<String>(optionconvert.this, android.R.layout.simple_spinner_item, formatOptions.channelModes);
        channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelSpinner = (Spinner) this.findViewById(R.id.spinnerAudioChannel);
        channelSpinner.setAdapter(channelAdapter);
        bitrateAdapter = new ArrayAdapter<String>(optionconvert.this, android.R.layout.simple_spinner_item, formatOptions.bitrates);
        bitrateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bitrateSpinner = (Spinner) this.findViewById(R.id.spinnerAudioBitrate);
        bitrateSpinner.setAdapter(bitrateAdapter);
        bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapter, final View v, final int position, final long id) {
                String nm = (String) bitrateSpinner.getSelectedItem().toString();
                boolean premium = AppPaths.premiumUnlocked;
                // premium restriction is switched off; this branch never runs
                if (1 == 0) {
                    if (nm.compareTo("192") == 0) {
                        bitrateSpinner.setSelection(7);
                        showPremiumDialog();
                        return;
                    }
                    if (nm.compareTo("224") == 0) {
                        bitrateSpinner.setSelection(7);
                        showPremiumDialog();
                        return;
                    }
                    if (nm.compareTo("256") == 0) {
                        bitrateSpinner.setSelection(7);
                        showPremiumDialog();
                        return;
                    }
                    if (nm.compareTo("320") == 0) {
                        bitrateSpinner.setSelection(7);
                        showPremiumDialog();
                        return;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        vbrAdapter = new ArrayAdapter<String>(optionconvert.this, android.R.layout.simple_spinner_item, formatOptions.vbrRanges);
        vbrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vbrSpinner = (Spinner) this.findViewById(R.id.spinnerAudioBitrateVBR);
        vbrSpinner.setAdapter(vbrAdapter);
        vbrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapter, final View v, final int position, final long id) {
                String nm = (String) vbrSpinner.getSelectedItem().toString();
                boolean premium = AppPaths.premiumUnlocked;
                // premium restriction is switched off; this branch never runs
                if (1 == 0) {
                    if (nm.compareTo("140-185") == 0) {
                        vbrSpinner.setSelection(5);
                        showPremiumDialog();
                        return;
                    }
                    if (nm.compareTo("150-195") == 0) {
                        vbrSpinner.setSelection(5);
                        showPremiumDialog();
                        return;
                    }
                    if (nm.compareTo("170-210") == 0) {
                        vbrSpinner.setSelection(5);
                        showPremiumDialog();
                        return;
                    }
                    if (nm.compareTo("190-250") == 0) {
                        vbrSpinner.setSelection(5);
                        showPremiumDialog();
                        return;
                    }
                    if (nm.compareTo("220-260") == 0) {
                        vbrSpinner.setSelection(5);
                        showPremiumDialog();
                        return;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        SegmentedGroup audioModeGroup = (SegmentedGroup) this.findViewById(R.id.radioGroupAudioMode);
        audioModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                RadioButton bt = (RadioButton) group.findViewById(checkedId);
                // A RadioGroup reports -1 when its check is cleared, and in that case the layout
                // is left unchanged.
                if ((bt != null) && (checkedId >= 0)) {
                    String name = bt.getText().toString();
                    // The button's text decides the mode: "CBR" means 0, and any other label means
                    // VBR, which is 1.
                    if (name.compareTo("CBR") == 0) {
                        LinearLayout part = (LinearLayout) findViewById(R.id.audioBitratePartVBR);
                        part.setVisibility(View.GONE);
                        part = (LinearLayout) findViewById(R.id.audioBitratePartCBR);
                        part.setVisibility(View.VISIBLE);
                        audioMode = 0;
                    } else {
                        LinearLayout part = (LinearLayout) findViewById(R.id.audioBitratePartVBR);
                        part.setVisibility(View.VISIBLE);
                        part = (LinearLayout) findViewById(R.id.audioBitratePartCBR);
                        part.setVisibility(View.GONE);
                        audioMode = 1;
                    }
                }
            }
        });

        // Checking CBR after the listener is attached lets the listener apply the CBR layout and
        // audioMode 0 when the check changes.
        RadioButton bt = (RadioButton) findViewById(R.id.radioButtonCBR);
        bt.setChecked(true);
        final Switch metadataSwitch = (Switch) findViewById(R.id.switchMetadata);
        // Unchecked before the listener is attached, so no event fires and metadataEnabled keeps
        // its initial 0.
        metadataSwitch.setChecked(false);
        metadataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LinearLayout metadataPart = (LinearLayout) findViewById(R.id.editMetadataPart);
                    metadataPart.setVisibility(View.VISIBLE);
                    metadataEnabled = 1;
                } else {
                    LinearLayout metadataPart = (LinearLayout) findViewById(R.id.editMetadataPart);
                    metadataPart.setVisibility(View.GONE);
                    metadataEnabled = 0;
                }
            }
        });
        final Switch volumeSwitch = (Switch) findViewById(R.id.switchVolume);
        volumeSwitch.setChecked(false);
        // This switch only shows or hides the volume section; goConvert reads the seek bar either
        // way.
        volumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LinearLayout volumePart = (LinearLayout) findViewById(R.id.VolumesubPart);
                    volumePart.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout volumePart = (LinearLayout) findViewById(R.id.VolumesubPart);
                    volumePart.setVisibility(View.GONE);
                }
            }
        });
        // In batch mode the per-file fields are hidden and the title is locked with placeholder
        // text, because each file keeps its own name as the title.
        if (batchMode) {
            LinearLayout perFileMetadataPart = (LinearLayout) findViewById(R.id.editMetadataPart4);
            perFileMetadataPart.setVisibility(View.GONE);
            EditText metTitle = (EditText) findViewById(R.id.editTextMetdataTitle);
            metTitle.setText("Using file's name");
            metTitle.setFocusable(false);
            metTitle.setEnabled(false);
            metTitle.setCursorVisible(false);
            metTitle.setKeyListener(null);
            metTitle.setBackgroundColor(Color.TRANSPARENT);
        }
        try {
            SeekBar seek = (SeekBar) findViewById(R.id.seekBarVolume);
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TextView txt = (TextView) findViewById(R.id.textDetailVolumeMultiplier);
                    // The progress is shown divided by ten; for example, 7 shows "x0.7" and 20
                    // shows "x2.0".
                    txt.setText("x" + String.valueOf(progress / 10d));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // FormatOptions.genres is static and is replaced on every call, so a genre appended by an
        // earlier run is dropped. The spinner shows this order, and goConvert sends the selected
        // label text.
        FormatOptions.genres = new ArrayList<String>();
        FormatOptions.genres.add("Blues");
        FormatOptions.genres.add("Classic Rock");
        FormatOptions.genres.add("Country");
        FormatOptions.genres.add("Dance");
        FormatOptions.genres.add("Disco");
        FormatOptions.genres.add("Funk");
        FormatOptions.genres.add("Grunge");
        FormatOptions.genres.add("Hip-Hop");
        FormatOptions.genres.add("Jazz");
        FormatOptions.genres.add("Metal");
        FormatOptions.genres.add("New Age");
        FormatOptions.genres.add("Oldies");
        FormatOptions.genres.add("Other");
        FormatOptions.genres.add("Pop");
        FormatOptions.genres.add("R & B");
        FormatOptions.genres.add("Rap");
        FormatOptions.genres.add("Reggae");
        FormatOptions.genres.add("Rock");
        FormatOptions.genres.add("Techno");
        FormatOptions.genres.add("Industrial");
        FormatOptions.genres.add("Alternative");
        FormatOptions.genres.add("Ska");
        FormatOptions.genres.add("Death Metal");
        FormatOptions.genres.add("Pranks");
        FormatOptions.genres.add("Soundtrack");
        FormatOptions.genres.add("Euro-Techno");
        FormatOptions.genres.add("Ambient");
        FormatOptions.genres.add("Trip-Hop");
        FormatOptions.genres.add("Vocal");
        FormatOptions.genres.add("Jazz+Funk");
        FormatOptions.genres.add("Fusion");
        FormatOptions.genres.add("Trance");
        FormatOptions.genres.add("Classical");
        FormatOptions.genres.add("Instrumental");
        FormatOptions.genres.add("Acid");
        FormatOptions.genres.add("House");
        FormatOptions.genres.add("Game");
        FormatOptions.genres.add("Sound Clip");
        FormatOptions.genres.add("Gospel");
        FormatOptions.genres.add("Noise");
        FormatOptions.genres.add("Alternative Rock");
        FormatOptions.genres.add("Bass");
        FormatOptions.genres.add("Punk");
        FormatOptions.genres.add("Space");
        FormatOptions.genres.add("Meditative");
        FormatOptions.genres.add("Instrumental Pop");
        FormatOptions.genres.add("Instrumental Rock");
        FormatOptions.genres.add("Ethnic");
        FormatOptions.genres.add("Gothic");
        FormatOptions.genres.add("Darkwave");
        FormatOptions.genres.add("Techno-Industrial");
        FormatOptions.genres.add("Electronic");
        FormatOptions.genres.add("Pop-Folk");
        FormatOptions.genres.add("Eurodance");
        FormatOptions.genres.add("Dream");
        FormatOptions.genres.add("Southern Rock");
        FormatOptions.genres.add("Comedy");
        FormatOptions.genres.add("Cult");
        FormatOptions.genres.add("Gangsta");
        FormatOptions.genres.add("Top 40");
        FormatOptions.genres.add("Christian Rap");
        FormatOptions.genres.add("Pop/Funk");
        FormatOptions.genres.add("Jungle");
        FormatOptions.genres.add("Native US");
        FormatOptions.genres.add("Cabaret");
        FormatOptions.genres.add("New Wave");
        FormatOptions.genres.add("Psychadelic");
        FormatOptions.genres.add("Rave");
        FormatOptions.genres.add("Showtunes");
        FormatOptions.genres.add("Trailer");
        FormatOptions.genres.add("Lo-Fi");
        FormatOptions.genres.add("Tribal");
        FormatOptions.genres.add("Acid Punk");
        FormatOptions.genres.add("Acid Jazz");
        FormatOptions.genres.add("Polka");
        FormatOptions.genres.add("Retro");
        FormatOptions.genres.add("Musical");
        FormatOptions.genres.add("Rock & Roll");
        FormatOptions.genres.add("Hard Rock");
        FormatOptions.genres.add("Folk");
        FormatOptions.genres.add("Folk-Rock");
        FormatOptions.genres.add("National Folk");
        FormatOptions.genres.add("Swing");
        FormatOptions.genres.add("Fast Fusion");
        FormatOptions.genres.add("Bebob");
        FormatOptions.genres.add("Latin");
        FormatOptions.genres.add("Revival");
        FormatOptions.genres.add("Celtic");
        FormatOptions.genres.add("Bluegrass");
        FormatOptions.genres.add("Avantgarde");
        FormatOptions.genres.add("Gothic Rock");
        FormatOptions.genres.add("Progressive Rock");
        FormatOptions.genres.add("Psychedelic Rock");
        FormatOptions.genres.add("Symphonic Rock");
        FormatOptions.genres.add("Slow Rock");
        FormatOptions.genres.add("Big Band");
        FormatOptions.genres.add("Chorus");
        FormatOptions.genres.add("Easy Listening");
        FormatOptions.genres.add("Acoustic");
        FormatOptions.genres.add("Humour");
        FormatOptions.genres.add("Speech");
        FormatOptions.genres.add("Chanson");
        FormatOptions.genres.add("Opera");
        FormatOptions.genres.add("Chamber Music");
        FormatOptions.genres.add("Sonata");
        FormatOptions.genres.add("Symphony");
        FormatOptions.genres.add("Booty Bass");
        FormatOptions.genres.add("Primus");
        FormatOptions.genres.add("Porn Groove");
        FormatOptions.genres.add("Satire");
        FormatOptions.genres.add("Slow Jam");
        FormatOptions.genres.add("Club");
        FormatOptions.genres.add("Tango");
        FormatOptions.genres.add("Samba");
        FormatOptions.genres.add("Folklore");
        FormatOptions.genres.add("Ballad");
        FormatOptions.genres.add("Power Ballad");
        FormatOptions.genres.add("Rhytmic Soul");
        FormatOptions.genres.add("Freestyle");
        FormatOptions.genres.add("Duet");
        FormatOptions.genres.add("Punk Rock");
        FormatOptions.genres.add("Drum Solo");
        FormatOptions.genres.add("Acapella");
        FormatOptions.genres.add("Euro-House");
        FormatOptions.genres.add("Dance Hall");
        FormatOptions.genres.add("Goa");
        FormatOptions.genres.add("Drum & Bass");
        FormatOptions.genres.add("Club-House");
        FormatOptions.genres.add("Hardcore");
        FormatOptions.genres.add("Terror");
        FormatOptions.genres.add("Indie");
        FormatOptions.genres.add("BritPop");
        FormatOptions.genres.add("Negerpunk");
        FormatOptions.genres.add("Polsk Punk");
        FormatOptions.genres.add("Beat");
        FormatOptions.genres.add("Christian Gangsta");
        FormatOptions.genres.add("Heavy Metal");
        FormatOptions.genres.add("Black Metal");
        FormatOptions.genres.add("Crossover");
        FormatOptions.genres.add("Contemporary C");
        FormatOptions.genres.add("Christian Rock");
        FormatOptions.genres.add("Merengue");
        FormatOptions.genres.add("Salsa");
        FormatOptions.genres.add("Thrash Metal");
        FormatOptions.genres.add("Anime");
        FormatOptions.genres.add("JPop");
        FormatOptions.genres.add("SynthPop");
        // The adapter wraps FormatOptions.genres itself, so an entry appended below is counted by
        // getCount.
        genreAdapter = new ArrayAdapter<String>(optionconvert.this, android.R.layout.simple_spinner_item, FormatOptions.genres);
        genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genreSpinner = (Spinner) this.findViewById(R.id.spinnerMetadataGenre);
        genreSpinner.setAdapter(genreAdapter);
        // Runs only in single-file mode, when the retriever reported tags. In batch mode the
        // retriever is null.
        if (metadataRetriever != null) {
            if (metadataRetriever.hasMetadata) {
                boolean found = false;
                EditText tagField = (EditText) findViewById(R.id.editTextMetdataTitle);
                tagField.setText(metadataRetriever.title);
                tagField = (EditText) findViewById(R.id.editTextMetdataAlbum);
                tagField.setText(metadataRetriever.album);
                tagField = (EditText) findViewById(R.id.editTextMetdataArtist);
                tagField.setText(metadataRetriever.artist);
                tagField = (EditText) findViewById(R.id.editTextMetdataTrack);
                tagField.setText(metadataRetriever.track);
                tagField = (EditText) findViewById(R.id.editTextMetdataYear);
                tagField.setText(metadataRetriever.date);
                // An empty genre leaves the spinner on its first entry.
                if (metadataRetriever.genre.length() > 0) {
                    for (int i = 0; i < genreAdapter.getCount(); i++) {
                        String label = genreAdapter.getItem(i);
                        if (label.compareTo(metadataRetriever.genre) == 0) {
                            genreSpinner.setSelection(i);
                            found = true;
                            break;
                        }
                    }
                    // A genre that is not in the list is appended and selected. With N entries,
                    // the new one becomes index N, which is getCount() - 1 after the add.
                    if (!found) {
                        FormatOptions.genres.add(metadataRetriever.genre);
                        genreSpinner.setSelection(genreAdapter.getCount() - 1);
                    }
                }
            }
        }
    }

    /**
     * Draws each preset row with the row_audio_preset layout and the single preset icon, in both
     * the closed spinner and its dropdown.
     */
    public final class PresetAdapter extends ArrayAdapter {
        public PresetAdapter(final Context context, final String[] names) {
            super(context, R.layout.row_audio_preset, names);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createRowView(position, parent);
        }

        @Override
        public View getView(final int position, final View oldView, final ViewGroup parent) {
            return createRowView(position, parent);
        }

        /**
         * The row count comes from the array passed to the constructor, but each row's text is
         * read again from formatOptions.getOutputNames(). The two must stay the same length; an
         * index error is caught, and the row is returned without its text.
         */
        private View createRowView(final int position, final ViewGroup parent) {
            final LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call, so the view passed in for reuse is never used.
            final View row = inflater.inflate(R.layout.row_audio_preset, parent, false);
            try {
                final TextView text1 = (TextView) row.findViewById(R.id.company);
                final ImageView img = (ImageView) row.findViewById(R.id.image);
                text1.setText(formatOptions.getOutputNames()[position]);
                img.setImageResource(presetIcons[0]);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }

    /**
     * Draws each codec row with its name, a description and an icon, in both the closed spinner
     * and its dropdown.
     */
    public final class CodecAdapter extends ArrayAdapter {
        public CodecAdapter(final Context context, final String[] names) {
            super(context, R.layout.row_audio_codec, names);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createRowView(position, parent);
        }

        @Override
        public View getView(final int position, final View oldView, final ViewGroup parent) {
            return createRowView(position, parent);
        }

        /**
         * Row i pairs formats.get(i) with codecDescriptions[i] and codecIcons[i]. There is no try
         * here, so a position above 7 throws out of the adapter.
         */
        private View createRowView(final int position, final ViewGroup parent) {
            final LayoutInflater inflater = getLayoutInflater();
            final View row = inflater.inflate(R.layout.row_audio_codec, parent, false);
            final TextView text1 = (TextView) row.findViewById(R.id.company);
            final TextView text2 = (TextView) row.findViewById(R.id.sub);
            final ImageView img = (ImageView) row.findViewById(R.id.image);
            text1.setText(formatOptions.formats.get(position));
            text2.setText(codecDescriptions[position]);
            img.setImageResource(codecIcons[position]);
            return row;
        }
    }
}
