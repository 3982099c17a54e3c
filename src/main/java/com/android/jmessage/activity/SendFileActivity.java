package com.android.jmessage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the files on the device's storage, newest first, filtered by the IntentUtil data
 * "fileType": extensions or MIME families separated by ',' or '|' (e.g. "pdf,doc" or "video");
 * none given lists every file. Tapping a file ends the screen with RESULT_OK and extras "path",
 * "name" and "size".
 */
public class SendFileActivity extends Activity {
    private static final int MAX_DEPTH = 6;
    private final List<File> files = new ArrayList<File>();
    private String[] fileTypes = new String[0];
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> params = (Map<String, Object>) IntentUtil.getData(getIntent());
        String fileType = MapUtil.getString(params, "fileType").trim().toLowerCase(Locale.ROOT);
        if (fileType.length() > 0) {
            fileTypes = fileType.split("\\s*[,|]\\s*");
        }
        listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("正在查找文件...");
        empty.setPadding(40, 40, 40, 40);
        listView.setEmptyView(empty);
        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        root.addView(listView);
        root.addView(empty);
        setContentView(root);
        setTitle("选择文件");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath())
                        .putExtra("name", file.getName()).putExtra("size", file.length()));
                finish();
            }
        });
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<File>();
                collect(Environment.getExternalStorageDirectory(), 0, found);
                Collections.sort(found, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        showFiles(found);
                    }
                });
            }
        }, "SendFileScan").start();
    }

    private void collect(File dir, int depth, List<File> found) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    collect(child, depth + 1, found);
                }
            } else if (matches(child.getName())) {
                found.add(child);
            }
        }
    }

    private boolean matches(String name) {
        if (fileTypes.length == 0) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        for (String type : fileTypes) {
            if (type.equals(extension) || (mime != null && mime.startsWith(type + "/"))) {
                return true;
            }
        }
        return false;
    }

    private void showFiles(List<File> found) {
        files.clear();
        files.addAll(found);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (File file : files) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", file.getName());
            row.put("info", Formatter.formatFileSize(this, file.length()) + "  " + file.getParent());
            rows.add(row);
        }
        ((TextView) listView.getEmptyView()).setText("没有文件");
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
