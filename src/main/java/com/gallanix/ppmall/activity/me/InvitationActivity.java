/*
 * Lets the user share an invitation. It shows the stored invite code, loads an invitation text
 * from the server, and lets the user copy that text or open an SMS composer with it. The text
 * arrives in onTaskFinished, where the placeholder [invite_code] is replaced by the user's code,
 * and is kept in inviteTxt for both share buttons. A tap on the invite list row opens
 * InvitListActivity.
 */
package com.gallanix.ppmall.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationActivity extends BaseTitleActivity implements
		View.OnClickListener, ITaskFinishListener {

	private View invitList;
	private ProgressDialog progressDialog;
	private EditText txt;
	private Button button2;
	private Button button1;
	private TextView invitaCode;
	/**
	 * Starts empty, so copying or sending before the document loads uses an empty text.
	 */
	private String inviteTxt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		initTile();
		init();
		getData();
	}

	private void init() {
		invitList = findViewById(R.id.invitList);
		invitList.setOnClickListener(this);
		txt = (EditText) findViewById(R.id.txt);
		button2 = (Button) findViewById(R.id.button2);
		button1 = (Button) findViewById(R.id.button1);
		button2.setOnClickListener(this);
		button1.setOnClickListener(this);
		invitaCode = (TextView) findViewById(R.id.invitaCode);
		// The displayed code comes from local storage, not from the server reply.
		invitaCode.setText(StorageUtil.getUserInvite(this));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.invitList:
			intent.setClass(this, InvitListActivity.class);
			startActivity(intent);
			break;
		case R.id.button1:
			// Copies the trimmed text to the system clipboard.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(inviteTxt.trim());
			showMessage("文本以复制到剪贴板！");
			break;
		case R.id.button2:
			// Opens an SMS composer through the MIME type vnd.android-dir/mms-sms, with the
			// trimmed text as sms_body.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", inviteTxt.trim());
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
			break;
		default:
			break;
		}
	}

	private void initTile() {
		setTitleMiddle("邀请好友");
		View leftView = View.inflate(this, R.layout.vw_generic_title_back, null);
		this.setTitleLeft(leftView);
	}

	@Override
	public void onClickLeft() {
		this.finish();
	}

	private void getData() {
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The only field sent is doc_mold set to 1; no user field is included.
		param.add(new BasicNameValuePair("doc_mold", "1"));
		params.put("param", param);
		params.put("url", "https://api.shop.example/api/system/document_get.html");
		params.put("httpmethod", "POST");
		task.execute(params);
		progressDialog = ProgressDialog.showDialog(this,
				getString(R.string.withing));
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		progressDialog.dismiss();
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			if (taskResult.what.toString().equals("https://api.shop.example/api/system/document_get.html")) {
				try {
					JSONObject jsonObject = new JSONObject(
							taskResult.retObj.toString());
					// optString gives an empty string when doc_content is missing. Every
					// [invite_code] occurrence is then replaced by the stored code, so "Join with
					// [invite_code]" becomes "Join with " followed by the code.
					inviteTxt = jsonObject.optString("doc_content");
					inviteTxt = inviteTxt.replace("[invite_code]",
							StorageUtil.getUserInvite(this));
					txt.setText(inviteTxt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// The dialog is dismissed before the network error message is shown.
		progressDialog.dismiss();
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
