/*
 * Collects free-text feedback and posts it with the stored token as user_id. The screen closes
 * when the server reports success. The send button calls postData, and the reply comes back
 * through onTaskFinished; MobclickAgent is told of each resume and pause.
 */
package com.gallanix.ppmall.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedBackActivity extends BaseTitleActivity implements
		ITaskFinishListener {

	private EditText opinion;
	private Button button;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initTile();
	}

	/**
	 * Besides setting the title, wires the text field and the send button, so it must run after
	 * setContentView.
	 */
	private void initTile() {
		setTitleMiddle("意见反馈");
		View leftView = View.inflate(this, R.layout.vw_generic_title_back, null);
		this.setTitleLeft(leftView);
		opinion = (EditText) findViewById(R.id.opinion);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postData();
			}
		});
	}

	@Override
	public void onClickLeft() {
		this.finish();
	}

	private void postData() {
		// Text that is empty or only whitespace is refused before any request is made.
		String str = opinion.getText().toString().trim();
		if (StringUtils.isEmpty(str)) {
			showMessage("请输入反馈内容！");
		} else {
			RequestTask task = new RequestTask(this, null);
			TaskParams params = new TaskParams();
			task.setTaskFinishListener(this);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("feedback_content", str));
			param.add(new BasicNameValuePair("user_id", StorageUtil
					.getToken(this)));
			params.put("param", param);
			params.put("url", "https://api.shop.example/api_v2/system/feedback.html");
			params.put("httpmethod", "POST");
			task.execute(params);
			// The dialog is shown after the task starts and is dismissed when onTaskFinished runs.
			progressDialog = ProgressDialog.showDialog(this,
					getString(R.string.withing));
		}
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Only an HTTP 200 reply for the feedback URL is read. errorcode -1 shows a thank-you and
		// finishes; any other value, including a missing one read as 0 by optInt, asks the user to
		// retry.
		progressDialog.dismiss();
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			if (taskResult.what.toString().equals("https://api.shop.example/api_v2/system/feedback.html")) {
				try {
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						showMessage("反馈成功，谢谢你的参与！");
						this.finish();
					} else {
						showMessage("反馈失败，请稍候重试！");
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onNetWorkError() {
		showMessage(getString(R.string.netexce));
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
