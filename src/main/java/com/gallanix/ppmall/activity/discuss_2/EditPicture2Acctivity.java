/*
 * Lets the user annotate a remote image with one coloured shape marker and a text comment,
 * optionally attach an uploaded gallery picture, and post the result to a comment endpoint.
 * onCreate picks a portrait or landscape layout and init wires every view, then a delayed handler
 * message makes onDisPlsy load the image, scale it to fit its parent and resize touchBox to the
 * image. While the tag bar is visible, touches in touchBox move the TouchDrawView marker, and
 * tPicture/tColor hold the chosen shape and colour, which deftTouchView mirrors into the icons and
 * onClick pushes into the marker. Submitting waits for the soft keyboard to close (the outMessage
 * flag) before postMark sends the marker centre as percentages of touchBox. onTaskFinished then
 * resets the selection and reads the server's errorcode.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.model.PPMallHandler;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.KeyboardListenRelativeLayout;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.gallanix.ppmall.tools.view.UpDataDialog;
import com.gallanix.ppmall.tools.view.graphics.TouchDrawView;
import com.gallanix.ppmall.tools.view.graphics.TouchDrawView.ViewColor;
import com.gallanix.ppmall.tools.view.graphics.TouchDrawView.ViewPicture;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tool, colour and title button, and as the finish listener
 * for the RequestTask that postMark starts.
 */
public class EditPicture2Acctivity extends BaseActivity implements View.OnClickListener, ITaskFinishListener {

    private ImageView colorCheng;
    private ImageView colorQing;
    private ImageView colorZi;
    private ImageView colorLv;
    private ImageView colorHuang;
    private ImageView colorHong;
    private ImageView colorLan;
    private TextView canse;
    private View colorSelects;
    private KeyboardListenRelativeLayout box;
    private ImageView inputAdd;
    private EditText inputEdit;
    private FrameLayout touchBox;
    private FrameLayout markImageBox;
    private ImageView markImage;
    private View edit;
    private View tags;
    private View picture;

    /**
     * Handler codes: MSG_DISPLAY_IMAGE loads and fits the image, and MSG_POST_MARK sends the mark
     * request.
     */
    private static final int MSG_DISPLAY_IMAGE = 1111;
    private static final int MSG_POST_MARK = 1112;

    /**
     * 标志图片
     */
    private ImageView tagRound;
    private ImageView tagCheck;
    private ImageView tagClose;
    private ImageView tagWenHao;
    private ImageView tagJt;
    private ImageView tagLine;
    private ImageView colorLanI;
    private View fl_title_left;
    private View fl_title_right;


    /**
     * Marker view drawn over the image inside touchBox. It stays hidden until the first touch in
     * edit mode, and its visibility decides whether postMark sends real shape and position fields.
     */
    private TouchDrawView userView;

    /**
     * Copied from the launching Intent's extras. sequence_id is sent with the mark and imageUrl is
     * the image displayed for marking.
     */
    private String sequence_id;
    private String imageUrl;
    /**
     * Holds the upload server's file_info after a successful gallery upload. It stays empty when
     * nothing was uploaded, and postMark always sends it.
     */
    private String mark_image_info = "";

    /**
     * True while the landscape layout is loaded. Only that layout has the picture view, so picture
     * is looked up and shown only when this is set.
     */
    private boolean isH = false;
    private ProgressDialog progressDialog;
    /**
     * Request code that links the gallery picker in inputAdd to onActivityResult.
     */
    private static final int TAKE_PICTURE_INPUT = 0x112;
    private UpDataDialog upDataDialog;

    /**
     * Current shape and colour. The canse button and a successful post reset them to these
     * defaults.
     */
    private ViewPicture tPicture = ViewPicture.CIRCULAR;
    private ViewColor tColor = ViewColor.RED;

    /**
     * One-shot guard for the pre-draw listener in userTounchSetImage. It is reset to 0 on each
     * call and set to 1 after the first reload.
     */
    private int userTounchSetImageRunNum = 0;

