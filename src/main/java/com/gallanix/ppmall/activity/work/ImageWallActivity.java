/*
 * Manages a grid of case pictures with a trailing add cell, and adds and removes cases through two
 * server calls that share one result handler. Adding is a chain: RotatingActivity returns a file
 * path, the file is uploaded to ConstantData.postImageUrl, the returned file_info is posted to the
 * case-add address, and only that reply inserts the new case before the add cell. Removing posts
 * the case id and drops the remembered case when the reply succeeds. Both calls go through
 * request, which prepends user_id and office_id, and onTaskFinished tells them apart by comparing
 * the result's what with each address.
 */
package com.gallanix.ppmall.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.RotatingActivity;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The image wall of my office (opened from WorkRoomSetingActivity with extra "office"): the case
 * images in a grid whose last cell adds a picture (taken and turned in RotatingActivity, uploaded,
 * then added as a case) and whose other cells can be removed; "seeShow" previews the office as
 * visitors see it (WorkShowActivity mode 1).
 */
public class ImageWallActivity extends BaseTitleActivity implements
		ImageWallAdapter.OnAddPicture, ITaskFinishListener {

	private static final int ADD_PICTURE = 1;
	private static final String CASE_ADD_URL = "https://ppmall.example/api/office/setting/case_add.html";
	private static final String CASE_DELETE_URL = "https://ppmall.example/api/office/setting/case_delete.html";

	/**
	 * Read from the office extra. When it or its case list is null, the wall starts with only the
	 * add cell.
	 */
	private OfficeIo officeIo;
	/** The cases, plus one empty entry at the end: the adapter's "add picture" cell. */
	private ArrayList<office_case> lists = new ArrayList<office_case>();
	private ImageWallAdapter adapter;
	private ProgressDialog progressDialog;
	/** The case whose removal is being asked of the server. */
	private office_case removing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitty_image_wall);
		setTitleMiddle("图片墙");
		setTitleLeft(View.inflate(this, R.layout.vw_generic_title_back, null));

		officeIo = (OfficeIo) getIntent().getSerializableExtra("office");
		if (officeIo != null && officeIo.getOffice_case() != null) {
			lists.addAll(officeIo.getOffice_case());
		}
		// This empty-image entry keeps the add cell last, because new cases are inserted before it
		// and never after it.
		lists.add(new office_case(""));
		GridView gridView = (GridView) findViewById(R.id.imageWallView);
		adapter = new ImageWallAdapter(this, lists, this);
		gridView.setAdapter(adapter);

		findViewById(R.id.seeShow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageWallActivity.this, WorkShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 1);
				// A copy is passed, sentinel included, so the preview gets the list as it stands
				// at the moment of the click.
				bundle.putSerializable("lists", new ArrayList<office_case>(lists));
				bundle.putSerializable("office", officeIo);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void addPicture() {
		// The picture's path is read back in onActivityResult from the path extra.
		startActivityForResult(new Intent(this, RotatingActivity.class), ADD_PICTURE);
	}

	@Override
	public void removePicture(int position, office_case officeCase) {
		// Holds a single case, so removals must go one at a time; the reply removes whatever case
		// this field holds when the reply arrives.
		removing = officeCase;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("office_case_id", officeCase.getOffice_case_id()));
		request(CASE_DELETE_URL, param);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_PICTURE && resultCode == RESULT_OK && data != null) {
			// A cancelled picker never starts an upload, and upImage also rejects a null or empty
			// path.
			upImage(data.getStringExtra("path"));
		}
	}

	/** Uploads the picture, then adds its file_info as a case. */
	private void upImage(String path) {
		if (StringUtils.isEmpty(ConstantData.postImageUrl) || StringUtils.isEmpty(path)) {
			showMessage("上传失败！");
			return;
		}
		// Shares progressDialog with request, which replaces it after a successful upload.
		progressDialog = ProgressDialog.showDialog(this, getString(R.string.withing));
		RequestParams params = new RequestParams();
		params.addBodyParameter("myfile", new File(path));
		new HttpUtils().send(HttpMethod.POST, ConstantData.postImageUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed here before request shows its own dialog for the case-add
						// call.
						progressDialog.dismiss();
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// The upload counts only when errorcode is -1. Its file_info becomes
							// case_image_info for the add call, and the return skips the failure
							// message below.
							if (object.optInt("errorcode") == -1) {
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								param.add(new BasicNameValuePair("case_image_info",
										object.optString("file_info")));
								request(CASE_ADD_URL, param);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showMessage("上传失败！");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						showMessage("上传失败！");
					}
				});
	}

	private void request(String url, List<NameValuePair> param) {
		progressDialog = ProgressDialog.showDialog(this, getString(R.string.withing));
		// Inserted at the front, so every call sends user_id, then office_id, then its own fields;
		// the caller's list is changed in place.
		param.add(0, new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(1, new BasicNameValuePair("office_id", StorageUtil.getUserOffice(this)));
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		params.put("param", param);
		params.put("url", url);
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Null-checked because a reply may arrive here without this screen having shown a dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (taskResult == null || taskResult.stateCode != HttpStatus.SC_OK) {
			return;
		}
		// A what that matches neither address falls through both branches and is ignored.
		String url = taskResult.what.toString();
		JSONObject object;
		try {
			object = new JSONObject(taskResult.retObj.toString());
		} catch (JSONException e) {
			// A reply that is not JSON becomes an empty object, whose errorcode reads as 0 and so
			// counts as failure, with the matching message.
			object = new JSONObject();
		}
		boolean ok = object.optInt("errorcode") == -1;
		if (url.equals(CASE_ADD_URL)) {
			if (ok) {
				office_case officeCase = new office_case(object.optString("office_case_image"));
				officeCase.setOffice_case_id(object.optString("office_case_id"));
				// With two cases plus the add cell (size 3), the new case goes to index 2 and the
				// add cell moves to index 3.
				lists.add(lists.size() - 1, officeCase);
				adapter.notifyDataSetChanged();
			} else {
				showMessage("添加失败！");
			}
		} else if (url.equals(CASE_DELETE_URL)) {
			if (ok) {
				// remove(Object) drops the first entry equal to the remembered case; if none
				// matches, the list is unchanged.
				lists.remove(removing);
				adapter.notifyDataSetChanged();
			} else {
				showMessage("删除失败！");
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// Also closes a dialog left open by the upload or by request.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		showMessage(getString(R.string.netexce));
	}
}
