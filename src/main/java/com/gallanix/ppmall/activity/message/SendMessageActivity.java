/*
 * Composes a text message with pictures and posts it. Picking a picture copies it into the cache
 * directory and uploads it at once. On success, its returned file_info goes into imageInfos, and a
 * preview entry pointing at the local copy goes into pictures, the list the grid adapter shares.
 * The send button runs onClickRight, which calls post; the request task reports back to
 * onTaskFinished, which parses errorcode and hands it to onSent. Subclasses reuse post,
 * getImageInfo and onSent with their own request fields.
 */
package com.gallanix.ppmall.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.message.io.LeaveImage;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.MaxGridView;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言: leave a message with text and pictures at an office (extra "officeId"). Each picture is
 * uploaded when picked; the message carries the uploaded pictures' file_info.
 */
public class SendMessageActivity extends BaseTitleActivity implements ITaskFinishListener {

	/**
	 * Request code matched in onActivityResult for the gallery pick.
	 */
	private static final int PICK_IMAGE = 1;

	protected EditText editText;
	/** file_info of each uploaded picture, in the order shown */
	private List<String> imageInfos = new ArrayList<String>();
	/** the uploaded pictures, shown from their local copies */
	private List<LeaveImage> pictures = new ArrayList<LeaveImage>();
	/**
	 * Shares the pictures list, so a finished upload only needs to add to that list and notify.
	 */
	private LeaveUserSendGridAdapter gridAdapter;
	/**
	 * Created in post; onTaskFinished dismisses it without a check, so that callback presumes post
	 * has set it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		setTitleMiddle("留言");
		setTitleLeft(View.inflate(this, R.layout.vw_generic_title_back, null));
		View right = View.inflate(this, R.layout.vw_generic_title_send, null);
		((TextView) right.findViewById(R.id.right_tv)).setText("发送");
		setTitleRight(right);

		editText = (EditText) findViewById(R.id.editText);
		gridAdapter = new LeaveUserSendGridAdapter(this, pictures);
		((MaxGridView) findViewById(R.id.gridView)).setAdapter(gridAdapter);
		findViewById(R.id.addPic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType("image/*");
				startActivityForResult(getAlbum, PICK_IMAGE);
			}
		});
	}

	@Override
	public void onClickRight() {
		String content = editText.getText().toString().trim();
		// A message may be text only or pictures only; it is refused only when both the trimmed
		// text and the uploaded-picture list are empty.
		if (StringUtils.isEmpty(content) && imageInfos.isEmpty()) {
			showMessage("留言内容不能为空！");
			return;
		}
		// leave_id 0 and the officeId extra go with the text and the pipe-joined picture info;
		// getStringExtra returns null when the extra is missing.
		post("https://shop.example/api_v2/leave/create.html", "office_id",
				getIntent().getStringExtra("officeId"), "leave_id", "0",
				"leave_content", content, "leave_image_info", getImageInfo());
	}

	/** The uploaded pictures' file_info as "f1|f2", "" when none. */
	protected String getImageInfo() {
		return TextUtils.join("|", imageInfos);
	}

	/** Posts user_id and the given name/value pairs to url, showing a dialog until the reply. */
	protected void post(String url, String... nameValues) {
		// user_id is always the first pair and carries the value of StorageUtil.getToken.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		// nameValues are read as name, value pairs, and the i + 1 bound drops a trailing unpaired
		// name, so five strings give two pairs.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			param.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		}
		TaskParams params = new TaskParams();
		params.put("url", url);
		params.put("httpmethod", "POST");
		params.put("param", param);
		// The task reports back to this activity's onTaskFinished, the ITaskFinishListener
		// callback.
		RequestTask task = new RequestTask(this, null);
		task.setTaskFinishListener(this);
		task.execute(params);
		progressDialog = ProgressDialog.showDialog(this, "发送中……");
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		progressDialog.dismiss();
		// A null result, or any status other than 200, returns without a message; the dialog is
		// already gone.
		if (taskResult == null || taskResult.stateCode != HttpStatus.SC_OK) {
			return;
		}
		try {
			// A reply without errorcode reads as 0 through optInt, which onSent treats as failure.
			// A body that is not JSON only prints the stack trace.
			onSent(new JSONObject(taskResult.retObj.toString()).optInt("errorcode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Handles the reply's errorcode (-1 = sent). */
	protected void onSent(int errorcode) {
		// Only -1 closes the screen, so on failure the text and pictures stay in place for another
		// try.
		if (errorcode == -1) {
			showMessage("留言成功！");
			finish();
		} else {
			showMessage("留言失败！");
		}
	}

	@Override
	public void onNetWorkError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		showMessage(getString(R.string.netexce));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a content Uri are ignored. Other request codes, such
		// as a subclass's, pass through untouched.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			upImage(data);
		}
	}

	/** Copies the picked picture to a local file and uploads it to ConstantData.postImageUrl. */
	private void upImage(Intent data) {
		// A millisecond timestamp names each copy, so successive picks get separate files that the
		// grid can keep showing.
		final File file = new File(getCacheDir(), "leave_" + System.currentTimeMillis() + ".jpg");
		// Any IOException while opening, copying or closing shows the upload-failed message and
		// stops before any upload.
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns no more bytes (-1 at end of stream).
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			showMessage("上传失败！");
			return;
		}
		// An empty ConstantData.postImageUrl fails the same way, after the copy has already been
		// written.
		if (StringUtils.isEmpty(ConstantData.postImageUrl)) {
			showMessage("上传失败！");
			return;
		}
		// Uses its own dialog, held in a final local so the callback can dismiss it; it is
		// separate from progressDialog, which post uses.
		final ProgressDialog upDialog = ProgressDialog.showDialog(this, "上传中……");
		RequestParams params = new RequestParams();
		// The copied file is sent in the request body under the field name myfile.
		params.addBodyParameter("myfile", file);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, ConstantData.postImageUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						upDialog.dismiss();
						JSONObject json = null;
						try {
							json = new JSONObject(responseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An unparseable reply, or any errorcode other than -1, counts as failure,
						// and nothing is added.
						if (json == null || json.optInt("errorcode") != -1) {
							showMessage("上传失败！");
							return;
						}
						// imageInfos and pictures each grow by one entry per successful upload, so
						// the grid's order matches the order sent as picture info. The preview
						// points at the local file path, not a server address.
						imageInfos.add(json.optString("file_info"));
						LeaveImage picture = new LeaveImage();
						picture.setImage_small_src(file.getAbsolutePath());
						pictures.add(picture);
						gridAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						upDialog.dismiss();
						showMessage("上传失败！");
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking pairs this call with MobclickAgent.onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
