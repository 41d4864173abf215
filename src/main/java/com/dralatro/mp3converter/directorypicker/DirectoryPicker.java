/*
 * Activity that browses one folder per instance. It lists subfolders first, then audio files
 * matched by name suffix, and each group is sorted with folders first, then by lower-cased name.
 * Tapping a folder, or the parent-folder link, starts a new DirectoryPicker with request code 124.
 * When a child returns RESULT_OK with chosenDir, this instance passes the same value up and
 * finishes, so a pick at any depth unwinds the whole stack. entries and items share indices: items
 * holds per-row flags (enabled shows a checkbox, checked marks a row) that the adapter draws and
 * the select and delete actions read. Selection mode follows the visibility of layoutMenuBar.
 * Deleting removes checked files or whole folder trees and then rebuilds both lists.
 */
package com.dralatro.mp3converter.directorypicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dralatro.mp3converter.R;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ConvertUtils;
import unnamed.OutputOptions;
import unnamed.SuffixFileFilter;

public class DirectoryPicker extends AppCompatActivity implements AbsListView.OnScrollListener {

	/**
	 * The folder this instance shows; it is set once in onCreate.
	 */
	private File currentDir;
	private DirectoryPicker.FileAdapter adapter;
	private ListView listView;
	/**
	 * With these two values, hidden entries are dropped and the first listing pass keeps only
	 * folders.
	 */
	private boolean showHidden = false;	
	private boolean foldersOnly = true;
	
	 /**
	  * Rows in display order, folders then audio files. Index i matches items index i and the
	  * adapter position.
	  */
	 ArrayList<File> entries;
	 /**
	  * Per-row flags, rebuilt from scratch on every refreshList.
	  */
	 ArrayList<OutputOptions> items;
	 /**
	  * Forwarded unchanged to every child picker. A value of 1 swaps in the pick-directory header
	  * texts.
	  */
	 int pickMode = 0;

	/**
	 * Selects files by name suffix for the second listing pass in refreshList.
	 */
	private static final SuffixFileFilter audioFilter = new SuffixFileFilter(
            new String[]{
                    ".mp3",
                    ".aac",
                    ".m4a",
                    ".flac",
                    ".wav",
                    ".ogg",
                    ".vorbis",
                    ".mpc",
                    ".mp2",
                    ".aiff",
                    ".wma",
                    ".ape"
            }
    );

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

        // A missing key reads as 0.
        pickMode = extras.getInt("pickDirectory");

        // The external storage root is the default when startDir is absent or is not an existing
        // folder.
        currentDir = Environment.getExternalStorageDirectory();

		if (extras != null) {
			String dir = extras.getString("startDir");
			if (dir != null) {
				File startDir = new File(dir);
				if (startDir.isDirectory()) {
					currentDir = startDir;
				}
			}
		}

		this.setContentView(R.layout.directorypicker_list);

	    this.listView = (ListView) this.findViewById(R.id.listpicker);
        (this.listView).setTextFilterEnabled(true);
            Toolbar toolbar = this.findViewById(R.id.toolbar);
            try{
            	setSupportActionBar(toolbar);
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }
      CollapsingToolbarLayout collapsingToolbarLayout = this.findViewById(R.id.toolbar_layout);
            collapsingToolbarLayout.setTitle(" ");
            // Scroll flags of 0 keep the collapsing toolbar from collapsing when the list scrolls.
            AppBarLayout.LayoutParams appBarLayoutParams = (AppBarLayout.LayoutParams)((CollapsingToolbarLayout) this.findViewById(R.id.toolbar_layout)).getLayoutParams();
            appBarLayoutParams.setScrollFlags(0);
            TextView headerSubPath = this.findViewById(R.id.headerSubPath);
            headerSubPath.setText(currentDir.getAbsolutePath());
            setTitle(" ");

	    // Setup stops here only for a nameless path, such as the filesystem root, that cannot be
	    // read. The activity then stays open with no list and no click handlers.
	    if ((currentDir.getName()).length() == 0 && !currentDir.canRead()) {
			Toast
					.makeText(getApplicationContext(),
							"Could not read folder contents.", Toast.LENGTH_LONG)
					.show();
			return;
		}

