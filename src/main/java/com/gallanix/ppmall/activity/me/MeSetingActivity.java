/*
 * Shows the signed-in user's profile read from StorageUtil and opens ModifyActivity, MeQrActivity
 * or SelectCityActivity for edits. It also lets the user replace the avatar. onCreate binds the
 * views, requests the avatar upload address through RequestTask and builds the photo popup.
 * onResume re-reads storage so values saved by other screens appear on return. The popup starts a
 * camera or gallery crop whose result goes through onActivityResult to CropHelper, and
 * onPhotoCropped then posts the file to postImageUrl. The upload therefore depends on
 * onTaskFinished having filled postImageUrl first; until then upImage only shows an error.
 */
package com.gallanix.ppmall.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.tools.upphoto.library.CropHandler;
import com.gallanix.ppmall.activity.tools.upphoto.library.CropHelper;
import com.gallanix.ppmall.activity.tools.upphoto.library.CropParams;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.net.asynimage.AsyncImageLoader;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MeSetingActivity extends BaseTitleActivity implements
		View.OnClickListener, CropHandler, ITaskFinishListener {

	private ImageView userPhoto;
	private TextView userName;
	private TextView userPhone;
	private TextView userSex;
	private TextView userAddr;
	private TextView userQM;
	private TextView userWork;
	private TextView userZY;
	private TextView userZW;

	private View modifyZW;
	private View modifyName;
	private View modifySex;
	private View modifyQM;
	private View modifyWork;
	private View modifyZY;
	private View meQR;
	private View upPhoto;
	private View seting;
	private View selectCity;

	private LinearLayout ll_popup;
	/**
	 * Built once in initPop and shown from onClick; every button in it dismisses it and clears the
	 * slide animation started on ll_popup.
	 */
	private PopupWindow pop = null;

	private String imagePath;
	/**
	 * Holds the crop target URI shared by the camera intent, the gallery crop intent, the cache
	 * cleanup and getCropParams; it is created with the field, so it is never null.
	 */
	private CropParams mCropParams = new CropParams();
	/**
	 * Stays null until onTaskFinished stores the address returned with errorcode -1; upImage
	 * overwrites it once the token placeholder is substituted, so later uploads reuse the already
	 * filled address.
	 */
	private String postImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_steing);
		initTile();
		// init must run before initData, which writes into the views init looks up; init also
		// starts the upload-address request.
		init();
		initData();
		initPop();
	}

	private void initPop() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.up_photo_popu, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches, enabled below, can dismiss the
		// window.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		Button cameraButton = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button galleryButton = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's root layout outside the buttons closes it the same way cancel does.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera writes its photo to mCropParams.uri, and the result returns under
				// CropHelper.REQUEST_CAMERA to onActivityResult.
				Intent intent = CropHelper
						.buildCaptureIntent(mCropParams.uri);
				startActivityForResult(intent,
						CropHelper.REQUEST_CAMERA);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any cached crop file at the shared URI is cleared before a new gallery crop
				// reuses that URI.
				CropHelper.clearCachedCropFile(mCropParams.uri);
				Intent intent = CropHelper
						.buildCropFromGalleryIntent(mCropParams);
				startActivityForResult(intent,
						CropHelper.REQUEST_CROP);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}

	/**
	 * Fills the views from StorageUtil; a field whose stored value is the empty string keeps its
	 * current text. The avatar placeholder depends on stored sex: empty or "男" picks p_boy, while
	 * any other value, such as "女", picks p_girl. Runs from onCreate, from onResume and after a
	 * successful upload.
	 */
	private void initData() {
		if (!StorageUtil.getUserSex(this).equals("")
				&& !StorageUtil.getUserSex(this).equals("男")) {
			AsyncImageLoader.getInstance().loadDrawable(userPhoto,
					StorageUtil.getPhoto(this), R.drawable.p_girl);
		} else {
			AsyncImageLoader.getInstance().loadDrawable(userPhoto,
					StorageUtil.getPhoto(this), R.drawable.p_boy);
		}

		if (!StorageUtil.getName(this).equals("")) {
			userName.setText(StorageUtil.getName(this));
		}
		if (!StorageUtil.getPhoneNum(this).equals("")) {
			userPhone.setText(StorageUtil.getPhoneNum(this));
		}
		if (!StorageUtil.getUserSign(this).equals("")) {
			userQM.setText(StorageUtil.getUserSign(this));
		}
		if (!StorageUtil.getUserSex(this).equals("")) {
			userSex.setText(StorageUtil.getUserSex(this));
		}
		if (!StorageUtil.getUserAddrOne(this).equals("")) {
			// Shows both address parts separated by two spaces, but only the first part decides
			// whether anything is shown; an empty second part leaves trailing spaces.
			userAddr.setText(StorageUtil.getUserAddrOne(this) + "  "
					+ StorageUtil.getUserAddrTwo(this));
		}
		if (!StorageUtil.getUserWork(this).equals("")) {
			userWork.setText(StorageUtil.getUserWork(this));
		}
		if (!StorageUtil.getUserZY(this).equals("")) {
			userZY.setText(StorageUtil.getUserZY(this));
		}
		if (!StorageUtil.getUserZW(this).equals("")) {
			userZW.setText(StorageUtil.getUserZW(this));
		}

	}

	private void init() {
		userPhoto = (ImageView) findViewById(R.id.userPhoto);
		userName = (TextView) findViewById(R.id.userName);
		userPhone = (TextView) findViewById(R.id.userPhone);
		userSex = (TextView) findViewById(R.id.userSex);
		userAddr = (TextView) findViewById(R.id.userAddr);
		userQM = (TextView) findViewById(R.id.userQM);
		userWork = (TextView) findViewById(R.id.userWork);
		userZY = (TextView) findViewById(R.id.userZY);
		userZW = (TextView) findViewById(R.id.userZW);

		modifyZW = findViewById(R.id.modifyZW);
		modifyName = findViewById(R.id.modifyName);
		modifySex = findViewById(R.id.modifySex);
		modifyQM = findViewById(R.id.modifyQM);
		modifyWork = findViewById(R.id.modifyWork);
		modifyZY = findViewById(R.id.modifyZY);
		meQR = findViewById(R.id.meQR);
		upPhoto = findViewById(R.id.upPhpto);
		seting = findViewById(R.id.seting);
		selectCity = findViewById(R.id.selectCity);
		modifyZW.setOnClickListener(this);
		modifyName.setOnClickListener(this);
		modifySex.setOnClickListener(this);
		modifyQM.setOnClickListener(this);
		modifyWork.setOnClickListener(this);
		modifyZY.setOnClickListener(this);
		meQR.setOnClickListener(this);
		upPhoto.setOnClickListener(this);
		selectCity.setOnClickListener(this);
		// Requested once per activity instance; if it fails, postImageUrl stays null and later
		// uploads are refused with a message.
		getPostImageUrl();
	}

	@Override
	protected void onResume() {
		// Re-reading storage here shows values that ModifyActivity saved to StorageUtil before
		// finishing.
		initData();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initTile() {
		setTitleMiddle("个人信息");
		View leftView = View.inflate(this, R.layout.vw_generic_title_back,
				null);
		setTitleLeft(leftView);
	}

	@Override
	public void onClickLeft() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and only used by the branches that start an activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		// The id here is upPhpto; the popup slides in at the bottom, anchored on the seting view,
		// which has no click listener and serves only as this anchor.
		case R.id.upPhpto:
			ll_popup.startAnimation(AnimationUtils
					.loadAnimation(this, R.anim.activity_translate_in));
			pop.showAtLocation(seting, Gravity.BOTTOM, 0, 0);

			break;
		case R.id.modifyName:
			intent.setClass(this, ModifyActivity.class);
			// The modify code tells ModifyActivity which field to edit (6 name, 4 sex, 1
			// signature, 2 work, 3 ZY, 7 ZW), and value pre-fills its editor with the trimmed
			// current text.
			intent.putExtra("modify", 6);
			intent.putExtra("value", userName.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.meQR:
			intent.setClass(this, MeQrActivity.class);
			startActivity(intent);
			break;
		case R.id.modifySex:
			intent.setClass(this, ModifyActivity.class);
			intent.putExtra("modify", 4);
			intent.putExtra("value", userSex.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.selectCity:
			intent.setClass(this, SelectCityActivity.class);
			startActivity(intent);
			break;
		case R.id.modifyQM:
			intent.setClass(this, ModifyActivity.class);
			intent.putExtra("modify", 1);
			intent.putExtra("value", userQM.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.modifyWork:
			intent.setClass(this, ModifyActivity.class);
			intent.putExtra("modify", 2);
			intent.putExtra("value", userWork.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.modifyZY:
			intent.setClass(this, ModifyActivity.class);
			intent.putExtra("modify", 3);
			intent.putExtra("value", userZY.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.modifyZW:
			intent.setClass(this, ModifyActivity.class);
			intent.putExtra("modify", 7);
			intent.putExtra("value", userZW.getText().toString().trim());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// The cropped image's path is kept in imagePath, where upImage reads it as the file to
		// send.
		imagePath = uri.getPath();
		upImage();

	}

	@Override
	public void onCropCancel() {

	}

	@Override
	public void onCropFailed(String message) {

	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		// getCropParams returns the field created at construction, so the cached crop file at its
		// URI is cleared whenever the screen is destroyed.
		if (getCropParams() != null)
			CropHelper.clearCachedCropFile(getCropParams().uri);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result is passed to CropHelper with this activity as the CropHandler, after the
		// superclass has seen it.
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}

	/**
	 * Sends the token as user_id with url_mold 4 through RequestTask; onTaskFinished receives the
	 * reply and matches it by request address.
	 */
	private void getPostImageUrl() {
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(MeSetingActivity.this)));
		param.add(new BasicNameValuePair("url_mold", "4"));
		params.put("param", param);
		params.put("url", "https://api.shop.example/api_v2/system/url_get.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	private void upImage() {
		// A null address means the address request failed or has not replied yet, so nothing is
		// sent.
		if (postImageUrl == null) {
			showMessage("获得修改头像请求失败！");
			return;
		}
		RequestParams params = new RequestParams();
		// The cropped file goes up as the multipart field myfile.
		params.addBodyParameter("myfile", new File(imagePath));

		HttpUtils http = new HttpUtils();
		// the upload URL carries an "xxx" placeholder for the user token
		postImageUrl = postImageUrl.replaceFirst("xxx",
				StorageUtil.getToken(this));
		http.send(HttpRequest.HttpMethod.POST, postImageUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// errorcode -1 means success; optInt yields 0 for a missing code, so a
							// reply without one counts as failure. On success the new head URL is
							// saved and initData reloads the avatar from it, while unparsable JSON
							// is only logged with no message to the user.
							if (jsonObject.optInt("errorcode") == -1) {
								StorageUtil.savePhoto(MeSetingActivity.this,
										jsonObject.optString("user_head_url"));
								initData();
							} else {
								showMessage("头像修改失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showMessage("头像修改失败！");
					}
				});
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Only an HTTP 200 reply to the address request is handled; other statuses and other URLs
		// are ignored here, and network failures go to onNetWorkError.
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK
				&& taskResult.what.toString().equals("https://api.shop.example/api_v2/system/url_get.html")) {
			JSONObject object;
			try {
				object = new JSONObject(taskResult.retObj.toString());
				if (object.optInt("errorcode") == -1) {
					// If url_detail is absent, optString gives an empty string rather than null,
					// so upImage would not take its null branch.
					postImageUrl = object.optString("url_detail");
				} else {
					showMessage("获得修改头像请求失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onNetWorkError() {
		showMessage(getString(R.string.netexce));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call made in onResume.
		MobclickAgent.onPause(this);
	}

}
