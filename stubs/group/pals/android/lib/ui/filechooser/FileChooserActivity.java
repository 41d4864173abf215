// Stand-in for the android-filechooser library's FileChooserActivity: browses the external storage and returns the chosen files.
package group.pals.android.lib.ui.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileChooserActivity extends Activity {

    /**
     * Extra, boolean: several files may be chosen.
     */
    public static final String _MultiSelection = "group.pals.android.lib.ui.filechooser.multi_selection";
    /**
     * Extra, boolean: hidden files are listed.
     */
    public static final String _DisplayHiddenFiles = "group.pals.android.lib.ui.filechooser.display_hidden_files";
    /**
     * Extra, String: regular expression the listed file names match.
     */
    public static final String _RegexFilenameFilter = "group.pals.android.lib.ui.filechooser.regex_filename_filter";
    /**
     * Result extras: _Rootpath and _SaveDialog are not written; _Results holds the chosen files (ArrayList of File).
     */
    public static final String _Rootpath = "group.pals.android.lib.ui.filechooser.rootpath";
    public static final String _SaveDialog = "group.pals.android.lib.ui.filechooser.save_dialog";
    public static final String _Results = "group.pals.android.lib.ui.filechooser.results";

    private boolean multiSelection;
    private boolean showHidden;
    private String regex;
    private final List<File> entries = new ArrayList<>();
    private final ArrayList<File> chosen = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        multiSelection = intent.getBooleanExtra(_MultiSelection, false);
        showHidden = intent.getBooleanExtra(_DisplayHiddenFiles, false);
        regex = intent.getStringExtra(_RegexFilenameFilter);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        pathView.setPadding(pad, pad, pad, pad);
        root.addView(pathView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (multiSelection) {
            Button done = new Button(this);
            done.setText("Done");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnFiles(chosen);
                }
            });
            root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        adapter = new ArrayAdapter<>(this, multiSelection ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        if (multiSelection) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    showDirectory(file);
                } else if (multiSelection) {
                    if (!chosen.remove(file)) {
                        chosen.add(file);
                    }
                    listView.setItemChecked(position, chosen.contains(file));
                } else {
                    ArrayList<File> one = new ArrayList<>();
                    one.add(file);
                    returnFiles(one);
                }
            }
        });
        // Always opens at the external storage root. In the library, the _Rootpath extra sets the
        // starting folder and _SaveDialog turns the chooser into a save dialog, but this stub
        // reads neither.
        showDirectory(Environment.getExternalStorageDirectory());
    }

    /**
     * Lists the parent ("..") first, then the folders, then the files whose name matches the regex.
     */
    private void showDirectory(File dir) {
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();
        listView.clearChoices();
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add("../");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File f : files) {
            if (!showHidden && f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                entries.add(f);
                adapter.add(f.getName() + "/");
            } else if (regex == null || f.getName().matches(regex)) {
                entries.add(f);
                adapter.add(f.getName());
            }
        }
        if (multiSelection) {
            for (int i = 0; i < entries.size(); i++) {
                listView.setItemChecked(i, chosen.contains(entries.get(i)));
            }
        }
    }

    private void returnFiles(ArrayList<File> files) {
        Intent result = new Intent();
        result.putExtra(_Results, files);
        setResult(RESULT_OK, result);
        finish();
    }
}
