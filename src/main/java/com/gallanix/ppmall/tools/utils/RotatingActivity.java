/*
 * Takes a photo with the system camera, shows it, turns it by 90 degrees per tap and returns a
 * saved copy. On a fresh start, onCreate launches the camera, which writes to a timestamped file
 * under the upload directory, and onActivityResult loads that file into mBitmap. The capture path
 * is kept in the saved instance state, so a recreated screen reloads the picture instead of
 * starting the camera again. "完成" writes mBitmap as a new JPEG and returns that file's path to the
 * caller.
 */
package com.gallanix.ppmall.tools.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.work.ImageWallUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RotatingActivity extends BaseTitleActivity {

    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    private static final int TAKE_PICTURE = 0x0111;
    /**
     * Also serves as the marker of a capture already started, since a recreated screen restores
     * it.
     */
    private String capturePath; // 调用摄像头返回的图像存储的路径 
    /**
     * Stays null until a picture is loaded, and each rotation replaces it.
     */
    private Bitmap mBitmap;
    private ImageView rotaingImage;
    private ImageButton crop_rotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotaing);
        initTile();
        // This must be restored before init(), which decides from capturePath whether to reload
        // the picture or launch the camera.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
        }
        init();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturePath", capturePath);
    }

    private void initTile() {
        setTitleMiddle("图片处理");
        View leftView = View.inflate(this, R.layout.vw_generic_title_back, null);
        setTitleLeft(leftView);
        View rightView = View.inflate(this, R.layout.vw_generic_title_save, null);
        TextView textView = (TextView) rightView.findViewById(R.id.rightTx);
        textView.setText("完成");
        textView.setTextColor(getResources().getColor(R.color.white));
        setTitleRight(rightView);

    }

    private void init() {
        rotaingImage = (ImageView) findViewById(R.id.rotaingImage);
        crop_rotate = (ImageButton) findViewById(R.id.crop_rotate);
        crop_rotate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rotateBitmap();
            }
        });
        // This is used as a prefix: file names are appended to it directly, with no separator
        // added.
        String out_file_path = StringUtils.getImageUpDataPath();

        String storageState = Environment.getExternalStorageState();
        // The camera is launched only when external storage is mounted and writable; otherwise
        // only a message is shown. A recreated screen keeps the capture it started and shows
        // what it holds so far.
        if (capturePath != null) {
            // After recreation this reloads from the kept path, and onActivityResult loads it
            // again if the camera's result arrives later.
            mBitmap = ImageWallUtils.getCacheImage(capturePath);
            rotaingImage.setImageBitmap(mBitmap);
        } else if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            File dir = new File(out_file_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 照片的命名，目标文件夹下，以当前时间数字串为名称，即可确保每张照片名称不相同。
            capturePath = out_file_path + System.currentTimeMillis() + ".jpg";
            // 相机需要以 URI 指定输出文件
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(capturePath))));
            // The value 1 asks the camera for high quality.
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // The camera starts straight from onCreate, once per capture path.
            startActivityForResult(getImageByCamera, TAKE_PICTURE);
        } else {
            // No picture is loaded here, so mBitmap stays null and "完成" just closes the screen.
            showMessage("没有sd卡");
        }
    }

    public void rotateBitmap() {
        // Each tap adds a quarter turn, so four taps bring the picture back to its first
        // orientation.
        mBitmap = CameraUtils.rotateBitmapByDegree(mBitmap, 90);
        rotaingImage.setImageBitmap(mBitmap);
    }

    /**
     * "完成": saves the turned picture for upload and hands its file path back as extra "path".
     */
    @Override
    public void onClickRight() {
        if (mBitmap == null) {
            finish();
            return;
        }
        // A fresh timestamp and the "_r" suffix give the copy its own name, so the camera's file
        // is left untouched.
        String path = StringUtils.getImageUpDataPath() + System.currentTimeMillis() + "_r.jpg";
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Quality 90 is on the 0–100 JPEG scale.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // The screen stays open without a result, so the user can try again.
            showMessage("图片保存失败！");
            return;
        }
        // The caller reads the saved file's location from the "path" extra.
        setResult(RESULT_OK, new Intent().putExtra("path", path));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the picture as it was.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            // 读取拍摄的图片并在界面上展示
            mBitmap = ImageWallUtils.getCacheImage(capturePath);
            rotaingImage.setImageBitmap(mBitmap);
        }
    }
}
