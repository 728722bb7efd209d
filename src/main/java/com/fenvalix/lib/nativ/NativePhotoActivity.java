/*
 * Lists the device's image folders and opens a picture picker for the tapped one. onCreate reads
 * the max extra, fills aibums from the media store, then attaches an adapter that shows each
 * album's name, count and first picture. Tapping an album starts NativePhotoDetailedActivity with
 * that album and max. When that screen answers with result code 8089 and data, the same data is
 * passed back to this activity's caller and this screen closes.
 */
package com.fenvalix.lib.nativ;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.pojo.PhotoAibum;
import com.fenvalix.lib.pojo.PhotoItem;
import com.fenvalix.lkbj.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册列表，选中相册后进入相片详细；选择结果以8089返回，data为相册
 */
@OnClick({R.id.return_btn})
public class NativePhotoActivity extends BasicActivity implements View.OnClickListener {

    // Marks results coming back from the detail screen in onActivityResult.
    private static final int REQUEST_DETAILED = 2;

    @FindById(R.id.return_btn)
    private LinearLayout returnBtn;

    @FindById(R.id.core_album_list)
    private ListView albumList;

    private List<PhotoAibum> aibums = new ArrayList<PhotoAibum>();

    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum);
        // Defaults to 1 when the caller passes no max extra. It is only forwarded to the detail
        // screen.
        max = getIntent().getIntExtra("max", 1);
        initView();
        AnalyzeAnnotate.onClick(this, this);
        // Albums must be loaded before the adapter is set, because the adapter reads aibums
        // directly and is never told about later changes.
        loadAibums();
        albumList.setAdapter(new AibumAdapter());
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NativePhotoDetailedActivity.class);
                // The album is passed as a Serializable extra, so PhotoAibum and every PhotoItem
                // in it must stay Serializable.
                intent.putExtra("aibum", aibums.get(position));
                intent.putExtra("max", max);
                startActivityForResult(intent, REQUEST_DETAILED);
            }
        });
    }

    /**
     * 按目录读取手机中的图片
     */
    private void loadAibums() {
        // LinkedHashMap keeps albums in the order their first picture is met. With the
        // newest-first query, the album holding the most recent picture comes first. For example,
        // rows from folders A, B, A give albums [A(2), B(1)].
        Map<String, PhotoAibum> map = new LinkedHashMap<String, PhotoAibum>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " desc");
        // A null cursor leaves aibums empty, so the list shows no rows.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column indexes follow the columns array: 0 is the id, 1 the file path, 2 the folder
            // name.
            String name = cursor.getString(2);
            PhotoAibum aibum = map.get(name);
            if (aibum == null) {
                aibum = new PhotoAibum(name);
                map.put(name, aibum);
            }
            // Pictures inside each album keep the query's newest-first order.
            aibum.getBitList().add(new PhotoItem(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        aibums.addAll(map.values());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the detail screen being closed with back, keeps this list
        // open.
        if (requestCode == REQUEST_DETAILED && resultCode == 8089 && data != null) {
            setResult(8089, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                finish();
                break;
        }
    }

    private class AibumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return aibums.size();
        }

        @Override
        public Object getItem(int position) {
            return aibums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Every shown field is overwritten below, so no data from an
            // earlier row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.core_photoalbum_item, parent, false);
            }
            PhotoAibum aibum = aibums.get(position);
            ((TextView) convertView.findViewById(R.id.core_album_name)).setText(aibum.getName());
            ((TextView) convertView.findViewById(R.id.core_album_count)).setText(getString(R.string.core_photo_album_count, aibum.getCount()));
            // An album is created only when a picture is added to it, so index 0 always exists.
            // That newest picture is used as the cover.
            imageLoadUtils.DisplayPath(aibum.getBitList().get(0).getPath(), (ImageView) convertView.findViewById(R.id.core_album_cover));
            return convertView;
        }
    }
}