		this.refreshList();
        // Pick mode replaces the header texts; other modes keep the layout's own.
        if(pickMode==1)
        {
            TextView headerText = this.findViewById(R.id.headerText);
            headerText.setText(getString(R.string.pick_directory_title));
            TextView headerSubText = this.findViewById(R.id.headerSubText);
            headerSubText.setText(getString(R.string.pick_directory_subtitle));
            TextView headerSubText2 = this.findViewById(R.id.headerSubText2);
            headerSubText2.setText("");
        }

        TextView textViewMyLibrary = this.findViewById(R.id.textViewMyLibrary);
        textViewMyLibrary.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
               try
                {
            	   // getParent is null at the root. The child picker then finds no startDir and
            	   // falls back to external storage.
            	   String parent = currentDir.getParent();
                    Intent intent = new Intent(DirectoryPicker.this, DirectoryPicker.class);
                    intent.putExtra("startDir", parent);
                    intent.putExtra("pickDirectory", pickMode);
                    // Uses the same request code as folder taps, so a pick made in the parent
                    // picker also unwinds through onActivityResult.
                    startActivityForResult(intent, 124);
                }
                catch (Exception e){}
            }
        });

        TextView textViewCreateDirectory = this.findViewById(R.id.textViewCreateDirectory);
        textViewCreateDirectory.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                    try
                    {
                        // The filter allows letters, digits, spaces, hyphens, underscores,
                        // parentheses and the listed accented letters. Other text shows the
                        // renamefileerror message. An empty name passes the filter, because the
                        // pattern ends in *, but it resolves to currentDir itself, which exists,
                        // so it gets the create_directory_errror dialog.
                        new LovelyTextInputDialog(DirectoryPicker.this, R.style.EditTextTintTheme)
                                .setTopColorRes(R.color.greenDark)
                                .setTitle(getString(R.string.create_directory))
                                .setMessage(getString(R.string.create_directory))
                                .setIcon(R.drawable.dir_create)
                                .setInputFilter(getString(R.string.renamefileerror), itemValue ->
                                        itemValue.matches("[a-zA-Z0-9 \\-_()àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ]*"))
                                .setConfirmButton(android.R.string.ok, text ->
                                {

                                    File folder = new File(currentDir.getPath()+File.separator+text);
                                    // An existing name, or a folder that cannot be made, shows
                                    // an error dialog. The list is refreshed only after a
                                    // creation attempt.
                                    if (!folder.exists()) {
                                        if (!folder.mkdirs())
                                            ConvertUtils.showErrorDialog(DirectoryPicker.this, getString(R.string.general_error));
                                        refreshList();
                                    }
                                    else
                                    {
                                        ConvertUtils.showErrorDialog(DirectoryPicker.this, getString(R.string.create_directory_errror));
                                    }
                                })
                                .show();
                    }
                    catch (Exception ex)
                    {
                        ConvertUtils.showErrorDialog(DirectoryPicker.this, getString(R.string.general_error));
                    }
            }
        });
}

/**
 * Rebuilds entries, items, the adapter and the row click handler from the folder's current
 * contents. Because items is rebuilt with every flag false, a refresh clears any checkmarks and
 * hides all checkboxes. It does not touch the menu bar.
 */
