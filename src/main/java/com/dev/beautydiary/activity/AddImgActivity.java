/*
 * Lets the user pick a photo from the device, grouped by folder, or take one with the camera,
 * preview it in the drawer view, then save it and either hand back its path or pass it on.
 * onCreate reads the launch type, then starts a background MediaStore scan that fills mGroupMap
 * with one path list per parent folder plus one list holding every image. The scan posts SCAN_OK
 * to mHandler, which on the main thread builds the folder list ordered by image count and shows
 * its first group. Every group list then carries a camera placeholder at index 0, which the grid's
 * click handling and updateView rely on.
 */
package com.dev.beautydiary.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.AlbumAdapter;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.utils.BitmapUtil;
import com.dev.beautydiary.utils.FileUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.StorageUtil;
import com.dev.beautydiary.view.AlbumDirView;
import com.dev.beautydiary.view.DrawerView;
import com.dev.beautydiary.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddImgActivity extends BaseActivity {
    private static final String TAG = "AddImgActivity";
    private Context context = null;
    private DrawerView drawer;
    private RecyclerView albumView;
    private AlbumAdapter albumAdapter;
    private AlbumDirView albumDirView;
    private TitleBar titleBar;
    /**
     * The currently shown group; it is the very list stored in mGroupMap, so index 0 is the camera
     * placeholder.
     */
    private List<String> albumPathList = new ArrayList<>();
    private static final int SCAN_OK = 1;
    private static final int IMAGE_CAMERA_CODE = 100;
    /**
     * Set when the camera is launched and read back in onActivityResult; stays empty until then.
     */
    private String mLocalCameraPath = "";

    public static final int TYPE_FROM_PORTRAIT = 200;
    public static final int TYPE_FROM_SHARE = 202;
    public static final int TYPE_FROM_PROOF = 203;
    /**
     * Chosen from the "key_type" extra; it sets the right title button and decides what goNext
     * does with the saved image.
     */
    private int type = TYPE_FROM_PORTRAIT;
    /**
     * 文件夹列表
     */
    private HashMap<String, List<String>> mGroupMap = new HashMap<>();

    private static final int ALBUM_COLUMN = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_img);
        context = this;
        // initView must run first because initData uses titleBar, and initIntent must precede
        // initData, which switches on type.
        initView();
        initIntent();
        initData();
        initListener();
    }

    private void initView() {
        drawer = (DrawerView) findViewById(R.id.view_drawer);
        albumView = (RecyclerView) findViewById(R.id.view_album);
        albumDirView = (AlbumDirView) findViewById(R.id.view_album_dir);
        titleBar = (TitleBar) findViewById(R.id.tb_title);
        albumDirView.setTitlebar(titleBar);
    }

    private void initIntent() {
        if (getIntent().hasExtra("key_type")) {
            type = getIntent().getIntExtra("key_type", TYPE_FROM_PORTRAIT);
        }
    }

    private void initListener() {
        titleBar.setBarClickListener(new TitleBar.BarClickListener() {
            @Override
            public boolean onClickLeft() {
                return false;
            }

            @Override
            public boolean onClickMiddle() {
                // Taps while albumDirView reports isRunning are ignored; otherwise the tap toggles
                // the folder panel, and the title's last argument follows whether the panel is now
                // shown.
                if (!albumDirView.isRunning) {
                    if (albumDirView.isShow) {
                        titleBar.setMiddleText(titleBar.getMiddleText(), true, false);
                        albumDirView.hide();
                    } else {
                        titleBar.setMiddleText(titleBar.getMiddleText(), true, true);
                        albumDirView.show();
                    }
                }
                return true;
            }

            @Override
            public boolean onClickRight1() {
                goNext();
                return true;
            }

            @Override
            public boolean onClickRight2() {
                return false;
            }

        });
    }


    private void goNext() {
        // imagePath is null when the full-size save fails, and that value is what gets passed on.
        String imagePath = saveImg();
        Intent intent = new Intent();
        // Portrait and proof return the path to the caller and close this screen; share opens
        // AddTagActivity and keeps this screen open; any other type does nothing.
        switch (type) {
            case TYPE_FROM_PORTRAIT:
            case TYPE_FROM_PROOF:
                intent.putExtra("key_image_path", imagePath);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case TYPE_FROM_SHARE:
                intent = new Intent(context, AddTagActivity.class);
                intent.putExtra("key_image_path", imagePath);
                intent.putExtra("key_from", 0);
                intent.putExtra("key_type", TYPE_FROM_SHARE);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void handleTitleBarEvent(int eventId) {
        // Every title bar event routed here closes the screen.
        finish();
    }

    private void initData() {
        // Portrait and proof share one right-button setting and share uses another; an unknown
        // type leaves the button as laid out.
        switch (type) {
            case TYPE_FROM_PORTRAIT:
                titleBar.setTitleRight1(3);
                break;
            case TYPE_FROM_SHARE:
                titleBar.setTitleRight1(4);
                break;
            case TYPE_FROM_PROOF:
                titleBar.setTitleRight1(3);
                break;

        }
        // Returns at once; the grid is filled later, when mHandler receives SCAN_OK.
        getImages();
        setOnGestureBackEnable(false);
    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描
     */
    private void getImages() {
        // Without mounted storage no scan starts, so SCAN_OK never arrives and the grid stays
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
                ContentResolver mContentResolver = AddImgActivity.this.getContentResolver();

                // Sorting newest-modified first makes every group list newest first, which the
                // cover choice in mHandler depends on.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                String allPic = "全部图片";
                // Each path is added both to its folder's list and to this list. For example,
                // a/x.jpg, b/y.jpg, a/z.jpg give a=[x,z], b=[y] and the all-images list [x,y,z].
                mGroupMap.put(allPic, new ArrayList<String>());
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    // 获取该图片的父路径名
                    String parentName = new File(path).getParentFile()
                            .getName();
                    if (!mGroupMap.containsKey(parentName)) {
                        List<String> chileList = new ArrayList<>();
                        chileList.add(path);
                        mGroupMap.put(parentName, chileList);
                        mGroupMap.get(allPic).add(path);
                        LogUtil.d(TAG, "parentName=" + parentName);
                    } else {
                        mGroupMap.get(parentName).add(path);
                        mGroupMap.get(allPic).add(path);
                    }
                }
                mCursor.close();

                // 扫描完成，发送一个通知
                mHandler.sendEmptyMessage(SCAN_OK);

            }
        }).start();
    }

    /**
     * 将保存裁剪后的图片
     */
    private String saveImg() {
        // The bitmap is whatever the drawer currently shows, after any cropping there.
        final Bitmap bitmap = drawer.getBitmap();
        // The file name is the current time in milliseconds, appended to the directory path.
        String filePath = StorageUtil.getDirByType(context, 101) + System.currentTimeMillis();
        if (FileUtil.saveToFile(bitmap, filePath)) {
            final String smallFilePath = filePath + "_small";
            // The small copy is written on a background thread only after the full-size save
            // succeeds, so the caller may get the path before the "_small" file exists.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The target size is a square of a third of the screen width, e.g. 360×360 on
                    // a 1080-pixel-wide screen.
                    Bitmap smallBitmap = BitmapUtil.getResizeBitmap(bitmap, getResources().getDisplayMetrics().widthPixels / 3, getResources().getDisplayMetrics().widthPixels / 3);
                    FileUtil.saveToFile(smallBitmap, smallFilePath);
                }
            }.start();

            return filePath;
        } else
            return null;

    }


    /**
     * Created with no looper argument, so it runs on the thread that builds the activity, letting
     * the scan thread hand its result to the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK:
                    List<ImageEntity> dirList = new ArrayList<ImageEntity>();
                    for (String name : mGroupMap.keySet()) {
                        ImageEntity entity = new ImageEntity();
                        entity.setName(name);
                        entity.setCount(mGroupMap.get(name).size());
                        // The cover is taken before the camera placeholder is inserted, so it is
                        // the newest real image and the count excludes the placeholder. An empty
                        // list (a scan with no images) has no cover.
                        if (entity.getCount() > 0) {
                            entity.setImgPath(mGroupMap.get(name).get(0));
                        }
                        // 按图片数量降序插入
                        int index = dirList.size() - 1;
                        while (index >= 0) {
                            if (entity.getCount() > dirList.get(index).getCount()) {
                                index--;
                            } else {
                                break;
                            }
                        }
                        // Stores a drawable resource id as text at index 0 of every group;
                        // position 0 of the grid is then handled as the camera cell.
                        mGroupMap.get(name).add(0, String.valueOf(R.drawable.selector_camera_default));
                        dirList.add(index + 1, entity);
                    }
                    // The all-images group always exists after a scan, so dirList has at least one
                    // entry here.
                    titleBar.setMiddleText(dirList.get(0).getName(), true, false);
                    albumDirView.update(dirList,new RecyclerItemClickListener(){
                        @Override
                        public void onItemClick(View view, int position) {
                            // Choosing a folder rebuilds the grid for that group and closes the
                            // panel.
                            updateView(dirList.get(position).getName());
                            titleBar.setMiddleText(dirList.get(position).getName(), true, false);
                            albumDirView.hide();
                        }

                        @Override
                        public void onItemClick(View view, Object item) {

                        }
                    });
                    updateView(dirList.get(0).getName());
                    break;
            }
        }
    };


    public void updateView(String name) {
        // Returns the shared list, not a copy.
        albumPathList = mGroupMap.get(name);
        // Index 1 is the first real image because index 0 is the camera placeholder; with no
        // real image only the camera cell is shown.
        if (albumPathList.size() > 1) {
            // Previews the newest real image; a group with only the placeholder shows the camera
            // cell alone and leaves the drawer unchanged.
            drawer.setBitmap(albumPathList.get(1));
        }
        // A new adapter and layout manager are made on each call, so switching folders resets the
        // grid.
        albumAdapter = new AlbumAdapter(context, albumPathList,new RecyclerItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                if (position == 0) {
                    // Launches the camera and keeps the returned path for onActivityResult.
                    mLocalCameraPath =FileUtil.startImageCapture((Activity) context, IMAGE_CAMERA_CODE, StorageUtil.getCameraFileName());
                } else {
                    drawer.setBitmap(albumPathList.get(position));

                }
            }

            @Override
            public void onItemClick(View view, Object item) {

            }
        });
        albumView.setAdapter(albumAdapter);
        final GridLayoutManager mLayoutManager = new GridLayoutManager(context, ALBUM_COLUMN);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        albumView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "requestCode=" + requestCode + ",resultCode= " + resultCode);
        // Only a successful camera capture is handled; the new photo is shown in the drawer but is
        // not added to any group list.
        if (requestCode == IMAGE_CAMERA_CODE && resultCode == RESULT_OK) {
            String path = mLocalCameraPath;
            if (!TextUtils.isEmpty(path)) {
                drawer.setBitmap(path);
                // Redraws the previously selected cell, then marks the camera cell at position 0
                // as selected.
                albumAdapter.notifyItemChanged(albumAdapter.getSelectedIndex());
                albumAdapter.setSelectedIndex(0);
            }
        }
        // The superclass sees every result, whether or not it was handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loginSucc() {

    }
}
