/*
 * Runs the screen for discussing one image of a comment thread. It loads the image's sequence data
 * (marks, versions and status) from the server and lets the user tap the image to place a coloured
 * shape marker. The user can then post a comment with the marker's position in percent and an
 * optional uploaded attachment, step between images and versions, upload a new version, or end the
 * discussion. Each server call goes through a RequestTask whose result comes back to
 * onTaskFinished, which picks a branch by comparing the request URL. The lists mark, version and
 * images and the indexes horizontalListViewItemId and gridViewItemId are shared by the click
 * handlers, the request builders and that callback.
 */
package com.gallanix.ppmall.activity.discuss;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.devsmart.android.ui.HorizontalListView;
import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss.EditPictureListViewAdapter.OnTounchAttachment;
import com.gallanix.ppmall.activity.discuss.io.Comment_image;
import com.gallanix.ppmall.activity.discuss.io.ImageMarke;
import com.gallanix.ppmall.activity.discuss.io.Mark;
import com.gallanix.ppmall.activity.discuss.io.Version;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.LogUtils;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.gallanix.ppmall.tools.view.UpDataDialog;
import com.gallanix.ppmall.tools.view.graphics.TouchDrawView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在不新版本下评图
 */
public class EditPictureDiscussAcctivity extends BaseActivity implements
		ITaskFinishListener, OnClickListener {

	private static final String DRAW_VIEW_TAG = "newview";
	private static final String USER_VIEW_TAG = "userview";
	/**
	 * Request codes for the image picker. onActivityResult passes them on to upImage as its mode:
	 * TAKE_PICTURE uploads a new version, and TAKE_PICTURE_INPUT keeps the upload's file info as
	 * an attachment for the next comment.
	 */
	private static final int TAKE_PICTURE = 273;
	private static final int TAKE_PICTURE_INPUT = 274;

	/**
	 * right opens the popup with the new-version and end actions; setData hides it whenever the
	 * sequence's comment status is empty or "0".
	 */
	private View left;
	private View rl_title;
	private View right;
	
	/**
	 * Step to the previous or next entry of images; see the back_left and back_right cases in
	 * onClick.
	 */
	private ImageView back_left;
	private ImageView back_right;
	/**
	 * Shows the scaled view image. touchBox sits over it and is resized in setData to the image's
	 * measured size, so that marker percentages refer to the image area.
	 */
	private ImageView markImage;
	private FrameLayout touchBox;
	/**
	 * Shape and colour panel, shown while a marker is being placed; the comment list is hidden for
	 * that time.
	 */
	private View tags;
	private ImageView tagRound;
	private ImageView tagKuang;
	private ImageView tagCheck;
	private ImageView tagClose;
	private ImageView tagWenHao;
	private ImageView tagJt;
	private ImageView tagOver;
	/**
	 * Opens and closes colorSelects and also shows the swatch of the current colour.
	 */
	private ImageView colorLan;
	private View colorSelects;
	private ImageView colorZi;
	private ImageView colorQing;
	private ImageView colorLv;
	private ImageView colorHuang;
	private ImageView colorCheng;
	private ImageView colorHong;
	private ImageView colorLanI;
	/**
	 * Current marker selection. It is read by postMark and deftTouchView and reset to CIRCULAR/RED
	 * after a post, on back, and after a new version upload while the panel is open.
	 */
	private TouchDrawView.ViewPicture tPicture = TouchDrawView.ViewPicture.CIRCULAR; // 图形
	private TouchDrawView.ViewColor tColor = TouchDrawView.ViewColor.RED; // 颜色

	/**
	 * drawView is the marker the user is placing; userView replays the marker of a comment picked
	 * in the list. Only one of them is visible at a time.
	 */
	private TouchDrawView drawView;
	private TouchDrawView userView;

	private EditText inputEdit;

	private ImageView inputAdd;
	private ImageView inputOver;

	private PullToRefreshListView listView;
	private EditPictureListViewAdapter adapter; // 评论列表适配器

	private HorizontalListView horizontalListView; // 横向列表
	private EditPictureVersionAdapter horizontalAdapter;

	private ViewTreeObserver vto;

	/**
	 * Sent only by openOver, to end the discussion.
	 */
	private String commentId; // 当前评图的id

	/**
	 * Index into version of the selected version. postMark and the pull refresh use it. It is set
	 * by version taps, by matching current_version on load, and set to 0 when stepping to another
	 * image.
	 */
	private int horizontalListViewItemId; // 记录版本在horizontalListView中的位置

	/**
	 * Backing list of the comment adapter. It is cleared and refilled in place so that the adapter
	 * keeps seeing the same list.
	 */
	private List<Mark> mark = new ArrayList<Mark>();
	
	/**
	 * Stays null until the first successful sequence response. Touches, the big-picture button and
	 * setData check it before use.
	 */
	private ImageMarke imageMarke;
	private ProgressDialog progressDialog;// 进度框
	/**
	 * Images passed in through the intent; gridViewItemId is the index of the one shown.
	 */
	private List<Comment_image> images = new ArrayList<Comment_image>();
	private View seeBigPictrue;
	private int gridViewItemId;
	/**
	 * Backing list of horizontalAdapter, refilled in place from each sequence response.
	 */
	private List<Version> version = new ArrayList<Version>();
	private View versionView;
	// pop 显示
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	
	private UpDataDialog upDataDialog;
	
	/**
	 * File info of an uploaded comment attachment. It is sent with the next postMark and cleared
	 * when the post response arrives; empty means no attachment.
	 */
	private String mark_image_info = "";

	/**
	 * initTitle runs before init. It reads the intent extras, may issue the first sequence
	 * request, and builds the popup. onTaskFinished later uses listView and the adapters, which
	 * init creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_picture_disscuss);
		initTitle();
		init();

	}

	/**
	 * Finds the views and sends every shape icon, colour swatch, inputOver and back button to
	 * onClick. It also builds the marker overlays and sets up the comment list and the version
	 * strip.
	 */
	private void init() {

		markImage = (ImageView) findViewById(R.id.markImage);
		touchBox = (FrameLayout) findViewById(R.id.touchBox);
		tags = findViewById(R.id.tags);
		tagRound = (ImageView) findViewById(R.id.tagRound);
		tagKuang = (ImageView) findViewById(R.id.tagKuang);
		tagCheck = (ImageView) findViewById(R.id.tagCheck);
		tagClose = (ImageView) findViewById(R.id.tagClose);
		tagWenHao = (ImageView) findViewById(R.id.tagWenHao);
		tagJt = (ImageView) findViewById(R.id.tagJt);
		tagOver = (ImageView) findViewById(R.id.tagOver);
		colorLan = (ImageView) findViewById(R.id.colorLan);

		tagRound.setOnClickListener(this);
		tagKuang.setOnClickListener(this);
		tagCheck.setOnClickListener(this);
		tagClose.setOnClickListener(this);
		tagWenHao.setOnClickListener(this);
		tagJt.setOnClickListener(this);
		tagOver.setOnClickListener(this);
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

		// Must run after touchBox has been found, because it adds the two overlay views to it.
		touchCotent(); // 添加图形控件

		inputEdit = (EditText) findViewById(R.id.inputEdit);
		// Either the IME "go" action or a hardware Enter submits the comment. event is null for
		// IME actions, hence the null check.
		inputEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
		inputEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					postMark(); // 提交
					return true;
				}
				return false;
			}
		});// 添加键盘事件监听器

		// Picks an image to attach to a comment. The result comes back with TAKE_PICTURE_INPUT,
		// and upImage then stores the returned file info in mark_image_info.
		inputAdd = (ImageView) findViewById(R.id.inputAdd);
		inputAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String IMAGE_TYPE = "image/*";
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType(IMAGE_TYPE);
				startActivityForResult(getAlbum, TAKE_PICTURE_INPUT);

			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling from the top reloads the marks of the selected version. With no versions loaded
		// there is nothing to fetch, so the refresh is just ended to stop the spinner.
		listView.setMode(Mode.PULL_FROM_START);
		adapter = new EditPictureListViewAdapter(this, mark);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (version.size() > 0) {
					getMark(version.get(horizontalListViewItemId)
							.getSequence_id(), "1", "0");
				} else {
					listView.onRefreshComplete();
				}

			}
		});

		// A tap on an attachment inside a row opens BigPictureActivity with that attachment's URL.
		adapter.setOnTounchAttachment(new OnTounchAttachment() {

			@Override
			public void onAttachment(int position, String url) {
				Intent intent = new Intent();
				intent.setClass(EditPictureDiscussAcctivity.this,
						BigPictureActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);

			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 maps the row position back to an index in mark, since the list's
				// positions run one ahead of the data.
				adapter.setSelectId(position - 1);  //设置选中项
				adapter.notifyDataSetChanged();
				 // postMark sends mark_shape "0" when no marker was placed, so such comments hide
				 // userView instead of drawing a shape.
				 if (mark.get(position - 1).getMark_shape()
						.equals("0")) {
					 userView.setVisibility(View.GONE);
					
				} else {
					userView.setVisibility(View.VISIBLE);
					userView.setView(TouchDrawView.getViewPicture(mark
							.get(position - 1).getMark_shape()),
							TouchDrawView.getViewColor(mark
									.get(position - 1).getMark_color()));

					
					// Stored percentages are turned back into pixels of touchBox. For example,
					// width 400 and mark_percent_x "25" put the marker at x = 400 * 0.25 = 100.
					userView
					.move(touchBox.getMeasuredWidth()
									* (Float.valueOf(mark
											.get(position - 1).getMark_percent_x())/100F),
							touchBox.getMeasuredHeight()
									* (Float.valueOf(mark
											.get(position - 1).getMark_percent_y())/100F));
					
				}
			}
		});

		horizontalListView = (HorizontalListView) findViewById(R.id.listview);
		horizontalAdapter = new EditPictureVersionAdapter(this, version);
		horizontalListView.setAdapter(horizontalAdapter);
		// Selecting a version marks it in the strip, loads that version's sequence, and clears any
		// marker or panel left from the previous version.
		horizontalListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				horizontalListViewItemId = position;
				horizontalAdapter.setSelectVersion(position);
				if (imageMarke.getVersion().get(position) != null) {
					getData(imageMarke.getVersion().get(position)
							.getSequence_id());
				}
				viewToInit();
			}
		});

		inputOver = (ImageView) findViewById(R.id.inputOver);
		inputOver.setOnClickListener(this);

		back_left = (ImageView) findViewById(R.id.back_left);
		back_left.setOnClickListener(this);
		back_right = (ImageView) findViewById(R.id.back_right);
		back_right.setOnClickListener(this);

		seeBigPictrue = findViewById(R.id.seeBigPictrue1);
		// Opens the full image of the current sequence, or shows a message if nothing has loaded
		// yet.
		seeBigPictrue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (imageMarke == null) {
					showMessage("没有图片！");
				} else {
					Intent intent = new Intent();
					intent.setClass(EditPictureDiscussAcctivity.this,
							BigPictureActivity.class);
					intent.putExtra("url", imageMarke.getSequence().getImage_src());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Reads the "bundle" extra, which holds commentId, the image list "ListSequence" and the
	 * starting "position", then loads that image's sequence.
	 */
	private void initTitle() {
		left =  findViewById(R.id.fl_title_left);
		right =  findViewById(R.id.fl_title_right);
		versionView =  findViewById(R.id.versionView);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		commentId = bundle.getString("commentId"); // 传递过来 当前评图的id
		images.addAll((List<Comment_image>) bundle
				.getSerializable("ListSequence"));
		gridViewItemId = bundle.getInt("position");

		// With an empty image list no request is made, so imageMarke stays null and the screen
		// shows nothing.
		if (images.size() > 0) { // 传递过来 显示图片的mark_sequence
			getData(images.get(gridViewItemId).getMark_sequence());
		}
		// initPop must run before right's listener can fire, because that listener shows pop.
		initPop();
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		rl_title = findViewById(R.id.rl_title);

		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The slide-in animation is started on the popup's content before the popup is
				// shown at the bottom of rl_title.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(EditPictureDiscussAcctivity.this,
						R.anim.activity_translate_in));
				pop.showAtLocation(rl_title, Gravity.BOTTOM, 0, 0);
				
			}
		});
		
	}

	/**
	 * Creates the two marker overlays inside touchBox, both hidden at first, and installs the
	 * touch handler that places and drags drawView.
	 */
	private void touchCotent() {
		drawView = new TouchDrawView(this);
		drawView.setTag(DRAW_VIEW_TAG);

		userView = new TouchDrawView(this);
		userView.setTag(USER_VIEW_TAG);

		// userView is added after drawView, so FrameLayout draws it on top.
		touchBox.addView(drawView);
		touchBox.addView(userView);

		drawView.setView(tPicture, tColor, 100, 100);
		userView.setView(tPicture, tColor, 100, 100);

		drawView.setVisibility(View.GONE);
		userView.setVisibility(View.GONE);
		touchBox.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Touches before the first sequence has loaded are ignored, but they are still
					// consumed.
					if (imageMarke == null) {
						break;
					}
					// An empty or "0" comment status blocks marking and shows a message instead;
					// setData uses the same test to hide right.
					if (StringUtils.isEmpty(imageMarke.getSequence().getComment_status()) ||
							imageMarke.getSequence().getComment_status().equals("0")) {
						showMessage("评图已结束！");
					} else {
						tags.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						// Only the first touch of a placement shows drawView and refreshes the
						// icons. Later touches just move it, keeping the chosen shape.
						if (drawView.getVisibility() == View.GONE) {
							drawView.setVisibility(View.VISIBLE);
							deftTouchView();
						}
						// Hides any replayed marker so that only the new one shows.
						userView.setVisibility(View.GONE);
						drawView.move(event.getX(), event.getY());
					}
				
					break;

				case MotionEvent.ACTION_MOVE:
					if (drawView.getVisibility() == View.VISIBLE)
						drawView.move(event.getX(), event.getY());
					break;
				}
				// Returning true on ACTION_DOWN is what makes Android keep delivering the
				// ACTION_MOVE events that drag the marker.
				return true; // 停止其往上继续传播
			}
		});
	}

	// 为控件赋值
	private void setData() {
		// Loads the view image. When the load completes, the bitmap is scaled to fit its parent,
		// and touchBox is resized to match markImage.
		if (imageMarke != null){
					bitmapUtils.display(markImage, imageMarke.getSequence().getView_image(),
							new BitmapLoadCallBack<View>() {
	
								@Override
								public void onLoadCompleted(View container, String uri,
										Bitmap bitmap, BitmapDisplayConfig config,
										BitmapLoadFrom from) {
	
									View view = (View) container.getParent();
	
									int h1 = view.getMeasuredHeight();
									int w1 = view.getMeasuredWidth();
									int w = bitmap.getWidth();
									int h = bitmap.getHeight();
									float c = 0F;
									// Scales by height when the bitmap is taller than wide,
									// otherwise by width. For example, an 800x600 bitmap in a
									// 400-wide parent gives c = 400/800 = 0.5, so the result is
									// 400x300.
									if (h > w) {// 以高度缩放                                                                        
										c = (float) h1 / h;
									} else {
										c = (float) w1 / w;
									}
									Matrix matrix = new Matrix();
									matrix.postScale(c, c); 
									Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w,                              
											h, matrix, true);
									markImage.setImageBitmap(resizeBmp);
									vto = markImage
											.getViewTreeObserver();
									// The listener waits until markImage has been measured with
									// the new bitmap, then gives touchBox that same size, centred.
									// It removes itself first, so it runs once per load.
									vto.addOnPreDrawListener(new OnPreDrawListener() {
										@Override
										public boolean onPreDraw() {
											markImage.getViewTreeObserver()
													.removeOnPreDrawListener(this);
											int height = markImage
													.getMeasuredHeight();
											int width = markImage
													.getMeasuredWidth();
											FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
													width, height); 
											layoutParams.gravity = Gravity.CENTER_HORIZONTAL
													| Gravity.CENTER_VERTICAL;
											touchBox.setLayoutParams(layoutParams);
											return true;
										}
									});
								}
	
								@Override
								public void onLoadFailed(View container, String uri,
										Drawable drawable) {
	
								}
							});
			// Hides the popup button once the discussion has ended (status empty or "0").
			if (StringUtils.isEmpty(imageMarke.getSequence().getComment_status()) ||
					imageMarke.getSequence().getComment_status().equals("0")) {
				right.setVisibility(View.INVISIBLE);
				
				
			}else{
				right.setVisibility(View.VISIBLE);
			}
		}
	}

	// 获取评图数据
	private void getData(String sId) {
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(EditPictureDiscussAcctivity.this)));
		param.add(new BasicNameValuePair("sequence_id", sId));
		params.put("param", param);
		params.put("url", "https://shop.example/api/comment/sequence.html");
		params.put("httpmethod", "POST");
		task.execute(params);

		progressDialog = ProgressDialog.showDialog(
				EditPictureDiscussAcctivity.this,
				getString(R.string.withing));
	}

	/**
	 * Fetches only the mark list of a sequence. It shows no dialog; the get_mark branch ends the
	 * pull refresh.
	 */
	private void getMark(String sId, String get_mold, String mark_node) { // 获取标注

		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(EditPictureDiscussAcctivity.this)));
		param.add(new BasicNameValuePair("sequence_id", sId));
		param.add(new BasicNameValuePair("get_mold", get_mold));
		param.add(new BasicNameValuePair("mark_node", mark_node));
		params.put("param", param);
		params.put("url", "https://shop.example/api/comment/get_mark.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	/**
	 * Ends the discussion identified by commentId. It refuses when no images were passed in; the
	 * reply is shown by the interrupt branch.
	 */
	private void openOver() {
		if (images.size() <= 0) {
			showMessage("没有评图");
			return;
		}
		progressDialog = ProgressDialog.showDialog(
				EditPictureDiscussAcctivity.this,
				getString(R.string.withing));
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(EditPictureDiscussAcctivity.this)));
		param.add(new BasicNameValuePair("comment_id", commentId));

		params.put("param", param);
		params.put("url", "https://shop.example/api/comment/interrupt.html");
		params.put("httpmethod", "POST");
		task.execute(params);

	}

	/**
	 * Posts a comment on the selected version. Empty text and an empty version list are rejected
	 * before anything is sent.
	 */
	private void postMark() {
		String input = inputEdit.getText().toString().trim();
		if (StringUtils.isEmpty(input)) {
			showMessage("评论内容不能为空！");
			return;
		}
		if (version.size() <= 0) {
			showMessage("没有图片！");
			return;
		}

		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(EditPictureDiscussAcctivity.this)));
		param.add(new BasicNameValuePair("sequence_id", version.get(
				horizontalListViewItemId).getSequence_id()));
		param.add(new BasicNameValuePair("mark_content", input));

		// A visible drawView means a marker was placed. Its centre is sent as percentages of
		// touchBox. Without a marker, shape, colour and both percentages are sent as "0", which
		// the list click handler reads as "no marker".
		if (drawView.getVisibility() == View.VISIBLE) {
			float[] fs = drawView.getCenterLocation();

			param.add(new BasicNameValuePair("mark_shape", tPicture.getName()));
			param.add(new BasicNameValuePair("mark_color", tColor.getName()));
			param.add(new BasicNameValuePair("mark_percent_x", ""
					+ toScale(touchBox.getMeasuredWidth(), fs[0])));
			param.add(new BasicNameValuePair("mark_percent_y", ""
					+ toScale(touchBox.getMeasuredHeight(), fs[1])));
		} else { 
			param.add(new BasicNameValuePair("mark_shape", "0"));
			param.add(new BasicNameValuePair("mark_color", "0"));
			param.add(new BasicNameValuePair("mark_percent_x", "0"));
			param.add(new BasicNameValuePair("mark_percent_y", "0"));
		}
		// Sent even when empty; it is filled only by a completed attachment upload.
		param.add(new BasicNameValuePair("mark_image_info", mark_image_info));
		params.put("param", param);
		params.put("url", "https://shop.example/api_v2/comment/mark.html");
		params.put("httpmethod", "POST");
		task.execute(params);

		// The panel is closed right away. Resetting the text, selection and marker waits for the
		// server reply in onTaskFinished.
		StringUtils.hideInputMethod(inputEdit, EditPictureDiscussAcctivity.this);
		tags.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends each result to a branch by its request URL. Only errorcode -1 is treated as success by
	 * the load branches. A non-200 status only dismisses the dialog and ends the refresh.
	 */
	@Override
	public void onTaskFinished(RequestTaskResult taskResult) { // 数据回调

		
		if (taskResult == null)
			return;

		if (taskResult.stateCode == HttpStatus.SC_OK) {
			if (taskResult.what.toString().equals("https://shop.example/api/comment/sequence.html")) {  //获取当前评图
				
				progressDialog.dismiss();
				listView.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					// With any other errorcode the previous imageMarke, marks and versions are
					// left in place.
					if (jsonObject.optInt("errorcode") == -1) {
						imageMarke = new Gson().fromJson(taskResult.retObj
								.toString(), ImageMarke.class);

						if (imageMarke.getMark() != null) {
							mark.clear();
							mark.addAll(imageMarke.getMark());
						}

						if (imageMarke.getVersion() != null) {
							version.clear();
							version.addAll(imageMarke.getVersion());
						}

						// Selects the version whose version_number equals the sequence's
						// current_version. If several match, the last one wins; if none does,
						// horizontalListViewItemId keeps its old value.
						for (int i = 0; i < version.size(); i++) {
							if (version
									.get(i)
									.getVersion_number()
									.equals(imageMarke.getSequence()
											.getCurrent_version())) {
								horizontalAdapter.setSelectVersion(i);
								horizontalListViewItemId = i;
							}
						}

						// -1 clears the highlighted row, because the old index may not fit the new
						// marks.
						adapter.setSelectId(-1);
						adapter.notifyDataSetChanged();
						horizontalAdapter.notifyDataSetChanged();

						// The version strip is shown only when there is more than one version to
						// choose from.
						if (version.size() <= 1) {
							versionView.setVisibility(View.GONE);
						}else{
							versionView.setVisibility(View.VISIBLE);
						}
						
						// Called last, so the image and the right-button state come from the
						// imageMarke just parsed.
						setData();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (taskResult.what.toString().equals(
					"https://shop.example/api/comment/get_mark.html")) {  //获取标记
				listView.onRefreshComplete();
				try { 
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						// The "mark" field is read as a string and parsed by Gson into a list; a
						// null result leaves the current marks as they are.
						List<Mark> list = new Gson().fromJson(
								jsonObject.optString("mark"),
								new TypeToken<List<Mark>>() {
								}.getType());
						if(list != null){
							mark.clear();
							mark.addAll(list);
						}
						
						adapter.setSelectId(-1);
						adapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (taskResult.what.toString().equals(
					"https://shop.example/api_v2/comment/mark.html")) {  //上传评论
				// The text, attachment, selection and marker are reset on any 200 reply, before
				// the errorcode is checked.
				inputEdit.setText("");
				mark_image_info = "";
				tagRound.setImageResource(R.drawable.p_round_lan);
				tPicture = TouchDrawView.ViewPicture.CIRCULAR;
				tColor = TouchDrawView.ViewColor.RED;
				deftTouchView();
				drawView.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						showMessage("评论成功！");
						if (images.size() > 0) {
							// Puts the list into its refreshing state, whose refresh listener
							// reloads the marks with getMark.
							listView.setRefreshing(true);
						}
					} else if (jsonObject.optInt("errorcode") == 60) {
						showMessage("评图已结束！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (taskResult.what.toString().equals(
					"https://shop.example/api/comment/interrupt.html")) { //结束评图
				// Shows a message for each known errorcode; other codes show nothing.
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						showMessage("结束成功！");
					} else if (jsonObject.optInt("errorcode") == 31) {
						showMessage("没有权限结束评图！");
					} else if (jsonObject.optInt("errorcode") == 32) {
						showMessage("评图已经结束！");
					} else if (jsonObject.optInt("errorcode") == 40) {
						showMessage("结束失败！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (taskResult.what.toString().equals(
					"https://shop.example/api_v2/comment/add_version.html")) { // 上传新版本图片信息
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					if (jsonObject.optInt("errorcode") == -1) { // 上传成功
						// On success the returned sequence id, if present, is loaded with getData,
						// so the new version's data replaces the current one.
						String sequence = jsonObject.optString("sequence");
						if (!StringUtils.isEmpty(sequence)) {
							getData(sequence);  //获取当前修改的版本
						}
						showMessage("新版本上传成功！");
						// If the marking panel was open, the selection is reset and the overlays
						// are cleared, as the back key does.
						if(tags.getVisibility() == View.VISIBLE){  //标注面板打开时重置标注状态
							inputEdit.setText("");
							tPicture = TouchDrawView.ViewPicture.CIRCULAR;
							tColor = TouchDrawView.ViewColor.RED;
							deftTouchView();
							viewToInit();
						}
					} else if(jsonObject.optInt("errorcode") == 40){
						showMessage("评图已结束!");
					} else if(jsonObject.optInt("errorcode") == 41){
						showMessage("没有权限!");
					}else{
						showMessage("修改失败！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			progressDialog.dismiss();
			listView.onRefreshComplete();
		}

	}

	@Override
	public void onNetWorkError() {
		progressDialog.dismiss();
		listView.onRefreshComplete();
		showMessage(getString(R.string.netexce));
	}

	/**
	 * Hint shown after a shape is picked while no marker has been placed yet.
	 */
	private void message() {
		if (drawView.getVisibility() == View.GONE) {
			showMessage("请点击图片进行标注");
		}
	}

	/**
	 * Shape icons set tPicture and colour swatches set tColor; both refresh the icons through
	 * deftTouchView. The code after the switch applies the selection to drawView on every click
	 * handled here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tagRound:
			tPicture = TouchDrawView.ViewPicture.CIRCULAR;
			deftTouchView();
			message();
			break;

		case R.id.tagKuang:
			tPicture = TouchDrawView.ViewPicture.SQUARE;
			deftTouchView();
			message();
			break;

		case R.id.tagCheck:
			tPicture = TouchDrawView.ViewPicture.CONFIRM;
			deftTouchView();
			message();
			break;

		case R.id.tagClose:
			tPicture = TouchDrawView.ViewPicture.CANCEL;
			deftTouchView();
			message();
			break;

		case R.id.tagWenHao:
			tPicture = TouchDrawView.ViewPicture.DOUBT;
			deftTouchView();
			message();
			break;
		case R.id.tagJt:
			tPicture = TouchDrawView.ViewPicture.ARROW;
			deftTouchView();
			message();
			break;

		// Cancels the marker. deftTouchView highlights the round icon, so tagRound is set back to
		// grey after it, leaving no shape shown as selected.
		case R.id.tagOver:
			tPicture = TouchDrawView.ViewPicture.CIRCULAR;
			tColor = TouchDrawView.ViewColor.RED;
			deftTouchView();
			tagRound.setImageResource(R.drawable.p_round_hui);
			drawView.setVisibility(View.GONE);
			break;

		case R.id.colorLan:
			if (colorSelects.getVisibility() == View.GONE) {
				colorSelects.setVisibility(View.VISIBLE);
			} else {
				colorSelects.setVisibility(View.GONE);
			}
			break;

		case R.id.colorZi:
			colorLan.setImageResource(R.drawable.p_color_zi);
			tColor = TouchDrawView.ViewColor.PURPLE;
			colorSelects.setVisibility(View.GONE);
			deftTouchView();
			break;

		case R.id.colorQing:
			colorLan.setImageResource(R.drawable.p_color_qing);
			tColor = TouchDrawView.ViewColor.CYAN;
			colorSelects.setVisibility(View.GONE);
			deftTouchView();
			break;

		case R.id.colorLv:
			colorLan.setImageResource(R.drawable.p_color_lv);
			tColor = TouchDrawView.ViewColor.GREEN;
			colorSelects.setVisibility(View.GONE);
			deftTouchView();
			break;

		case R.id.colorHuang:
			colorLan.setImageResource(R.drawable.p_color_huang);
			tColor = TouchDrawView.ViewColor.YELLOW;
			colorSelects.setVisibility(View.GONE);
			deftTouchView();
			break;

		case R.id.colorCheng:
			colorLan.setImageResource(R.drawable.p_color_cheng);
			tColor = TouchDrawView.ViewColor.ORANGE;
			colorSelects.setVisibility(View.GONE);
			deftTouchView();
			break;

		case R.id.colorHong:
			colorLan.setImageResource(R.drawable.p_color_hong);
			tColor = TouchDrawView.ViewColor.RED;
			colorSelects.setVisibility(View.GONE);
			deftTouchView();
			break;

		case R.id.colorLanI:
			colorLan.setImageResource(R.drawable.p_color_lan);
			tColor = TouchDrawView.ViewColor.BLUE;
			colorSelects.setVisibility(View.GONE);
			deftTouchView();
			break;

		// Appends the literal text "[over]" to the comment input; the text is not sent until the
		// user submits.
		case R.id.inputOver:
			StringBuffer buffer = new StringBuffer();
			buffer.append(inputEdit.getText().toString());
			buffer.append("[over]");
			inputEdit.setText(buffer.toString());
			break;

		// Moves to the previous image, resets the version selection to 0 and clears the overlays.
		// With one image or fewer, or at the first image, only a message is shown.
		case R.id.back_left:
			if (images.size()<=1) {
				showMessage("没有更多了");
				break;
			}
			if(gridViewItemId-1<0){
				showMessage("这边没有了！");
			}else{
				horizontalAdapter.setSelectVersion(0);
				horizontalListViewItemId = 0;
				getData(images.get(--gridViewItemId).getMark_sequence());
				viewToInit();

			}  
		
			break;

		case R.id.back_right:
			if (images.size() <= 1) {
				showMessage("没有更多了");
				break;
			}
			// For example, with 3 images and gridViewItemId 2, 2 + 1 > 2 is true, so the message
			// is shown and nothing is loaded.
			if(gridViewItemId + 1 > images.size()-1){
				showMessage("这边没有了！");
			}else{
				horizontalAdapter.setSelectVersion(0);
				horizontalListViewItemId = 0;
				getData(images.get(++gridViewItemId).getMark_sequence());
				viewToInit();
				
			}
			break;
		}
		if (drawView != null) {
			drawView.setColor(tColor);
			drawView.setPicture(tPicture);
		}
	}

	/**
	 * Returns to list mode: both overlays and the panel are hidden, and both overlays take on the
	 * current selection again.
	 */
	private void viewToInit() {
		drawView.setVisibility(View.GONE);
		userView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		tags.setVisibility(View.GONE);
		drawView.setView(tPicture, tColor, 100, 100);
		userView.setView(tPicture, tColor, 100, 100);
	}

	/**
	 * 设置选中的图形颜色
	 */
	private void setSelectedPictureColor(TouchDrawView.ViewPicture picture,
			TouchDrawView.ViewColor color) {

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
		case 2:
			switch (colo) {
			case 1:
				tagKuang.setImageResource(R.drawable.p_kuang_hong);
				break;
			case 2:
				tagKuang.setImageResource(R.drawable.p_kuang_cheng);
				break;
			case 3:
				tagKuang.setImageResource(R.drawable.p_kuang_huang);
				break;
			case 4:
				tagKuang.setImageResource(R.drawable.p_kuang_lv);
				break;
			case 5:
				tagKuang.setImageResource(R.drawable.p_kuang_qing);
				break;
			case 6:
				tagKuang.setImageResource(R.drawable.p_kuang_lan);
				break;
			case 7:
				tagKuang.setImageResource(R.drawable.p_kuang_zi);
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
		}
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
	 * Greys out all six shape icons, then highlights only the selected one in the selected colour.
	 */
	private void deftTouchView() {
		tagRound.setImageResource(R.drawable.p_round_hui);
		tagKuang.setImageResource(R.drawable.p_kuang_hui);
		tagCheck.setImageResource(R.drawable.p_check_hui);
		tagClose.setImageResource(R.drawable.p_close_hui);
		tagWenHao.setImageResource(R.drawable.p_question_hui);
		tagJt.setImageResource(R.drawable.p_jt_hui);
		setSelectedPictureColor(tPicture, tColor);
	}

	/**
	 * Converts a pixel offset into a percent of total, rounded to two decimals. For example, v =
	 * 100 and total = 300 give 33.333..., which is formatted to "33.33" and parsed back to 33.33.
	 */
	private double toScale(int total, double v) { // 转换百分比 由左至右百分比
		DecimalFormat df = new DecimalFormat("##.00");
		return Double.parseDouble(df.format((v / total) * 100));
	}

	/**
	 * Builds the bottom popup. The camera-id button picks an image for a new version, the Photo-id
	 * button ends the discussion, and the cancel button or a tap on the backdrop closes it. Each
	 * action also clears ll_popup's animation.
	 */
	private void initPop() {
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.up_new_discuss_popu,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// On older Android versions a PopupWindow only closes on outside touches and back when it
		// has a background, hence the empty BitmapDrawable.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button upVersionButton = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button endButton = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);

		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		upVersionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String IMAGE_TYPE = "image/*";
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType(IMAGE_TYPE);
				startActivityForResult(getAlbum, TAKE_PICTURE);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		endButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOver();
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * While the marking panel is open, back cancels the marker and returns to the list instead of
	 * closing the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tags.getVisibility() == View.VISIBLE) {
				inputEdit.setText("");
				tPicture = TouchDrawView.ViewPicture.CIRCULAR;
				tColor = TouchDrawView.ViewColor.RED;
				deftTouchView();
				viewToInit();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * 上传评论图
	 * 
	 * @param infor
	 *            评论图json
	 */
	private void upNewVorsion(String infor) {
		progressDialog = ProgressDialog.showDialog(
				EditPictureDiscussAcctivity.this,
				getString(R.string.withing));
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(EditPictureDiscussAcctivity.this)));
		param.add(new BasicNameValuePair("sequence_id", images.get(
				gridViewItemId).getMark_sequence()));
		param.add(new BasicNameValuePair("version_image_info", infor));

		params.put("param", param);
		params.put("url", "https://shop.example/api_v2/comment/add_version.html");
		params.put("httpmethod", "POST");
		task.execute(params);

	}

	/**
	 * 上传图片
	 * 
	 * @param url
	 *            图片的路径
	 */
	private void upImage(String url, final int mode) {
		if (StringUtils.isEmpty(ConstantData.postImageUrl)) {
			return;
		}
		upDataDialog = new UpDataDialog(EditPictureDiscussAcctivity.this);
		upDataDialog.show();

		RequestParams params = new RequestParams();
		params.addBodyParameter("myfile", new File(url));
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, ConstantData.postImageUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The byte counts are cast to int for the dialog, which holds only while
						// the file is smaller than Integer.MAX_VALUE bytes.
						if (isUploading) {
							LogUtils.e("lgr", "upload: " + current + "/" + total
									+ "  " + (current / (double) total) * 100);
							upDataDialog.setProgressMax((int) total);
							upDataDialog.setProgress((int) current);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							upDataDialog.dismiss();
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							int errocode = jsonObject.optInt("errorcode");
							// Only errorcode -1 is accepted; any other code shows the
							// upload-failure message and nothing is stored.
							if (errocode == -1) {
								if(mode == TAKE_PICTURE){
									upNewVorsion(jsonObject.optString("file_info"));
								}else{
									mark_image_info = jsonObject.optString("file_info");
								}
								
							} else {
								showMessage("上传失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						upDataDialog.dismiss();
						showMessage("上传失败！");
					}
				});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Resolves the picked content Uri to a file path through the MediaStore DATA column. When
		// there is no cursor, no row or a null path, a failure message is shown and nothing is
		// uploaded.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Uri originalUri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		int column_index = cursor == null ? -1 : cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
			showMessage("上传失败！");
			return;
		}
		String albumPath = cursor.getString(column_index);

		// Both request codes upload the file the same way; only what happens after the upload
		// differs.
		switch (requestCode) {
		case TAKE_PICTURE: /* 本地的图片 */
			upImage(albumPath,TAKE_PICTURE);
			break;
			
		case TAKE_PICTURE_INPUT: /* 从本地获取图片  */ 
			upImage(albumPath,TAKE_PICTURE_INPUT);
			break;
		}

	}
}
