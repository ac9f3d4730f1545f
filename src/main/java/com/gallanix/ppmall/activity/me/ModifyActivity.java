/*
 * Edits one profile field chosen by the integer extra modify, starting from the text passed as
 * value, then saves it on the server and in StorageUtil. Modes 1, 2, 3, 6 and 7 use the text box;
 * mode 4 hides it and shows two sex rows whose check images toggle in onClick. The save button
 * runs postModify, which validates length and sends text_mold and text_content through
 * RequestTask. onTaskFinished stores the value locally and finishes only when the reply's
 * errorcode is -1.
 */
package com.gallanix.ppmall.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

public class ModifyActivity extends BaseTitleActivity implements
		ITaskFinishListener, View.OnClickListener {

	/**
	 * Mode codes are 1 signature, 2 work, 3 ZY, 4 sex, 6 name and 7 ZW; any other value gets no
	 * title and no length check.
	 */
	private int mode;
	private EditText modifyEt;

	private String oldValue;
	/**
	 * Holds exactly what was sent, so onTaskFinished saves the same value; in mode 4 it is "1" or
	 * "2".
	 */
	private String content;

	private View sexView;
	private View sexBoyView;
	private View sexGirView;

	private ImageView sexBoy;
	private ImageView sexGir;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		initTile();
	}

	private void initTile() {
		modifyEt = (EditText) findViewById(R.id.modifyEt);
		sexView=findViewById(R.id.sexView);
		sexBoyView=findViewById(R.id.sexBoyView);
		sexGirView=findViewById(R.id.sexGirView);
		sexBoy=(ImageView) findViewById(R.id.sexBoy);
		sexGir=(ImageView) findViewById(R.id.sexGir);
		
		sexBoyView.setOnClickListener(this);
		sexGirView.setOnClickListener(this);
		
		// Both extras must be present: getExtras is dereferenced directly, and oldValue must be
		// non-null because equals is called on it below.
		mode = getIntent().getExtras().getInt("modify");
		oldValue = getIntent().getExtras().getString("value");
		switch (mode) {
		case 1:
			setTitleMiddle("修改个性签名");
			break;
		case 2:
			setTitleMiddle("修改工作单位");
			break;
		case 3:
			setTitleMiddle("修改专业");
			break;
		case 4:
			setTitleMiddle("修改性别");
			sexView.setVisibility(View.VISIBLE);
			modifyEt.setVisibility(View.GONE);
			break;
		case 6:
			setTitleMiddle("修改姓名");
			break;
		case 7:
			setTitleMiddle("修改职位");
			break;
		}
		modifyEt.setText(oldValue);
		View leftView = View.inflate(this, R.layout.vw_generic_title_back,
				null);
		setTitleLeft(leftView);// 左侧
		View rightView = View.inflate(this, R.layout.vw_generic_title_save, null);
		setTitleRight(rightView);
		
		// Preselects the sex row from the shown text; any other value leaves both checks hidden,
		// and saving then fails with an input error until a row is tapped.
		if (oldValue.equals("男")) {
			sexBoy.setVisibility(View.VISIBLE);
			sexGir.setVisibility(View.GONE);
		} else if (oldValue.equals("女")) {
			sexGir.setVisibility(View.VISIBLE);
			sexBoy.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClickLeft() {
		finish();
	}

	@Override
	public void onClickRight() {
		postModify();
	}

	
	// 修改用户信息
	private void postModify() {
		content = modifyEt.getText().toString().trim();
		// Empty text is rejected except in mode 4, where the box is hidden and content is replaced
		// by a code.
		if (content.equals("") && mode != 4) {
			showMessage("不能为空！");
		} else {
			switch (mode) {
			case 1:
				// Limits count Java chars: 50 for modes 1 and 2, and 25 for modes 3, 6 and 7. For
				// example, a 26-character name is rejected while a 26-character signature is sent.
				if (content.length()>50) {
					showMessage(getString(R.string.qianming));
					return;
				}
				break;
			case 2:
				if (content.length()>50) {
					showMessage(getString(R.string.gongsi));
					return;
				}
				break;
			case 3:
				if (content.length()>25) {
					showMessage(getString(R.string.zhuanye));
					return;
				}
				break;
			case 4:
				// A visible boy check sends "1" and a visible girl check sends "2".
				if (sexBoy.getVisibility()==View.VISIBLE) {
					content="1";
				} else if (sexGir.getVisibility()==View.VISIBLE) {
					content="2";
				}else {
					showMessage("性别输入有误！");
					return;
				}
				break;
			case 6:
				if (content.length()>25) {
					showMessage("个人名字不能够超出25个字符！");
					return;
				}
				break;
			case 7:
				if (content.length()>25) {
					showMessage("职位不能够超出25个字符！");
					return;
				}
				break;
			}
			RequestTask task = new RequestTask(this, null);
			TaskParams params = new TaskParams();
			task.setTaskFinishListener(this);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("user_id", StorageUtil
					.getToken(this)));
			param.add(new BasicNameValuePair("text_mold", mode + ""));
			param.add(new BasicNameValuePair("text_content", content));
			params.put("param", param);
			params.put("url", "https://api.shop.example/api_v2/account/text_setting.html");
			params.put("httpmethod", "POST");
			task.execute(params);
			// The dialog is shown after execute and is dismissed by onTaskFinished or
			// onNetWorkError.
			progressDialog = ProgressDialog.showDialog(this, "修改中……");
		}
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// Dismissed first so the dialog closes on every outcome, including non-200 replies.
		progressDialog.dismiss();
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK
				&& taskResult.what.toString().equals("https://api.shop.example/api_v2/account/text_setting.html")) {
			try {
				JSONObject obj = new JSONObject(taskResult.retObj.toString());
				// Only errorcode -1 is handled: the value is saved so MeSetingActivity shows it on
				// resume, and the screen closes. Any other code leaves the screen open with no
				// message.
				switch (obj.optInt("errorcode")) {
				case -1:
					showMessage("修改成功！");
					switch (mode) {
					case 1:
						StorageUtil.saveUserSign(this, content);
						break;
					case 2:
						StorageUtil.saveUserWork(this, content);
						break;
					case 3:
						StorageUtil.saveUserZY(this, content);
						break;
					case 4:
						// Turns the server code back into the stored text: "1" becomes "男" and
						// anything else becomes "女".
						StorageUtil.saveUserSex(this,Integer.parseInt(content)==1?"男":"女");
						break;
					case 6:
						StorageUtil.saveName(this, content);
						break;
					case 7:
						StorageUtil.saveUserZW(this, content);
						break;
					}
					finish();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNetWorkError() {
		progressDialog.dismiss();
		showMessage(getString(R.string.netexce));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two checks are kept exclusive so postModify finds at most one visible.
		case R.id.sexBoyView:
			sexBoy.setVisibility(View.VISIBLE);
			sexGir.setVisibility(View.GONE);
			break;
		case R.id.sexGirView:
			sexGir.setVisibility(View.VISIBLE);
			sexBoy.setVisibility(View.GONE);
			break;
		}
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
