/*
 * Creates a discussion from images, text and chosen participants. Images come from two sources:
 * those reused from an existing discussion, whose ids go in image_id_list, and gallery picks,
 * which are copied to the cache directory and uploaded one at a time, each upload giving a
 * file_info for image_info. onClickRight starts the chain of upNext and then create, and the
 * sending flag blocks repeat sends until an upload fails, the create reply arrives or a network
 * error occurs. On success the screen returns RESULT_OK and closes.
 */
package com.gallanix.ppmall.activity.discuss;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss.io.Comment_image;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起评图：选择图片、输入文字、选择参与人员，上传图片后创建评图。
 * 带 bundle "disImages"（List<Comment_image>）打开时，沿用这些已有评图的图片（image_id_list）。
 */
public class SendDiscussActivity extends BaseTitleActivity implements ITaskFinishListener, OnClickListener {

	private static final int TAKE_PICTURE = 1;
	private static final int SELECT_USER = 2;
	private static final String CREATE_URL = "https://mall.example/api_v2/comment/create.html";

	private EditText editText;
	private TextView nameList;
	private DiscussGridAdapter adapter;
	private ProgressDialog progressDialog;

	// 显示的图片：沿用的图片和本地选择的图片
	private List<Comment_image> images = new ArrayList<Comment_image>();
	// 沿用的图片id
	private List<String> imageIds = new ArrayList<String>();
	// 本地选择的图片路径
	private List<String> localPaths = new ArrayList<String>();
	// 已上传图片的file_info
	private List<String> fileInfos = new ArrayList<String>();
	// 选中的参与人员
	private List<SortModel> selectUser = new ArrayList<SortModel>();

