/*
 * Edits the remark name shown for one friend. The friend id comes from the launching Intent;
 * pressing the title's save view posts it together with the user's token and the trimmed text. A
 * successful reply closes the screen, and a failed one keeps it open.
 */
package com.gallanix.ppmall.activity.addrlist;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddNoteActivity extends BaseTitleActivity implements ITaskFinishListener{
	private String search_id;
	private EditText editText;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_note);
		initTile();
	}
	
	/**
	 * 初始化
	 */
	private void initTile() {
		setTitleMiddle("备注信息");
		View leftView = View.inflate(this,R.layout.vw_generic_title_back, null);
		setTitleLeft(leftView);
		View rightView = View.inflate(this,R.layout.vw_generic_title_save, null);
		setTitleRight(rightView);
		
		// Expects the starting Intent to carry extras with a search_id string, which saveRemark
		// later sends as friend_id.
		search_id = this.getIntent().getExtras().getString("search_id");
		editText = (EditText) findViewById(R.id.editText);
	}

	@Override
	public void onClickLeft() {
		finish();
	}
	@Override
	public void onClickRight() {
		saveRemark();
	}
	/**
	 * 请求网络，更改数据
	 */
	private void saveRemark() {
		// The trimmed text is sent without any check, so an empty field submits an empty
		// mark_name.
		String remark = editText.getText().toString().trim();
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("friend_id", search_id));
		param.add(new BasicNameValuePair("mark_name", remark));
		params.put("param", param);
		params.put("url", "https://api.shop.example/api/relation/friend_remark.html");
		params.put("httpmethod", "POST");
		task.execute(params);
		progressDialog = ProgressDialog.showDialog(this, "修改中……");
	}
	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Dismissed before the null and status checks, so the dialog closes whatever the outcome.
		progressDialog.dismiss();
		// 获取网络连接成功，再进行UI的现实处理
		if (taskResult != null && taskResult.retObj != null) {
			// A null result, null body or non-200 status shows no message; the user only sees the
			// dialog close.
			if (taskResult.stateCode == HttpStatus.SC_OK) {
				if (taskResult.what.toString().equals("https://api.shop.example/api/relation/friend_remark.html")) {
					try {
						JSONObject obj = new JSONObject(taskResult.retObj
								.toString());

						// Only errorcode -1 finishes the screen. Any other code, or an exception
						// while parsing, shows the failure text and leaves the field open for
						// another try.
						if (obj.optInt("errorcode") == -1) {
							showMessage("修改成功");
							finish();
						} else {
							showMessage("修改失败");
						}
					} catch (Exception e) {
						showMessage("修改失败");
					}
				}
			}
		}
		
	}
	@Override
	public void onNetWorkError() {
		progressDialog.dismiss();
		showMessage(this.getString(R.string.netexce));
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
