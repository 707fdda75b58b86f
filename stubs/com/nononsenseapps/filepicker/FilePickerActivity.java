/*
 * Stand-in for the folder and file picker of com.nononsenseapps:filepicker, which no registry here
 * serves. It answers the app's ACTION_GET_CONTENT with the extras that FileUtils sends: MODE (1: a
 * folder, 2: a file or a folder) and START_PATH. It lists one folder: the folder above first, then
 * the folders and, in mode 2, the files, by name. A tap opens a folder or, in mode 2, chooses a
 * file; the button chooses the open folder. The choice comes back as Uri.fromFile with RESULT_OK;
 * back ends with RESULT_CANCELED.
 */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

public class FilePickerActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final int MODE_FILE_AND_DIR = 2;

    private int mode;
    private File folder;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(EXTRA_MODE, 1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        path = new TextView(this);
        path.setPadding(24, 24, 24, 24);
        root.addView(path);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button choose = new Button(this);
        choose.setText(android.R.string.ok);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(folder);
            }
        });
        root.addView(choose);
        setContentView(root);

        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        open(start != null && new File(start).isDirectory() ? new File(start) : Environment.getExternalStorageDirectory());
    }

    private void open(File dir) {
        folder = dir;
        path.setText(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] children = dir.listFiles();
        if (children == null) {
            children = new File[0];
        }
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File child : children) {
            if (child.isDirectory()) {
                entries.add(child);
                adapter.add(child.getName() + "/");
            }
        }
        for (File child : children) {
            if (mode == MODE_FILE_AND_DIR && child.isFile()) {
                entries.add(child);
                adapter.add(child.getName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File entry = entries.get(position);
        if (entry.isDirectory()) {
            open(entry);
        } else {
            choose(entry);
        }
    }

    private void choose(File file) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
