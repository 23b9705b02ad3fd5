// Stand-in for GalleryFinal's picker screen (the library is not served): lists the image files of
// the public Pictures folder, drawn by the configured ImageLoader; a tap picks one (single select)
// or toggles it (multi select, up to the maximum; "完成" returns them). Filtered paths are left out.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;

public class PhotoSelectActivity extends Activity {

    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<PhotoInfo> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GalleryConfig config = GalleryFinal.current;
        // This stub reads only the top level of the public Pictures folder, while GalleryFinal
        // finds images through the media store across folders.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                        && !config.filter.contains(file.getPath())) {
                    paths.add(file.getPath());
                }
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView done = new TextView(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPicked();
            }
        });
        ListView list = new ListView(this);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return paths.size();
            }

            public Object getItem(int position) {
                return paths.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView == null ? new ImageView(PhotoSelectActivity.this) : (ImageView) convertView;
                view.setLayoutParams(new ListView.LayoutParams(200, 200));
                if (config.imageLoader != null) {
                    config.imageLoader.displayImage(PhotoSelectActivity.this, paths.get(position), view, 200, 200);
                }
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                for (PhotoInfo info : picked) {
                    if (info.getPhotoPath().equals(path)) {
                        picked.remove(info);
                        return;
                    }
                }
                if (picked.size() < config.maxSize) {
                    PhotoInfo info = new PhotoInfo();
                    info.setPhotoPath(path);
                    picked.add(info);
                }
                if (!config.mutiSelect) {
                    finishWithPicked();
                }
            }
        });
        if (config.mutiSelect) {
            root.addView(done);
        }
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    private void finishWithPicked() {
        if (!picked.isEmpty()) {
            setResult(GalleryFinal.RESULT_CODE, new Intent().putExtra(GalleryFinal.RESULT_DATA, picked));
        }
        finish();
    }
}