    /**
     * Set when submit is pressed while the keyboard is open. The keyboard-hidden callback then
     * sends MSG_POST_MARK, and the handler clears the flag afterwards.
     */
    private boolean outMessage = false;
    /**
     * Tracks soft-keyboard visibility as reported by the KeyboardListenRelativeLayout callback.
     * onClick reads it to decide whether to post at once or defer.
     */
    private boolean inPutIsShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen from the current orientation. isH stays false in portrait because
        // it is only set here and in onConfigurationChanged.
        if (isScreenChange()) {
            setContentView(R.layout.activity_edit_picture_2_h);
            picture = findViewById(R.id.picture);
            isH = true;
        } else {
            setContentView(R.layout.activity_edit_picture_2);
        }
        // Requires extras with "sequence_id" and "image". getExtras() is dereferenced directly.
        this.sequence_id = getIntent().getExtras().getString("sequence_id");
        this.imageUrl = getIntent().getExtras().getString("image");
        init();
    }

    private void init() {

        this.fl_title_right = findViewById(R.id.fl_title_right);
        this.fl_title_left = findViewById(R.id.fl_title_left);
        this.fl_title_left.setOnClickListener(this);
        this.fl_title_right.setOnClickListener(this);

        /** 标志 */
        tags = findViewById(R.id.tags);
        edit = findViewById(R.id.edit);
        edit.setOnClickListener(this);
        canse = (TextView) findViewById(R.id.canse);
        canse.setOnClickListener(this);
        tagRound = (ImageView) findViewById(R.id.tagRound);
        tagCheck = (ImageView) findViewById(R.id.tagCheck);
        tagClose = (ImageView) findViewById(R.id.tagClose);
        tagWenHao = (ImageView) findViewById(R.id.tagWenHao);
        tagJt = (ImageView) findViewById(R.id.tagJt);
        tagLine = (ImageView) findViewById(R.id.tagLine);
        colorLan = (ImageView) findViewById(R.id.colorLan);

        tagRound.setOnClickListener(this);
        tagCheck.setOnClickListener(this);
        tagClose.setOnClickListener(this);
        tagWenHao.setOnClickListener(this);
        tagJt.setOnClickListener(this);
        tagLine.setOnClickListener(this);
        colorLan.setOnClickListener(this);

        colorSelects = findViewById(R.id.colorSelects);
        colorZi = (ImageView) findViewById(R.id.colorZi);
        colorQing = (ImageView) findViewById(R.id.colorQing);
        colorLv = (ImageView) findViewById(R.id.colorLv);
        colorHuang = (ImageView) findViewById(R.id.colorHuang);
        colorCheng = (ImageView) findViewById(R.id.colorCheng);
        colorHong = (ImageView) findViewById(R.id.colorHong);
        colorLanI = (ImageView) findViewById(R.id.colorLanI);

        colorLanI.setOnClickListener(this);
        colorZi.setOnClickListener(this);
        colorQing.setOnClickListener(this);
        colorLv.setOnClickListener(this);
        colorHuang.setOnClickListener(this);
        colorCheng.setOnClickListener(this);
        colorHong.setOnClickListener(this);

        inputAdd = (ImageView) findViewById(R.id.inputAdd);
        inputAdd.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                String IMAGE_TYPE = "image/*";
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                getAlbum.setType(IMAGE_TYPE);
                startActivityForResult(getAlbum, TAKE_PICTURE_INPUT);
            }
        });

        inputEdit = (EditText) findViewById(R.id.inputEdit);

        touchBox = (FrameLayout) findViewById(R.id.touchBox);
        markImageBox = (FrameLayout) findViewById(R.id.markImageBox);
        markImage = (ImageView) findViewById(R.id.markImage);

        // A fresh marker is created on every init call, including after a rotation, and starts
        // with the current tPicture/tColor.
        userView = new TouchDrawView(this);
        touchBox.addView(userView);
        userView.setView(tPicture, tColor, 100, 100);

        userView.setVisibility(View.GONE);

        // The delay gives the layout time to measure markImage's parent. onDisPlsy divides that
        // measured size by the bitmap size, so a zero size would give a zero scale.
        getHandler().sendEmptyMessageDelayed(MSG_DISPLAY_IMAGE, 1000);
        touchBox.setOnTouchListener(new View.OnTouchListener() {

            // Touches only move the marker in edit mode, when tags is visible. ACTION_DOWN first
            // matches touchBox to markImage's size, and the first touch reveals the marker and
            // refreshes the tool icons. Returning true for every event, including ACTION_DOWN,
            // keeps the ACTION_MOVE events of the same gesture coming to this listener.
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (tags.getVisibility() != View.GONE) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setHeight(markImage);
                            if (userView.getVisibility() == View.GONE) {
                                userView.setVisibility(View.VISIBLE);
                                deftTouchView();
                            }
                            userView.move(event.getX(), event.getY());

                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (userView.getVisibility() == View.VISIBLE) {
                                userView.move(event.getX(), event.getY());
                            }
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }

        });

        box = (KeyboardListenRelativeLayout) findViewById(R.id.box);
        box.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            // Second half of the submit flow. When the keyboard closes while outMessage is set,
            // the post goes through the handler, so the request is sent only after the keyboard is
            // gone.
            @Override public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case -3: // 软键盘显示

                        inPutIsShow = true;
                        break;
                    case -2: // 软键盘隐藏
                        inPutIsShow = false;
                        if (outMessage) {
                            getHandler().sendEmptyMessage(MSG_POST_MARK);
                        }
                        break;
                }

            }
        });
    }

    /**
     * Builds a new handler on every call, so each send goes through its own instance.
     * dispatchMessage is overridden directly, so both codes are routed here rather than through
     * handleMessage.
     */
    @Override public PPMallHandler getHandler() {
        return new PPMallHandler() {

            @Override public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DISPLAY_IMAGE:
                        onDisPlsy();
                        break;
                    case MSG_POST_MARK:
                        postMark();
                        // Cleared after posting so that later keyboard closes do not send the mark
                        // again.
                        outMessage = false;
                        break;
                }
            }

        };
    }

    /**
     * Loads imageUrl into markImage, then rescales the bitmap to fit the parent's measured box
     * while keeping its aspect ratio. It then sizes touchBox to the displayed image, so marker
     * coordinates cover only the image.
     */
    private void onDisPlsy() {

        bitmapUtils.display(markImage, imageUrl, new BitmapLoadCallBack<View>() {

            @Override public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

                View parent = (View) container.getParent();

                final int y = parent.getMeasuredHeight();
                final int x = parent.getMeasuredWidth();

                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                // Width-fit scale is tried first and height-fit is used if that would overflow
                // vertically. Example with a 1080x1500 parent: an 800x600 bitmap gives sx=1.35 and
                // 600*1.35=810 fits, so the result is 1080x810. A 600x1200 bitmap gives sx=1.8 and
                // 2160>1500, so ss=sy=1.25 and the result is 750x1500.
                final float sx = (float) x / w;
                float sy = (float) y / h;

                float ss = sx;
                if ((h * sx) > y) {
                    ss = sy;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(ss, ss);
                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

                markImage.setImageBitmap(resizeBmp);
                ViewTreeObserver vto = markImage.getViewTreeObserver();
                // Runs once, because it removes itself, after markImage has measured the new
                // bitmap. touchBox then takes that exact size, centred, so the percentages in
                // postMark are relative to the image.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @SuppressWarnings("deprecation")
                    @Override public boolean onPreDraw() {
                        markImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        int height = markImage.getMeasuredHeight();
                        int width = markImage.getMeasuredWidth();
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                        layoutParams.gravity = Gravity.CENTER;
                        touchBox.setLayoutParams(layoutParams);
                        return true;
                    }
                });
            }

            @Override public void onLoadFailed(View container, String uri, Drawable drawable) {

            }
        });
    }

    /**
     * Copies markImage's current laid-out size onto touchBox and requests a layout so the new size
     * takes effect.
     */
    private void setHeight(ImageView ima) {
        final ViewGroup.LayoutParams lp = touchBox.getLayoutParams();
        lp.height = ima.getHeight();
        lp.width = ima.getWidth();

        touchBox.requestLayout();
    }

    /**
     * 提交标注内容
     */
    private void postMark() {
        // Submit is disabled here and re-enabled by onTaskFinished or onNetWorkError. Those
        // callbacks only arrive when the request below actually runs.
        fl_title_right.setClickable(false);
        if (tags.getVisibility() != View.GONE) {

            String input = inputEdit.getText().toString().trim();

            if (StringUtils.isEmpty(input)) {
                showMessage("评论内容不能为空！");
            } else {

                RequestTask task = new RequestTask(this, null);
                TaskParams params = new TaskParams();
                task.setTaskFinishListener(this);
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
                param.add(new BasicNameValuePair("sequence_id", sequence_id));
                param.add(new BasicNameValuePair("mark_content", input));

                // A visible marker sends its shape and colour names and its centre as percentages
                // of touchBox. Without a marker, all four fields are sent as "0".
                if (userView.getVisibility() == View.VISIBLE) {
                    float[] fs = userView.getCenterLocation();
                    param.add(new BasicNameValuePair("mark_shape", tPicture.getName()));
                    param.add(new BasicNameValuePair("mark_color", tColor.getName()));
                    param.add(new BasicNameValuePair("mark_percent_x", toScale(touchBox.getMeasuredWidth(), fs[0]) + ""));
                    param.add(new BasicNameValuePair("mark_percent_y", toScale(touchBox.getMeasuredHeight(), fs[1]) + ""));
                } else {
                    param.add(new BasicNameValuePair("mark_shape", "0"));
                    param.add(new BasicNameValuePair("mark_color", "0"));
                    param.add(new BasicNameValuePair("mark_percent_x", "0"));
                    param.add(new BasicNameValuePair("mark_percent_y", "0"));
                }
                param.add(new BasicNameValuePair("mark_image_info", mark_image_info));

                // The "param", "url" and "httpmethod" keys configure the RequestTask. The URL
                // string must match the one compared in onTaskFinished, which identifies this
                // response by it.
                params.put("param", param);
                params.put("url", "https://mall.example/api_v2/comment/mark.html");
                params.put("httpmethod", "POST");
                task.execute(params);
            }
        }
    }

    /**
     * Converts a pixel position into a percentage of total rounded to two decimals. Example: 100
     * of 300 gives 33.333…, formatted as "33.33" and parsed back as 33.33. 270 of 1080 gives
     * "25.00", which becomes 25.0. The US symbols keep the decimal point that parseDouble expects.
     */
    private double toScale(int total, double v) {
        DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));// a point, as parseDouble reads
        return Double.parseDouble(df.format(v / total * 100));
    }

    /**
     * When this callback is delivered, the activity swaps to the layout matching the new
     * orientation and reruns init. That rebinds every view, adds a new marker and reschedules the
     * image load. tPicture and tColor survive as fields, and the new marker starts with them.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_edit_picture_2_h);
            picture = findViewById(R.id.picture);
            isH = true;
        } else {
            setContentView(R.layout.activity_edit_picture_2);
            isH = false;
        }
        init();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Puts the placeholder drawable into markImage, then reloads the real image on the next
     * pre-draw of markImageBox. The listener is never removed, so the counter alone limits it to
     * one reload per call of this method.
     */
    private void userTounchSetImage() {
        userTounchSetImageRunNum = 0;
        markImage.setImageResource(R.drawable.p_edit_picture_image_bg);
        ViewTreeObserver vto = markImageBox.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override public boolean onPreDraw() {
                if (userTounchSetImageRunNum == 0) {
                    onDisPlsy();
                    userTounchSetImageRunNum = 1;
                }
                return true;
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_title_right:
                // Submit checks for a non-empty comment and shows the progress dialog. It posts
                // immediately if the keyboard is closed; otherwise it sets outMessage and hides
                // the keyboard, and the keyboard-hidden callback in init then sends the post.
                String input = inputEdit.getText().toString().trim();

                if (StringUtils.isEmpty(input)) {
                    showMessage("评论内容不能为空！");
                    return;
                } else {

                    progressDialog = ProgressDialog.showDialog(this, getString(R.string.withing));

                    if (!inPutIsShow) {
                        getHandler().sendEmptyMessage(MSG_POST_MARK);
                    } else {
                        outMessage = true;
                        StringUtils.hideInputMethod(inputEdit, this);
                    }
                }
                break;
            case R.id.fl_title_left:
                finish();
                break;
            // Each shape button sets tPicture and refreshes the icons. The marker gets the new
            // shape in the block after the switch.
            case R.id.tagRound:
                tPicture = ViewPicture.CIRCULAR;
                deftTouchView();
                break;
            case R.id.tagCheck:
                tPicture = ViewPicture.CONFIRM;
                deftTouchView();
                break;
            case R.id.tagWenHao:
                tPicture = ViewPicture.DOUBT;
                deftTouchView();
                break;
            case R.id.tagClose:
                tPicture = ViewPicture.CANCEL;
                deftTouchView();
                break;
            case R.id.tagLine:
                tPicture = ViewPicture.LINE;
                deftTouchView();
                break;
            case R.id.tagJt:
                tPicture = ViewPicture.ARROW;
                deftTouchView();
                break;
            // The colour swatch button toggles the palette open or closed. Choosing a colour
            // closes it.
            case R.id.colorLan:
                if (colorSelects.getVisibility() == View.GONE) {
                    colorSelects.setVisibility(View.VISIBLE);
                } else {
                    colorSelects.setVisibility(View.GONE);
                }
                break;
            // Cancel hides the marker, clears the text, restores the default red circle, closes
            // the keyboard and reloads the image. mark_image_info is left as it was.
            case R.id.canse:
                userView.setVisibility(View.GONE);
                inputEdit.setText("");
                tPicture = ViewPicture.CIRCULAR;
                tColor = ViewColor.RED;
                deftTouchView();
                userTounchSetImage();
                StringUtils.hideInputMethod(inputEdit, this);
                break;
            // Enters edit mode by showing the tool bar (plus picture in landscape) and the submit
            // button and hiding this button. The image is reloaded because these visibility
            // changes can change the available space.
            case R.id.edit:
                tags.setVisibility(View.VISIBLE);
                if (isH) {
                    picture.setVisibility(View.VISIBLE);
                }
                fl_title_right.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                userTounchSetImage();
                break;
            // Each colour button updates the swatch, sets tColor, closes the palette and recolours
            // the selected shape icon.
            case R.id.colorZi:
                colorLan.setImageResource(R.drawable.p_color_zi);
                tColor = ViewColor.PURPLE;
                colorSelects.setVisibility(View.GONE);
                deftTouchView();
                break;
            case R.id.colorQing:
                colorLan.setImageResource(R.drawable.p_color_qing);
                tColor = ViewColor.CYAN;
                colorSelects.setVisibility(View.GONE);
                deftTouchView();
                break;
            case R.id.colorLv:
                colorLan.setImageResource(R.drawable.p_color_lv);
                tColor = ViewColor.GREEN;
                colorSelects.setVisibility(View.GONE);
                deftTouchView();
                break;
            case R.id.colorHuang:
                colorLan.setImageResource(R.drawable.p_color_huang);
                tColor = ViewColor.YELLOW;
                colorSelects.setVisibility(View.GONE);
                deftTouchView();
                break;
            case R.id.colorCheng:
                colorLan.setImageResource(R.drawable.p_color_cheng);
                tColor = ViewColor.ORANGE;
                colorSelects.setVisibility(View.GONE);
                deftTouchView();
                break;
            case R.id.colorHong:
                colorLan.setImageResource(R.drawable.p_color_hong);
                tColor = ViewColor.RED;
                colorSelects.setVisibility(View.GONE);
                deftTouchView();
                break;
            case R.id.colorLanI:
                colorLan.setImageResource(R.drawable.p_color_lan);
                tColor = ViewColor.BLUE;
                colorSelects.setVisibility(View.GONE);
                deftTouchView();
                break;
        }
        // Runs after every click, so the marker always reflects the latest tPicture and tColor,
        // even for clicks that changed neither.
        if (this.userView != null) {
            this.userView.setColor(tColor);
            this.userView.setPicture(tPicture);
        }
    }

    /**
     * Greys all six shape icons, then repaints only the selected one in the selected colour.
     * Without the greying, a previously selected shape would stay coloured.
     */
    private void deftTouchView() {
        tagRound.setImageResource(R.drawable.p_round_hui);
        tagLine.setImageResource(R.drawable.p_line_hui);
        tagCheck.setImageResource(R.drawable.p_check_hui);
        tagClose.setImageResource(R.drawable.p_close_hui);
        tagWenHao.setImageResource(R.drawable.p_question_hui);
        tagJt.setImageResource(R.drawable.p_jt_hui);
        setSelectedPictureColor(tPicture, tColor);
    }

    /**
     * Turns the enum names into integers, so getName() must return a decimal string; these same
     * names are sent as mark_shape and mark_color. Shape codes 1 and 3–7 each select one icon, and
     * colour codes 1–7 select the icon's and swatch's drawables. Any other shape code leaves every
     * icon grey, and any other colour code leaves both unchanged.
     */
    private void setSelectedPictureColor(ViewPicture picture, ViewColor color) {
        int pic = Integer.parseInt(picture.getName());
        int colo = Integer.parseInt(color.getName());

        switch (pic) {
            case 1:
                switch (colo) {
                    case 1:
                        tagRound.setImageResource(R.drawable.p_round_hong);
                        break;
                    case 2:
                        tagRound.setImageResource(R.drawable.p_round_cheng);
                        break;
                    case 3:
                        tagRound.setImageResource(R.drawable.p_round_huang);
                        break;
                    case 4:
                        tagRound.setImageResource(R.drawable.p_round_lv);
                        break;
                    case 5:
                        tagRound.setImageResource(R.drawable.p_round_qing);
                        break;
                    case 6:
                        tagRound.setImageResource(R.drawable.p_round_lan);
                        break;
                    case 7:
                        tagRound.setImageResource(R.drawable.p_round_zi);
                        break;
                }
                break;
            case 3:
                switch (colo) {
                    case 1:
                        tagCheck.setImageResource(R.drawable.p_check_hong);
                        break;
                    case 2:
                        tagCheck.setImageResource(R.drawable.p_check_cheng);
                        break;
                    case 3:
                        tagCheck.setImageResource(R.drawable.p_check_huang);
                        break;
                    case 4:
                        tagCheck.setImageResource(R.drawable.p_check_lv);
                        break;
                    case 5:
                        tagCheck.setImageResource(R.drawable.p_check_qing);
                        break;
                    case 6:
                        tagCheck.setImageResource(R.drawable.p_check_lan);
                        break;
                    case 7:
                        tagCheck.setImageResource(R.drawable.p_check_zi);
                        break;
                }
                break;
            case 4:
                switch (colo) {
                    case 1:
                        tagClose.setImageResource(R.drawable.p_close_hong);
                        break;
                    case 2:
                        tagClose.setImageResource(R.drawable.p_close_cheng);
                        break;
                    case 3:
                        tagClose.setImageResource(R.drawable.p_close_huang);
                        break;
                    case 4:
                        tagClose.setImageResource(R.drawable.p_close_lv);
                        break;
                    case 5:
                        tagClose.setImageResource(R.drawable.p_close_qing);
                        break;
                    case 6:
                        tagClose.setImageResource(R.drawable.p_close_lan);
                        break;
                    case 7:
                        tagClose.setImageResource(R.drawable.p_close_zi);
                        break;
                }
                break;
            case 5:
                switch (colo) {
                    case 1:
                        tagWenHao.setImageResource(R.drawable.p_question_hong);
                        break;
                    case 2:
                        tagWenHao.setImageResource(R.drawable.p_question_cheng);
                        break;
                    case 3:
                        tagWenHao.setImageResource(R.drawable.p_question_huang);
                        break;
                    case 4:
                        tagWenHao.setImageResource(R.drawable.p_question_lv);
                        break;
                    case 5:
                        tagWenHao.setImageResource(R.drawable.p_question_qing);
                        break;
                    case 6:
                        tagWenHao.setImageResource(R.drawable.p_question_lan);
                        break;
                    case 7:
                        tagWenHao.setImageResource(R.drawable.p_question_zi);
                        break;
                }
                break;
            case 6:
                switch (colo) {
                    case 1:
                        tagJt.setImageResource(R.drawable.p_jt_hong);
                        break;
                    case 2:
                        tagJt.setImageResource(R.drawable.p_jt_cheng);
                        break;
                    case 3:
                        tagJt.setImageResource(R.drawable.p_jt_huang);
                        break;
                    case 4:
                        tagJt.setImageResource(R.drawable.p_jt_lv);
                        break;
                    case 5:
                        tagJt.setImageResource(R.drawable.p_jt_qing);
                        break;
                    case 6:
                        tagJt.setImageResource(R.drawable.p_jt_lan);
                        break;
                    case 7:
                        tagJt.setImageResource(R.drawable.p_jt_zi);
                        break;
                }
                break;
            case 7:
                switch (colo) {
                    case 1:
                        tagLine.setImageResource(R.drawable.p_line_hong);
                        break;
                    case 2:
                        tagLine.setImageResource(R.drawable.p_line_cheng);
                        break;
                    case 3:
                        tagLine.setImageResource(R.drawable.p_line_huang);
                        break;
                    case 4:
                        tagLine.setImageResource(R.drawable.p_line_lv);
                        break;
                    case 5:
                        tagLine.setImageResource(R.drawable.p_line_qing);
                        break;
                    case 6:
                        tagLine.setImageResource(R.drawable.p_line_lan);
                        break;
                    case 7:
                        tagLine.setImageResource(R.drawable.p_line_zi);
                        break;
                }
                break;
        }
        // The swatch button is recoloured to match the current colour, independent of which shape
        // is selected.
        switch (colo) {
            case 1:
                colorLan.setImageResource(R.drawable.p_color_hong);
                break;
            case 2:
                colorLan.setImageResource(R.drawable.p_color_cheng);
                break;
            case 3:
                colorLan.setImageResource(R.drawable.p_color_huang);
                break;
            case 4:
                colorLan.setImageResource(R.drawable.p_color_lv);
                break;
            case 5:
                colorLan.setImageResource(R.drawable.p_color_qing);
                break;
            case 6:
                colorLan.setImageResource(R.drawable.p_color_lan);
                break;
            case 7:
                colorLan.setImageResource(R.drawable.p_color_zi);
                break;
        }
    }

    /**
     * Only results from the inputAdd gallery pick are handled. The chosen image is resolved to a
     * file path through the media store and then uploaded.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PICTURE_INPUT && resultCode == RESULT_OK && data != null) {
            Uri originalUri = data.getData();
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
            // A provider may give no cursor, no path column or no path: nothing to upload.
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The path is read only when the cursor has a first row.
            String path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            if (path == null) {
                showMessage("上传失败！");
                return;
            }
            upImage(path, TAKE_PICTURE_INPUT);
        }
    }

    /**
     * Transport failure: submit is re-enabled and the progress dialog opened in onClick is closed.
     */
    @Override public void onNetWorkError() {
        fl_title_right.setClickable(true);
        progressDialog.dismiss();
    }

    /**
     * Any finished task re-enables submit, but only an HTTP 200 reply from the mark URL is
     * processed. That reply clears the text and resets the selection whatever the body says.
     * errorcode -1 closes the activity and 60 shows a message. Any other code, including 0 from
     * optInt when the key is missing, shows nothing.
     */
    @Override public void onTaskFinished(RequestTaskResult taskResult) {

        fl_title_right.setClickable(true);
        progressDialog.dismiss();

        if (taskResult != null) {
            if (taskResult.stateCode == HttpStatus.SC_OK) {
                if (taskResult.what.toString().equals("https://mall.example/api_v2/comment/mark.html")) {
                    inputEdit.setText("");
                    tagRound.setImageResource(R.drawable.p_round_lan);
                    tPicture = ViewPicture.CIRCULAR;
                    tColor = ViewColor.RED;
                    deftTouchView();
                    try {
                        JSONObject object = new JSONObject(taskResult.retObj.toString());
                        if (object.optInt("errorcode") == -1) {
                            showMessage("评论成功！");
                            finish();
                        } else if (object.optInt("errorcode") == 60) {
                            showMessage("评图已结束！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * 上传图片
     */
    private void upImage(String path, final int mode) {

        // Uploads run only when ConstantData.postImageUrl is set. Otherwise nothing is uploaded,
        // no dialog opens and no message is shown.
        if (!StringUtils.isEmpty(ConstantData.postImageUrl)) {
            upDataDialog = new UpDataDialog(this);
            upDataDialog.show();
            RequestParams params = new RequestParams();

            // The file is sent as the multipart field "myfile" through xUtils HttpUtils,
            // separately from the RequestTask used for the mark.
            params.addBodyParameter("myfile", new File(path));
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, ConstantData.postImageUrl, params, new RequestCallBack<String>() {

                @Override public void onStart() {
                    // 开始上传
                }

                @Override public void onLoading(long total, long current, boolean isUploading) {
                    // 正在上传中
                    if (isUploading) {
                        // Byte counts are cast to int before being given to the progress dialog.
                        upDataDialog.setProgressMax((int) total);
                        upDataDialog.setProgress((int) current);
                    }
                }

                @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                    // 上传成功
                    try {
                        upDataDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        if (jsonObject.optInt("errorcode") == -1) {
                            // 获得图片文件信息
                            mark_image_info = jsonObject.optString("file_info");
                        } else {
                            showMessage("上传失败！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed upload only closes the dialog, so mark_image_info keeps any earlier
                // value.
                @Override public void onFailure(HttpException error, String msg) {
                    // 上传失败
                    upDataDialog.dismiss();
                }
            });

        }
    }

    /**
     * Returns true only for landscape. Portrait and any other orientation value both give false
     * and therefore the portrait layout.
     */
    public boolean isScreenChange() {

        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    @Override public void onResume() {
        super.onResume();
        // Reports the page's resume and pause to the analytics agent. The two calls are kept
        // paired, one in onResume and one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
