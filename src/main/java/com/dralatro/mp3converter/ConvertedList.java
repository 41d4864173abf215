/*
 * Shows the audio files in the app's output folder as a list and lets the user open one in the
 * mediainfo screen or delete files. onCreate scans the folder into RecordItem objects, sorts them
 * and hands that same ArrayList to RecordAdapter, so each change to items is followed by
 * notifyDataSetChanged to redraw the rows. The menu bar's visibility is the select-mode switch:
 * while it is hidden the delete button offers to delete every audio file, and while it is shown it
 * deletes only checked rows. Coming back from mediainfo with request code 5 recreates the
 * activity, which scans the folder again.
 */
package com.dralatro.mp3converter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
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
import com.dralatro.mp3converter.infomedia.mediainfo;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import unnamed.AppPaths;
import unnamed.ConvertUtils;
import androidx.core.content.ContextCompat;
import unnamed.RecordItem;
import unnamed.SuffixFileFilter;

public class ConvertedList extends AppCompatActivity implements AbsListView.OnScrollListener {

	/**
	 * Shared with RecordAdapter. onCreate replaces it with the scan result, which is null when the
	 * output folder is missing or cannot be listed, so later uses are either null-checked or
	 * inside a try.
	 */
	private ArrayList<RecordItem> items = new ArrayList<RecordItem>();
	/**
	 * Set by the row click listener from the adapter's item at the tapped position.
	 */
	private RecordItem selectedItem;

	/**
	 * Files are matched by name suffix. The folder scan and delete-all both use this filter, so a
	 * suffix added here becomes both listed and deletable.
	 */
	private static final SuffixFileFilter AUDIO_FILTER = new SuffixFileFilter(
			new String[] { ".mp3", ".aac", ".m4a",
					".flac", ".wav", ".ogg", ".vorbis", ".mpc", ".mp2",
					".aiff", ".wma",".ape"});

	/**
	 * Builds one RecordItem per matching file with its name, last-modified date and formatted
	 * size. It returns null, not an empty list, when dir is not a directory or listFiles fails,
	 * and an empty list when nothing matches.
	 */
	private static ArrayList<RecordItem> scanRecords(File dir) {
		if (dir.isDirectory()) {
			File[] recordings = dir.listFiles(AUDIO_FILTER);
			if (recordings != null) {
				ArrayList<RecordItem> list = new ArrayList<RecordItem>();
				for (int i = 0; i < recordings.length; i++) {
					// Skips config.dat, any name containing tmp anywhere (for example
					// song_tmp.mp3), and folders whose names happen to end in an audio suffix.
					if (recordings[i].getName().equals("config.dat") || (recordings[i].getName().contains("tmp")) || recordings[i].isDirectory()) continue;
					RecordItem theItem = new RecordItem();
					theItem.fileName = recordings[i].getName();
					theItem.date = new Date(recordings[i].lastModified());
					theItem.sizeText = ConvertUtils.formatFileSize(recordings[i].length());
					list.add(theItem);
				}
				return list;
			}
		}
		return null;
	}
	private ListView listView;
	int selectedPosition;

	/**
	 * Name, relative to AppPaths.outputDir, of the file last opened from the list. It is cleared
	 * after delete-all and on return from the info screen.
	 */
	String selectedFileName = "";