private void refreshList() {
		{
			// listFiltered turns a folder that cannot be listed (null from listFiles) into an
			// empty list.
			entries = listFiltered(currentDir.listFiles(), this.foldersOnly,
					this.showHidden);
			if(entries !=null)
            {
				// listFiltered sorted by natural File order; this re-sort applies the
				// folders-first, case-insensitive order.
				Collections.sort(entries, this.fileComparator);
            }

		 // The second pass lists through audioFilter with foldersOnly off, so matching files are
		 // kept unless hidden.
		 final ArrayList<File> audioFiles = listFiltered(currentDir.listFiles(audioFilter), false,
	                        this.showHidden);
		 	
			Collections.sort(audioFiles, this.fileComparator);
			for(int i=0;i<audioFiles.size();i++)
            {
				// Appending after the folders keeps all folders above the audio files.
				entries.add( audioFiles.get(i));
            }
					
			
		    this.items=null;
		    this.items = new ArrayList<OutputOptions>();
		    if(entries != null)
		    {
			for(int i =0 ;i<entries.size();i++)
		    {
			// Each row starts unchecked and with no checkbox shown.
			OutputOptions option = new OutputOptions();
			option.checked = false;
			option.enabled = false;
			option.selected = false;
			option.name = entries.get(i).getPath();
			this.items.add(option);
		    }
		    }
	    
		    if (entries != null) {
				// A new adapter wraps the same entries list, so the list view shows the rebuilt
				// rows.
				this.adapter = new DirectoryPicker.FileAdapter(DirectoryPicker.this,
						entries);
				this.listView.setAdapter(this.adapter);
			}

			this.listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Taps on files do nothing; only folders open.
							if (!entries.get(position).isDirectory()) {
								return;
							}
							// Go one level lower
							String nextDir = entries.get(position)
									.getAbsolutePath();

                            // Each level is its own activity, so Back returns to the picker for
                            // the parent folder.
                            Intent intent = new Intent(DirectoryPicker.this,
                                    DirectoryPicker.class);
                            intent.putExtra("startDir", nextDir);
                            intent.putExtra("pickDirectory", pickMode);
							startActivityForResult(intent, 124);
						}
					});
		}
}


/**
 * Inner class, so rows can read the enclosing activity's items and its system services.
 */
final class FileAdapter extends ArrayAdapter<File> {
	    /**
	     * The row at this position gets the highlight colour; -1 matches no row.
	     */
	    private int selectedPosition = -1;
        private ArrayList<File> files;
 
