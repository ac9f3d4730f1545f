/*
 * Lets the user pick a gallery picture and make it the discussion page's cover in two network
 * steps. The pick comes back in onActivityResult, which turns the content URI into a file path for
 * upImage; upImage posts the file to ConstantData.postImageUrl and, when the reply's errorcode is
 * -1, hands its file_info to setBackground. setBackground posts user_id and background_info to the
 * set_background address through a RequestTask whose answer arrives in onTaskFinished. One
 * progress dialog spans both steps: shown before the upload, dismissed on an upload failure, a
 * network error or the second reply.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;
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

/**
 * 更换评图页的封面：从图库选一张图片，上传后设为封面（set_background.html）。
 */
public class UpBackgroundActivity extends BaseActivity implements View.OnClickListener,
		ITaskFinishListener {

	/**
	 * Request code that ties the gallery result in onActivityResult back to this pick.
	 */
	private static final int TAKE_PICTURE = 0x0111;
	/**
	 * Also compared in onTaskFinished to pick out the reply of this request.
	 */
	private static final String SET_BACKGROUND_URL = "https://mall-api.example/api_v2/comment/set_background.html";

	/**
	 * Created only in upImage; null until then.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_back_ground);
		findViewById(R.id.fl_title_left).setOnClickListener(this);
		findViewById(R.id.upPhpto).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_title_left:
			finish();
			break;
		case R.id.upPhpto:// 图库选择
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			startActivityForResult(getAlbum, TAKE_PICTURE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick brings no data, so both null checks make it do nothing; the result code
		// itself is not checked.
		if (requestCode == TAKE_PICTURE && data != null && data.getData() != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Resolves the picked content URI through the MediaStore DATA column; the first row of
			// the cursor holds the file path.
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			upImage(cursor.getString(column_index));
		}
	}

	/** 上传图片，成功后用返回的 file_info 设置封面 */
	private void upImage(String path) {
		// With no upload address it fails at once, before any dialog is shown.
		if (StringUtils.isEmpty(ConstantData.postImageUrl)) {
			showMessage("上传失败！");
			return;
		}
		progressDialog = ProgressDialog.showDialog(this, getString(R.string.withing));
		RequestParams params = new RequestParams();
		params.addBodyParameter("myfile", new File(path));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, ConstantData.postImageUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// errorcode -1 means success; the dialog stays open here because
							// setBackground carries on the same progress.
							if (jsonObject.optInt("errorcode") == -1) {
								setBackground(jsonObject.optString("file_info"));
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached for any other errorcode and for a reply that is not JSON.
						progressDialog.dismiss();
						showMessage("上传失败！");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						showMessage("上传失败！");
					}
				});
	}

	private void setBackground(String fileInfo) {
		RequestTask task = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The stored token goes out as the user_id value.
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("background_info", fileInfo));
		TaskParams params = new TaskParams();
		params.put("url", SET_BACKGROUND_URL);
		params.put("httpmethod", "POST");
		params.put("param", param);
		task.setTaskFinishListener(this);
		task.execute(params);
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Only a 200 answer for the set_background address is handled; any other result does
		// nothing here.
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK
				&& taskResult.what.toString().equals(SET_BACKGROUND_URL)) {
			progressDialog.dismiss();
			try {
				JSONObject object = new JSONObject(taskResult.retObj.toString());
				// As with the upload, -1 means the cover changed, and the activity then closes.
				if (object.optInt("errorcode") == -1) {
					showMessage("封面修改成功！");
					finish();
				} else {
					showMessage("封面修改失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// The check covers a call made while the dialog is still null.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		showMessage(getString(R.string.netexce));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing is paired: resumed here, paused in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
