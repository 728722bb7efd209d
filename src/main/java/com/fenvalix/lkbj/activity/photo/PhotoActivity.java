/*
 * Lets the user pick an image already on the device or take a new photo, then passes the chosen
 * path to a crop screen or a preview screen. onCreate reads the intent extras, binds the views and
 * starts a background MediaStore scan for JPEG and PNG entries. The scan lists each new parent
 * folder once into images, then posts to mHandler so that data2View builds the grid on the main
 * thread. Grid cells send clicks back to onClick with the path in the view tag, and type chooses
 * CutPhotoActivity (0) or ShowImgActivity (1). With the head extra set, the next screen is started
 * for a result, and a reply code of 1 is passed back to this screen's caller as code 4 with
 * "headimg". Otherwise this screen finishes right after starting the next one.
 */
package com.fenvalix.lkbj.activity.photo;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.utils.TypeConverter;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.photo.bean.ImageFloder;
import com.fenvalix.lkbj.activity.photo.cutphoto.CutPhotoActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class PhotoActivity extends BasicActivity implements
		ListImageDirPopupWindow.OnImageDirSelected, View.OnClickListener {

    /** 手机存储卡的位置 */
    public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** 存储路径 */
    public static final String SAVE_PATH_IN_SDCARD = "/DCIM/Camera/";

    private GridView mGridView;
    private PhotoAdapter mAdapter;
    /**
     * Filled by the scan thread and read on the main thread only after the handler message
     * arrives; data2View reverses it in place.
     */
    private List<String> images = new ArrayList<String>();
    private RelativeLayout photos;
    private LinearLayout preturn;
    /** 临时的辅助类，用于防止同一个文件夹的多次扫描 */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /** 扫描拿到所有的图片文件夹 */
    private List<ImageFloder> mImageFolders = new ArrayList<ImageFloder>();
    int totalCount = 0;
    /** 图片数量 */
    private int mPicsSize;
    /** 当前选择的文件夹 */
    private File mImgDir;
    /** 当前文件夹中的图片 */
    private List<String> mImgs;
    private ProgressDialog mProgressDialog;
    private TextView mChooseDir;
    /** 图片数量 */
    private TextView mImageCount;
    private int mScreenHeight;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    private Camera camera;
    private Uri uri;
    public String IMAGE_CAPTURE_NAME = null;
    private SimpleDateFormat df;
    private String date, imageUri;
    private File bitmapfile;
    private RelativeLayout mBottomLy;
    private int type;
    private int index;
    /**
     * Static, so the value is shared by every instance; each onCreate overwrites it from the
     * "head" extra, and it is forwarded to the next screen.
     */
    public static boolean ishead = false;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private boolean two;
    /**
     * Static, so the camera target path outlives this instance within the same process, for
     * example if the activity is recreated while the camera app is in front.
     */
    private static String imgPath;// 每次接收到拍照回调图片就根据此地址去查询；

    // 后台扫描完成后刷新界面
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            data2View();
        }
    };


    /**
     * Runs only after onCreate has returned, because the message is queued on the same main
     * thread; two and index therefore already hold their intent values. Reversing shows the
     * entries added last first, so [a, b, c] is displayed as c, b, a.
     */
    private void data2View() {
        if (images == null) {
            Toast.makeText(getApplicationContext(), "没有照片哦",
                    Toast.LENGTH_SHORT).show();
        } else {
            Collections.reverse(images);// 反序
            mAdapter = new PhotoAdapter(this, images, R.layout.grid_item, two,index);
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        ishead = intent.getBooleanExtra("head", false);
        two= intent.getBooleanExtra("two", false);
        setContentView(R.layout.photo_list);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        // 0 leads to the crop screen. 1 leads to the preview screen and hides the camera entry.
        type = getIntent().getIntExtra("type", 0);
        initView();
        // Only starts the scan; the grid is filled later through mHandler.
        getImages();
        two= getIntent().getBooleanExtra("two",false);
        index=getIntent().getIntExtra("index",0);
        if (type == 1) {
            photos.setVisibility(View.GONE);
        }
    }

    /**
     * 利用ContentProvider扫描手机中的图片，扫描在子线程中进行
     */
    private void getImages() {
        // Without mounted storage no thread starts and no message is sent, so the grid stays
        // empty.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PhotoActivity.this
                        .getContentResolver();
                // 拿到jpeg和png类型的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, null);
                Log.e("TAG", mCursor.getCount() + "");
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    Log.e("TAG", path);
                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // getParentFile returns null for a path with no parent part, such as a bare
                    // file name.
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        // 把所有的图片入库
                        String[] names = parentFile.list();
                        if (names == null) {
                            continue;
                        }
                        List<String> list = Arrays.asList(names);
                        for (int i = 0; i < list.size(); i++) {
                            String tmp = parentFile + "/" + list.get(i);
                            // This is a case-sensitive substring test on the whole path, so
                            // "/x/IMG.JPG" is left out.
                            if (tmp.contains(".png") || tmp.contains(".jpeg")
                                    || tmp.contains(".jpg")) {
                                images.add(tmp);
                            }
                        }
                    }
                }
                // Closed before the UI is notified, so the cursor is released even though the grid
                // is built later.
                mCursor.close();
                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    @Override
    public void initView() {
        mGridView = (GridView) findViewById(R.id.id_gridView);
        preturn = (LinearLayout) findViewById(R.id.return_btn);
        photos = (RelativeLayout) findViewById(R.id.photos);

        // Both buttons share this listener; grid cells reach the same onClick through
        // PhotoAdapter.
        preturn.setOnClickListener(this);
        photos.setOnClickListener(this);
    }

    @Override
    public void selected(ImageFloder folder) {
        mImgDir = new File(folder.getDir());
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg");
            }
        }));
        mAdapter = new PhotoAdapter(this, mImgs, R.layout.grid_item, two,index);
        mGridView.setAdapter(mAdapter);
        mListImageDirPopupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                // Drops the first entry of the static selection list that PhotoAdapter shares,
                // when there is one, before leaving.
                if (PhotoAdapter.mSelectedImage.size() > 0) {
                    PhotoAdapter.mSelectedImage.remove(0);
                }
                finish();
                break;
            case R.id.id_item_image:
                Intent intent = new Intent();
                // PhotoAdapter stored the image path as this view's tag.
                String path = (String) v.getTag();
                if (type == 0) {
                    intent.setClass(this, CutPhotoActivity.class);
                } else if (type == 1) {
                    intent.setClass(context, ShowImgActivity.class);
                }
                intent.putExtra("imgPath", path);
                intent.putExtra("ishead", ishead);
                // In head mode this screen waits for request 1 in onActivityResult; otherwise it
                // hands over and closes at once.
                if (ishead) {
                    startActivityForResult(intent, 1);
                } else {
                    if (two) {
                        // Added only when true, so a receiver that defaults to false sees the same
                        // value either way.
                        intent.putExtra("two", two);
                    }
                    intent.putExtra("index", index);
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.photos:
                initCamera();
                break;
        }
    }

    /**
     * Builds a camera intent that writes to a new file in the public Pictures folder, named from a
     * UUID with its dashes removed plus ".jpg". The result comes back with request code 100.
     */
    private void initCamera() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        //使用SDCard
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the Pictures folder if it is absent, so the camera app has a place to write.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, TypeConverter.getUUID().replace("-", "") + ".jpg");
        imgPath = file.getAbsolutePath();
        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 0:低质量 1:高质量
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked first for any request code. RESULT_OK is -1, so the camera returning OK lands
        // here, while a child that replies with code 1 skips to the else-if.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            if (type == 0) {
                intent.setClass(this, CutPhotoActivity.class);
            } else if (type == 1) {
                intent.setClass(this, ShowImgActivity.class);
            }
            // Uses the static path set in initCamera rather than data, because the camera wrote to
            // the EXTRA_OUTPUT file.
            intent.putExtra("imgPath", imgPath);
            intent.putExtra("ishead", ishead);
            if (ishead) {
                startActivityForResult(intent, 1);
            } else {
                if (two) {
                    intent.putExtra("two", two);
                }
                intent.putExtra("index", index);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == 1 && resultCode == 1) {
            Intent intent = new Intent();
            // The child's "head" extra is forwarded to this screen's caller as "headimg" with
            // result code 4.
            String img = data.getExtras().getString("head");
            intent.putExtra("headimg", img);
            setResult(4, intent);
            finish();
        }
    }
}