        public FileAdapter(Context context, ArrayList<File> files) {
            super(context, R.layout.directorypicker_list_item, files);
            try {
                this.files = files;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //declare the view we inflate or reuse
            View view = convertView;
            try {
                // A recycled row keeps its old state, so every part of the row is set again below.
                if(null == convertView) {
                    //get the inflater and inflate the XML layout
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.directorypicker_list_item, null);
                }

                final LinearLayout rowlayout = view.findViewById(R.id.LLRow);
                //set highlight color to selected row
                if (this.selectedPosition == position)
                {
                    rowlayout.setBackgroundColor(0xa0bdd1dd);
                }
                else
                {
                    // A colour of 0 is fully transparent, clearing a highlight left on a recycled
                    // row.
                    rowlayout.setBackgroundColor(0);
                }
                //set file status to checkbox
                final OutputOptions option = DirectoryPicker.this.items.get(position);

                final CheckBox cb = view.findViewById(R.id.checkBox);
                // The tag carries the row index, so the click handler writes to the right item
                // even after the view is reused for another row.
                cb.setTag(position);
                // Checkboxes appear only in selection mode (enabled), and their checked state
                // mirrors checked.
                if(option.enabled)
                {
                    cb.setVisibility(View.VISIBLE);
                }
                else
                {
                    cb.setVisibility(View.GONE);
                }
                if(option.checked)
                {
                    cb.setChecked(true);
                }
                else
                {
                    cb.setChecked(false);
                }
                cb.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        CheckBox checkBox = (CheckBox) view;
                        final int position = (Integer)view.getTag();
                        // Writes straight into items; the checkbox already shows its new state, so
                        // no redraw is needed.
                        DirectoryPicker.this.items.get(position).checked = checkBox.isChecked();
                    }
                });


                File fileEntry = this.files.get(position);
                if (fileEntry != null) {

                    ImageView imageIcon = view.findViewById(R.id.afc_folder);
                    // Anything that is not a folder gets the audio icon.
                    if (!fileEntry.isDirectory())
                    {
                        imageIcon.setImageResource(R.drawable.afc_file_audio);
                    }
                    else
                    {
                        imageIcon.setImageResource(R.drawable.afc_folder);
                    }
                    TextView txt_name = view.findViewById(R.id.afc_file_item_textview_filename);
                    TextView txt_desc = view.findViewById(R.id.afc_file_item_textview_file_info);
                    // Shows only the date of the last change, formatted for the device locale.
                    final String lastModified = DateUtils.formatDateTime(
                            getBaseContext(), fileEntry.lastModified(),
                            DateUtils.FORMAT_SHOW_DATE);
                    txt_desc.setText(lastModified);
                    txt_name.setText(fileEntry.getName());
                }

            }
            catch (Exception ex)
            {
            ex.printStackTrace();
            }
            return view;
        }
    }
	
     /**
      * Keeps an entry only if it passes both tests: it must be a folder when foldersOnly is set,
      * and it must not be hidden unless showHidden is set. For example, with foldersOnly false and
      * showHidden false, a dot-named file is dropped. A null array gives an empty list. An
      * exception mid-loop returns the entries collected so far, unsorted.
      */
     private static ArrayList<File> listFiltered(File[] entries,
			boolean foldersOnly, boolean showHidden) {
		
		ArrayList<File> dirs = new ArrayList<File>();
		try
		{
		if (entries == null) {
			return dirs;
		}
		for (File entry : entries) {
			if ((!foldersOnly || entry.isDirectory())
					&& (showHidden || !entry.isHidden())) {
				dirs.add(entry);
			}
		}
		// This is natural File order; refreshList re-sorts with fileComparator.
		Collections.sort(dirs);
		}
		catch(Exception ex)
		{
			
		}
		return dirs;
	}

	/**
	 * Folders sort before files. Within each group, names compare lower-cased, so "alpha" comes
	 * before "Beta" and "Beta" before "gamma".
	 */
	Comparator<? super File> fileComparator = new Comparator<File>() {
		public int compare(File lhs, File rhs) {
			if (lhs.isDirectory()) {
				if (!rhs.isDirectory()) {
					return -1;
				}
			} else if (rhs.isDirectory()) {
				return 1;
			}
			return String.valueOf(lhs.getName().toLowerCase()).compareTo(
					String.valueOf(rhs.getName().toLowerCase()));
		}
	};

	/**
	 * Ends this picker with RESULT_OK. Each ancestor picker forwards the same extra from its
	 * onActivityResult.
	 */
	private void returnChosenDir(String chosenDir){
		Intent intent = new Intent();
		intent.putExtra("chosenDir", chosenDir);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void clickCancel(View someView)
	{
		finish();
	}
	
	/**
	 * Picks the folder this instance shows, not a tapped row.
	 */
	public void clickPick(View someView)
	{
        returnChosenDir(currentDir.getAbsolutePath());
	}
	
		
    /**
     * Toggles selection mode. Entering or leaving it always clears every checkmark.
     */
    public void clickSelect(View someView)
    {
        // A 10 ms buzz as touch feedback, shared by the selection actions.
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(10);
        RelativeLayout mainLayout = findViewById(R.id.layoutMenuBar);
        // The menu bar's visibility is the selection-mode flag; onBackPressed reads it the same
        // way.
        if (mainLayout.getVisibility() == View.GONE)
        {
            mainLayout.setVisibility(View.VISIBLE);
                    if(this.entries !=null)
                    {


                        // Loops over entries' size while indexing items; both lists are rebuilt
                        // together in refreshList, so their lengths match.
                        for(int i =0 ;i<this.entries.size();i++)
                        {
                            this.items.get(i).enabled = true;
                            this.items.get(i).checked = false;
                        }
                    }
        }
        else
        {
        	mainLayout.setVisibility(View.GONE);
                    if(this.entries !=null)
                    {
                        for(int i =0 ;i<this.entries.size();i++)
                        {
                                this.items.get(i).enabled = false;
                                this.items.get(i).checked = false;
                        }
                    }
        }
        // The visible rows show or hide their checkboxes at once.
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

	/**
	 * Marks every row, whether or not selection mode has shown the checkboxes.
	 */
	public void clickSelectAll(View someView)
	{
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(10);
            if(this.entries !=null)
            {
                for(int i =0 ;i<this.entries.size();i++)
                {
                    this.items.get(i).checked = true;
                }
            }
        // No adapter when setup stopped at an unreadable root folder.
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
		// Forces visible rows to redraw at once with their new checkbox state.
		this.listView.invalidateViews();
	}
	

	/**
	 * Clears every checkmark but leaves selection mode as it is.
	 */
	public void clickUnSelectAll(View someView)
	{
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(10);
            if(this.entries !=null)
            {
                for(int i =0 ;i<this.entries.size();i++)
                {
                    this.items.get(i).checked = false;
                }
            }
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
        this.listView.invalidateViews();
	}

    /**
     * Shows the confirmation dialog only when at least one row is checked; otherwise it shows the
     * nothingselected error.
     */
    public void clickDeletedSelected(View someView)
    {
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(10);

        try
        {
            boolean hasSelected = false;
            for (int i = 0; i < items.size(); i++)
            {
                if (items.get(i).checked)
                {
                    hasSelected = true;
                    break;
                }
            }
            if (hasSelected == true) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText(getString(R.string.areyousure))
                    .setContentText(getString(R.string.areyousurewarning))
                    .setConfirmText(getString(R.string.yesdeleteselected))
                    .setCancelText(getString(R.string.cancel))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                            // Index i is used in both lists. Deletion runs before refreshList, so
                            // the two lists still line up.
                            for (int i = 0; i < items.size(); i++)
                            {
                                if (items.get(i).checked)
                                {
                                    try {
                                        if (entries.get(i).isDirectory()) {
                                            // Folders go through deleteRecursive so their contents
                                            // are removed before the folder itself.
                                            deleteRecursive(entries.get(i));
                                        }
                                        else
                                        {
                                            entries.get(i).delete();
                                            ConvertUtils.scanMediaFile(DirectoryPicker.this, entries.get(i));
                                        }
                                    }
                                    catch(Exception ex){
                                        // A failure on one row is only logged, and the loop moves
                                        // on to the next checked row.
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // Hiding the bar and rebuilding items leaves selection mode. The
                            // success message follows whether or not each delete worked.
                            RelativeLayout mainLayout = findViewById(R.id.layoutMenuBar);
                            mainLayout.setVisibility(View.GONE);
                            refreshList();
                            // The same dialog turns into a success notice, and the cancel button
                            // is hidden.
                            sweetAlertDialog.setTitleText(getString(R.string.deleted))
                                    .setContentText(getString(R.string.deletedconfirmation))
                                    .setConfirmText(getString(R.string.ok))
                                    .showCancelButton(false)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .show();
            }
            else{
                ConvertUtils.showErrorDialog(this, getString(R.string.nothingselected));
            }
        }catch(Exception ex){
        ex.printStackTrace();
    }
    }

    /**
     * Deletes depth-first, because File.delete removes a folder only when it is empty. Each path
     * is passed to scanMediaFile after its own delete attempt.
     */
    final void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        // null for a folder that cannot be listed.
        if (fileOrDirectory.isDirectory() && children != null)
            for (File child : children)
                deleteRecursive(child);
        fileOrDirectory.delete();
        ConvertUtils.scanMediaFile(this, fileOrDirectory);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(
    		AbsListView view,
    		int firstVisibleItem,
    		int visibleItemCount,
    		int totalItemCount)
    {
    }

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {

	// Other results, such as Back from a child, leave this picker open on its folder.
	if(requestCode==124 && resultCode==RESULT_OK)
	{
		Bundle extras = data.getExtras(); 
   	 	// The child's chosenDir is passed on unchanged, so the first caller receives the deepest
   	 	// pick.
   	 	String chosenDir = (String) extras.get("chosenDir");

        returnChosenDir(chosenDir);
	}
}

	/**
	 * In selection mode, Back first leaves it and clears every flag; only a later Back closes the
	 * picker.
	 */
	@Override
	public void onBackPressed()
	{
		try
		{
			RelativeLayout mainLayout = this.findViewById(R.id.layoutMenuBar);
			if (mainLayout.getVisibility() == View.VISIBLE)
			{
				mainLayout.setVisibility(View.GONE);
				for (int i = 0; i < this.items.size(); i++)
				{
					this.items.get(i).enabled = false;
					this.items.get(i).checked = false;
				}
				// Redraws rows so their checkboxes disappear.
				this.adapter.notifyDataSetChanged();
			}
			else
			{
				super.onBackPressed();
				return;
			}
		}
		   catch (Exception ex)
		 {
			   ex.printStackTrace();
		 }
	}
}