	/**
	 * Delete-button handler, whose mode is chosen by the menu bar's visibility. Hidden means
	 * delete every audio file in the folder after confirmation. Visible means delete the checked
	 * rows, or show an error when none is checked. Any exception on the way, including from the
	 * vibrator service, ends in the general error dialog.
	 */
	public void clickRemoveAll(View v) {
		try {
			// Get instance of Vibrator from current Context
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(10);

			RelativeLayout layoutMenuBar = findViewById(R.id.layoutMenuBar);
			if (layoutMenuBar.getVisibility() == View.GONE) {
				new SweetAlertDialog(ConvertedList.this, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.areyousure))
						.setContentText(getString(R.string.areyousurewarning))
						.setConfirmText(getString(R.string.yesdeleteall))
						.setCancelText(getString(R.string.cancel))
						.showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.cancel();
							}
						})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								try {
									// Lists the folder again instead of walking items, so matching
									// files that scanRecords left out of the list, such as names
									// containing tmp, are deleted too.
									File delFolder = new File(AppPaths.outputDir);
									File[] files = delFolder.listFiles(AUDIO_FILTER);
									for (File file : files) {
										if (!file.delete()) {
											System.out.println("Failed to delete "+file);
										}
										else {
											// Only files that were actually deleted go to
											// ConvertUtils.scanMediaFile; a failed delete is
											// printed and the loop moves on.
											ConvertUtils.scanMediaFile(ConvertedList.this, file);
										}
									}

									// Clearing items also empties the adapter, because both hold
									// the same ArrayList.
									items.clear();
									adapter.notifyDataSetChanged();
									listView.invalidateViews();
									selectedFileName = "";
								} catch (Exception e) {
									e.printStackTrace();
									ConvertUtils.showErrorDialog(ConvertedList.this,"error...");
									// The early return leaves the dialog in its warning state
									// instead of switching it to success.
									return;
								}

								// The same dialog is switched to its success state in place.
								sDialog.setTitleText(getString(R.string.deleted))
										.setContentText(getString(R.string.deletedconfirmation))
										.setConfirmText(getString(R.string.ok))
										.showCancelButton(false)
										.setConfirmClickListener(null)
										.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							}


						})
						.show();

			}
			else {
				// At least one checked row is needed before the confirmation dialog opens;
				// otherwise the nothing-selected error is shown.
				boolean selectedDetected = false;
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).selected) {
						selectedDetected = true;
						break;
					}
				}

				if (selectedDetected == true) {
					new SweetAlertDialog(ConvertedList.this, SweetAlertDialog.WARNING_TYPE)
							.setTitleText(getString(R.string.areyousure))
							.setContentText(getString(R.string.areyousurewarning))
							.setConfirmText(getString(R.string.yesdeleteselected))
							.setCancelText(getString(R.string.cancel))
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {


									// Files are deleted first and the rows only flagged with
									// pendingDelete, because removing from items while indexing it
									// with i would skip the row after each removal.
									for (int i = 0; i < items.size(); i++) {
										if (items.get(i).selected) {
											try {
												// The path is plain concatenation, so
												// AppPaths.outputDir must end with a separator for
												// this to name the listed file.
												File del=new File(AppPaths.outputDir + items.get(i).fileName);
												if(del.exists())
													del.delete();

												// The row is flagged even when the file was already
												// gone, so it still leaves the list.
												items.get(i).pendingDelete = true;

												ConvertUtils.scanMediaFile(ConvertedList.this, del);

											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									}

									// Each pass removes one flagged row and then restarts the scan
									// until a pass finds none. With k flagged rows this takes k+1
									// passes.
									boolean repeat = true;
									while (repeat) {
										repeat = false;
										for (int i = 0; i < items.size(); i++) {
											if (items.get(i).pendingDelete) {
												items.remove(items.get(i));
												repeat = true;
												break;
											}
										}
									}
									// Drop the "Select mode"
									RelativeLayout layoutMenuBar = findViewById(R.id.layoutMenuBar);
									// Leaving select mode here matches the hide branch of
									// clickSelect: checkboxes are hidden and no row stays checked.
									layoutMenuBar.setVisibility(View.GONE);
									for (int i = 0; i < items.size(); i++) {
										items.get(i).selectMode = false;
										items.get(i).selected = false;
									}
									adapter.notifyDataSetChanged();
									listView.invalidateViews();

									sDialog.setTitleText(getString(R.string.deleted))
											.setContentText(getString(R.string.deletedconfirmation))
											.setConfirmText(getString(R.string.ok))
											.showCancelButton(false)
											.setConfirmClickListener(null)
											.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
								}


							})
							.show();





				} else {
					ConvertUtils.showErrorDialog(ConvertedList.this, getString(R.string.nothingselected));
				}
			}
		}
		catch (Exception e) {
			ConvertUtils.showErrorDialog(ConvertedList.this,getString(R.string.general_error));
			e.printStackTrace();
		}
	}

	/**
	 * Toggles select mode. Showing the menu bar sets selectMode on every row and hiding it clears
	 * it; both directions uncheck all rows, so a new selection starts empty. A vibration failure
	 * is caught on its own so it cannot stop the toggle.
	 */
	public void clickSelect(View v) {
		try {
			// Get instance of Vibrator from current Context
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(10);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			RelativeLayout layoutMenuBar = (RelativeLayout) findViewById(R.id.layoutMenuBar);
			if (layoutMenuBar.getVisibility() == View.GONE) {
				layoutMenuBar.setVisibility(View.VISIBLE);
				// items can be null here when the folder scan failed in onCreate.
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						items.get(i).selectMode = true;
						items.get(i).selected = false;
					}
				}
			}
			else
			{
				layoutMenuBar.setVisibility(View.GONE);
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						items.get(i).selectMode = false;
						items.get(i).selected = false;
					}
				}
			}
			// The visible rows show or hide their checkboxes at once.
			if (adapter != null)
				adapter.notifyDataSetChanged();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks every row selected without touching selectMode, so the checkboxes only become visible
	 * if select mode is already on.
	 */
	public void clickSelectAll(View v) {
		try {
			// Get instance of Vibrator from current Context
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(10);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {

			if (items != null) {
				for (int i = 0; i < items.size(); i++) {

					items.get(i).selected = true;
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counterpart of clickSelectAll: it unchecks every row and leaves selectMode as it is.
	 */
	public void clickUnSelectAll(View v) {
		try {
			// Get instance of Vibrator from current Context
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(10);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {

			if (items != null) {
				for (int i = 0; i < items.size(); i++) {

					items.get(i).selected = false;
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 5 is the request code used when opening mediainfo from a row tap. recreate runs onCreate
		// again, so the folder is rescanned and the list shows any change made there; the result
		// code and data are not read.
		if (requestCode==5) {
			selectedFileName = "";
			recreate();
		}
	}

	/**
	 * Back first leaves select mode and unchecks all rows. Only when the menu bar is already
	 * hidden does it close the activity.
	 */
	@Override
	public void onBackPressed() {
		try {
			RelativeLayout layoutMenuBar = (RelativeLayout)findViewById(R.id.layoutMenuBar);
			if (layoutMenuBar.getVisibility() == View.VISIBLE) {
				layoutMenuBar = (RelativeLayout)findViewById(R.id.layoutMenuBar);
				layoutMenuBar.setVisibility(View.GONE);
				for (int i = 0; i < items.size(); i++) {
					items.get(i).selectMode = false;
					items.get(i).selected = false;
				}
				adapter.notifyDataSetChanged();
			}
			else
			{
				super.onBackPressed();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	Bundle savedState;

	/**
	 * The first try scans the folder, sets the layout, toolbar and header; its errors are only
	 * printed, so list setup still runs. The second try wires the list only when the scan returned
	 * a list, and any error there shows a toast and finishes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			savedState=savedInstanceState;

			items = ConvertedList.scanRecords(new File(AppPaths.outputDir));

			setContentView(R.layout.converted_list);

			Toolbar toolbar=findViewById(R.id.toolbar);
			try {
				setSupportActionBar(toolbar);
			}
			catch (Exception e) {
				e.printStackTrace();
			}


			// collapsed state title
			CollapsingToolbarLayout collapsingToolbarLayout =  findViewById(R.id.toolbar_layout);

			AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
			// Clearing the scroll flags keeps the header from scrolling or collapsing with the
			// content.
			params.setScrollFlags(0);
			collapsingToolbarLayout.setTitle(" ");

			// pick one of the header images at random
			Random rand = new Random();

			// nextInt(3) yields 0, 1 or 2: 1 picks mainheader, 2 picks headerlibrary1, and 0 falls
			// through to headerlibrary2, each with about a one-in-three chance.
			int  n = rand.nextInt(3);
			if (n==1) {
				collapsingToolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.mainheader));
			}
			else if (n==2){
				collapsingToolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.headerlibrary1));

			}
			else {
				collapsingToolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.headerlibrary2));

			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}


		try {
			if (items != null) {

				// The row order shown is RecordItem's natural ordering.
				Collections.sort(items);


				listView = (ListView)findViewById(R.id.mylistRecords);
				// The adapter receives the same ArrayList object as items, so later edits to items
				// followed by notifyDataSetChanged are what the rows show.
				adapter = new RecordAdapter(this, items);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						try {
							// Highlights the tapped row through selectedRow, then opens mediainfo
							// with the full path under FileToAdd and request code 5, which
							// onActivityResult answers by rebuilding the list.
							selectedItem = (RecordItem)listView.getAdapter().getItem(position);
							selectedPosition = position;
							adapter.selectedRow = selectedPosition;
							adapter.notifyDataSetChanged();

							selectedFileName = selectedItem.fileName;



							Intent intent = new Intent(ConvertedList.this, mediainfo.class);
							Bundle b = new Bundle();
							b.putString("FileToAdd", AppPaths.outputDir+ selectedFileName);

							intent.putExtras(b);
							startActivityForResult(intent, 5);

						}
						catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}

			// Hide publish link
			boolean showPublisher = AppPaths.showPublisher;
			LinearLayout layoutPub=(LinearLayout) findViewById(R.id.layoutPub);
			layoutPub.setVisibility(View.GONE);


			//Detail
			TextView tv=findViewById(R.id.textDetailPath);
			tv.setText(AppPaths.outputDir);



		}
		catch(Exception e) {
			Log.e("ConvertedList.java",e.getMessage());
			Toast.makeText(this, "Unexpected error", Toast.LENGTH_SHORT).show();
			// Failures while building the list end the activity after a short toast instead of
			// leaving a half-built screen.
			finish();
		}
	}


	@Override
	public void onDestroy() {
		// ArrayAdapter.clear removes from the list it holds, which is items itself, so the shared
		// list is emptied too.
		if (adapter!=null)
			adapter.clear();
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private final Handler handler = new Handler();  // Handler used to execute code on the UI thread
	private RecordAdapter adapter;

	int getViewCount = 0;

	/**
	 * Row adapter over the shared list. Each row gets the tap highlight, the select-mode checkbox,
	 * and the file's name, size, date and duration. The duration is read from the file itself
	 * every time a row is drawn.
	 */
	final class RecordAdapter extends ArrayAdapter<RecordItem> {


		private ArrayList<RecordItem> items;

		/**
		 * Position of the last tapped row, or -1 for none; only that row gets the highlight
		 * colour.
		 */
		int selectedRow = -1;

		public RecordAdapter(Context context, ArrayList<RecordItem> items) {
			super(context, R.layout.convert_list_row, items);

			try {
				this.items = items;

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Manually inflate each row only when it is displayed to the user.
		@Override
		public View getView(int position, View conView, ViewGroup parent) {
			View rowView = conView;

			getViewCount++;

			try {
				// A recycled row is reused as is, so every property below is set in both branches
				// of each if. Otherwise a reused row would keep the previous row's checkbox,
				// highlight or text.
				if (conView == null) {
					//the view is not a recycled one : we have to inflate
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView=inflater.inflate(R.layout.convert_list_row, null);
				} else {
					// the View is recycled
					rowView=conView;
				}
				LinearLayout rowLayout = (LinearLayout) rowView.findViewById(R.id.LLRow);

				if (this.selectedRow == position)
					rowLayout.setBackgroundColor(0x187E8F96);
				else
					rowLayout.setBackgroundColor(0);

				RecordItem item = this.items.get(position);
				if (item != null) {

					ImageView imageView = (ImageView)rowView.findViewById(R.id.icon);

					String durationText = "";

					// A retriever is opened for each row drawn. A file it cannot read leaves
					// durationStr empty, which becomes 0 ms before formatting.
					try {
						MediaMetadataRetriever retriever = null;
						retriever = new MediaMetadataRetriever();
						String durationStr="";

						try {
							retriever.setDataSource(AppPaths.outputDir+item.fileName);
							durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

						}
						catch (Exception e) {}
						// Released after the inner try so the retriever is freed even when
						// setDataSource fails.
						retriever.release();

						// The metadata duration is in milliseconds; for example "215000" becomes
						// 215000 and is passed to ConvertUtils.formatShortTime.
						int fileLength = (int) ( durationStr.length() > 0 ? Long.parseLong(durationStr) : 0L);
						durationText  = ConvertUtils.formatShortTime(fileLength);


					} catch (Exception ex) {
						ex.printStackTrace();
					}


					// Takes the text after the last dot, so song.Mp3 gives Mp3. A name without a
					// dot yields the whole name, because lastIndexOf returns -1 and -1 + 1 is 0.
					String fileExt = item.fileName.substring(
							item.fileName.lastIndexOf(".") + 1, item.fileName.length());

					// All three branches set R.drawable.audio, so the extension does not change
					// the icon.
					if (fileExt.compareToIgnoreCase("mp3")  == 0 ||
							fileExt.compareToIgnoreCase("aac")  == 0 ||
							fileExt.compareToIgnoreCase("m4a")  == 0 ||
							fileExt.compareToIgnoreCase("wma")  == 0 ||
							fileExt.compareToIgnoreCase("ogg")  == 0 ||
							fileExt.compareToIgnoreCase("ac3")  == 0 ||
							fileExt.compareToIgnoreCase("mp2")  == 0 )
					{
						imageView.setImageResource(R.drawable.audio);
					}
					else if (fileExt.compareToIgnoreCase("flac")  == 0)
					{
						imageView.setImageResource(R.drawable.audio);
					}
					else
					{
						imageView.setImageResource(R.drawable.audio);
					}


					final TextView topText = (TextView)rowView.findViewById(R.id.toptext);

					final TextView centerText = (TextView)rowView.findViewById(R.id.centerText);

					final TextView bottomText = (TextView)rowView.findViewById(R.id.bottomtext);


					//checkbox
					CheckBox myCheckBox = (CheckBox)rowView.findViewById(R.id.checkBox);
					//set row object for easy access
					myCheckBox.setTag(Integer.valueOf(position));

					if (item.selectMode) {
						myCheckBox.setVisibility(View.VISIBLE);
					}
					else
					{
						myCheckBox.setVisibility(View.GONE);
					}

					if (item.selected) {
						myCheckBox.setChecked(true);
					}
					else
					{
						myCheckBox.setChecked(false);
					}

					// A new listener is set on each draw. It writes the checked state to the
					// shared list at the tagged position without notifying the adapter, since the
					// checkbox already shows the change.
					myCheckBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox myCheckBox = (CheckBox) v;

							//get the view's tag
							int selectedPos = ((Integer)v.getTag()).intValue();
							//are we toggled on or off?
							if (myCheckBox.isChecked()) {
								items.get(selectedPos).selected=true;
							} else {
								items.get(selectedPos).selected=false;
							}


						}
					});



					if (topText != null) {
						topText.setText(item.fileName);
					}

					if (bottomText != null) {

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
						// The labels are bolded with HTML that ConvertUtils.fromHtml turns into
						// styled text.
						bottomText.setText(ConvertUtils.fromHtml("<b>" + getString(R.string.duration) + "</b> " + durationText + " <b>" + getString(R.string.date) + "</b> " + sdf.format(item.date)));
					}
					if (centerText != null) {
						centerText.setText(ConvertUtils.fromHtml("<b>" + getString(R.string.size) + "</b> " + item.sizeText ));

					}
				}

			}catch (Exception e) {
				e.printStackTrace();
			}

			return rowView;
		}
	}

}