	private boolean sending = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_discuss);
		initTitle();

		editText = (EditText) findViewById(R.id.editText);
		nameList = (TextView) findViewById(R.id.nameList);
		findViewById(R.id.addPic).setOnClickListener(this);
		findViewById(R.id.addDiscussPople).setOnClickListener(this);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Reused images are shown first and their ids kept in the same order; later gallery picks
		// are appended after them.
		if (bundle != null && bundle.getSerializable("disImages") != null) {
			for (Comment_image image : (List<Comment_image>) bundle.getSerializable("disImages")) {
				images.add(image);
				imageIds.add(image.getImage_id());
			}
		}
		// The adapter shares the images list, so additions appear after notifyDataSetChanged
		// without a new adapter.
		adapter = new DiscussGridAdapter(this, images);
		((GridView) findViewById(R.id.gridView)).setAdapter(adapter);
	}

	private void initTitle() {
		setTitleMiddle("发起评图");
		setTitleLeft(View.inflate(this, R.layout.vw_generic_title_back, null));
		setTitleRight(View.inflate(this, R.layout.vw_generic_title_send_dis, null));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPic:
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			startActivityForResult(getAlbum, TAKE_PICTURE);
			break;
		case R.id.addDiscussPople:
			Intent intent = new Intent(this, SelectedUserActivity.class);
			Bundle bundle = new Bundle();
			// selectUser is an ArrayList, which is Serializable, so the cast holds.
			bundle.putSerializable("backSelect", (Serializable) selectUser);
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, SELECT_USER);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or a picker that returns no Intent, ends here for both request codes.
		if (data == null) {
			return;
		}
		if (requestCode == TAKE_PICTURE && data.getData() != null) {
			String path = copyPicture(data.getData());
			if (path == null) {
				showMessage("图片读取失败！");
				return;
			}
			Comment_image image = new Comment_image();
			// The grid shows the local file path as view_image, while the same path goes to
			// localPaths for upload.
			image.setView_image(path);
			images.add(image);
			localPaths.add(path);
			adapter.notifyDataSetChanged();
		} else if (requestCode == SELECT_USER && resultCode == 2) {
			// Only result code 2 from the picker carries a selection, and it replaces the previous
			// selection rather than adding to it.
			Bundle bundle = data.getBundleExtra("bundle");
			selectUser.clear();
			selectUser.addAll((List<SortModel>) bundle.getSerializable("selectUser"));
			// Names are joined with the Chinese enumeration comma, so three friends show as A、B、C.
			StringBuffer names = new StringBuffer();
			for (int i = 0; i < selectUser.size(); i++) {
				if (i != 0) {
					names.append("、");
				}
				names.append(selectUser.get(i).getName());
			}
			nameList.setText(names.toString());
		}
	}

	/**
	 * 把选中的图片复制到缓存目录，返回文件路径；读取失败时返回null
	 */
	private String copyPicture(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The name combines the current time with the count of earlier picks, which keeps
			// names distinct when two picks happen in the same millisecond.
			File file = new File(getCacheDir(), "send_dis_" + System.currentTimeMillis() + "_" + localPaths.size());
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, which ends the loop; each chunk is at
				// most 8192 bytes.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return file.getPath();
		} catch (IOException e) {
			// Any read or write failure yields null, which onActivityResult reports as an
			// unreadable picture.
			return null;
		}
	}

	@Override
	public void onClickLeft() {
		finish();
	}

	/**
	 * 发送：先逐张上传本地图片，再创建评图
	 */
	@Override
	public void onClickRight() {
		if (sending) {
			return;
		}
		if (images.size() <= 0) {
			showMessage("请添加图片！");
			return;
		}
		// An upload URL is needed only when there are gallery pictures, so a send of reused images
		// alone skips this check.
		if (localPaths.size() > 0 && StringUtils.isEmpty(ConstantData.postImageUrl)) {
			showMessage("上传失败！");
			return;
		}
		sending = true;
		progressDialog = ProgressDialog.showDialog(this, getString(R.string.withing));
		// Clearing fileInfos restarts uploads from the first picture, so a retry after a failure
		// uploads every local picture again.
		fileInfos.clear();
		upNext();
	}

	private void upNext() {
		// fileInfos.size() is both the count of finished uploads and the index of the next
		// picture. With two local pictures, uploads 0 and 1 run in turn, and the third call, with
		// size 2, goes to create; with no local pictures, create runs at once.
		if (fileInfos.size() >= localPaths.size()) {
			create();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("myfile", new File(localPaths.get(fileInfos.size())));
		new HttpUtils().send(HttpMethod.POST, ConstantData.postImageUrl, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only errorcode -1 counts as a successful upload; any other code, or a reply
					// that is not valid JSON, falls through to upFailed.
					if (jsonObject.optInt("errorcode") == -1) {
						fileInfos.add(jsonObject.optString("file_info"));
						upNext();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				upFailed();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				upFailed();
			}
		});
	}

	private void upFailed() {
		progressDialog.dismiss();
		sending = false;
		showMessage("上传失败！");
	}

	private void create() {
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("comment_detail", editText.getText().toString().trim()));
		List<String> userIds = new ArrayList<String>();
		for (SortModel model : selectUser) {
			userIds.add(model.getFriendId());
		}
		// All three lists are pipe-joined, so a send with no reused images carries an empty
		// image_id_list.
		param.add(new BasicNameValuePair("user_list", join(userIds)));
		param.add(new BasicNameValuePair("image_info", join(fileInfos)));
		param.add(new BasicNameValuePair("image_id_list", join(imageIds)));
		params.put("param", param);
		params.put("url", CREATE_URL);
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	/**
	 * Puts "|" between elements, so ["a","b"] becomes "a|b" and an empty list becomes an empty
	 * string.
	 */
	private static String join(List<String> list) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (i != 0) {
				buffer.append("|");
			}
			buffer.append(list.get(i));
		}
		return buffer.toString();
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Results whose what differs from the create URL are ignored and leave the dialog and the
		// sending flag untouched.
		if (taskResult == null || !CREATE_URL.equals(taskResult.what)) {
			return;
		}
		progressDialog.dismiss();
		sending = false;
		// A non-200 status ends silently once the dialog is closed.
		if (taskResult.stateCode != HttpStatus.SC_OK) {
			return;
		}
		try {
			JSONObject object = new JSONObject(taskResult.retObj.toString());
			if (object.optInt("errorcode") == -1) {
				showMessage("发起评图成功！");
				setResult(RESULT_OK, new Intent());
				finish();
			} else if (object.optInt("errorcode") == 21) {
				// errorcode 21 is reported as missing images.
				showMessage("请添加图片！");
			} else {
				showMessage("发起评图失败！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetWorkError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		sending = false;
		showMessage(getString(R.string.netexce));
	}
}
