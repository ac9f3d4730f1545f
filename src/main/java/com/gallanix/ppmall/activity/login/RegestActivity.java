/*
 * Runs the two-step phone sign-up. The first step checks the number and asks the server to send a
 * code. The second step submits that code. Both steps call RequestTask, and onTaskFinished matches
 * each reply by its request URL. A successful phone check sends CODE to the handler, which swaps
 * the visible panel and starts a one-second chain of OUT_TIME messages. That chain counts down 60
 * seconds before offering a resend popup. userPhone is shared across the steps. A correct code
 * hands the phone number and any invitation code to RegesDataActivity.
 */
package com.gallanix.ppmall.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.me.WebViewActivity;
import com.gallanix.ppmall.tools.model.PPMallHandler;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 描    述：手机号注册界面
 */
public class RegestActivity extends BaseActivity implements View.OnClickListener,
		ITaskFinishListener {

	/**
	 * Message "what" values for the handler: CODE switches to the code-entry step, and OUT_TIME is
	 * one tick of the resend countdown.
	 */
	private static final int CODE = 1001;
	private static final int OUT_TIME = 1002;
	private TextView login_closTv;
	private EditText phoneNumEt;
	private TextView loginTv, codeTimeTv, notGetCodeTv;
	private TextView postNotEditPhoneNumTv, backGetPwdTv;
	/**
	 * The phone step (getCode) and the code step (posCode); every switch in this class shows one
	 * and hides the other.
	 */
	private LinearLayout getCode, posCode;
	/**
	 * Invitation code taken from the "invit" extra and forwarded to RegesDataActivity; it stays
	 * null when the extra cannot be read.
	 */
	private String invitationNum;
	private Button getCodeBtn;
	private Button postCodeBtn;
	private EditText postCodeEt;
	private RelativeLayout layout;
	private ProgressDialog progressDialog;
	/**
	 * Number of the latest request. IsRegest sets it, the CODE step shows it, and postCode reads
	 * it back from that label.
	 */
	private String userPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_regist);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		layout = (RelativeLayout) findViewById(R.id.regest);
		loginTv = (TextView) findViewById(R.id.regestLogin);
		codeTimeTv = (TextView) findViewById(R.id.codeTime);
		notGetCodeTv = (TextView) findViewById(R.id.notGetCode);
		postNotEditPhoneNumTv = (TextView) findViewById(R.id.postNotEditPhoneNum);
		backGetPwdTv = (TextView) findViewById(R.id.backGetPwd);
		login_closTv = (TextView) findViewById(R.id.login_clos);
		loginTv.setOnClickListener(this);
		notGetCodeTv.setOnClickListener(this);
		backGetPwdTv.setOnClickListener(this);
		login_closTv.setOnClickListener(this);
		phoneNumEt = (EditText) findViewById(R.id.phone_num);
		postCodeEt = (EditText) findViewById(R.id.postCode);
		getCodeBtn = (Button) findViewById(R.id.regestGetCode);
		postCodeBtn = (Button) findViewById(R.id.postCodeBtn);
		postCodeBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		getCode = (LinearLayout) findViewById(R.id.getCode);
		posCode = (LinearLayout) findViewById(R.id.posCode);
		// getExtras() returns null when the Intent has no extras, as when RegestPassActivity
		// starts plain registration; the catch then leaves invitationNum null.
		try {
			invitationNum = getIntent().getExtras().getString("invit", "");
		} catch (Exception e) {
		}
		TextView userNotAgr = (TextView) findViewById(R.id.userNotAgr);
		userNotAgr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegestActivity.this,
						WebViewActivity.class);
				intent.putExtra("mode", 3);
				startActivity(intent);
			}
		});
	}

	/**
	 * 先验证手机号，再提交
	 */
	private void regest() {
		// Trimmed before validation, so input made only of spaces counts as empty.
		String phoneNum = phoneNumEt.getText().toString().trim();
		if (StringUtils.isEmpty(phoneNum)) {
			showMessage(getString(R.string.phoneNumNull));
		} else if (StringUtils.isPhone(phoneNum) == false) {
			showMessage(getString(R.string.phoneNumInvalid));
		} else {
			IsRegest(phoneNum);
		}
	}

	/**
	 * 手机号验证
	 * 
	 * @param phoneNum
	 *            传入手机号
	 */
	private void IsRegest(String phoneNum) {
		// Stored before the request so the CODE handler and a later resend use the number that was
		// actually sent.
		userPhone = phoneNum;
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_mobile", phoneNum));
		params.put("param", param);
		params.put("url",
				"https://shop.example/api/account/create_check.html");
		params.put("httpmethod", "POST");
		task.execute(params);
		progressDialog = ProgressDialog.showDialog(this,
				getString(R.string.withing));
	}

	/**
	 * 提交验证码方法
	 */
	private void postCode() {
		// The number comes from the code step's label rather than the phone box, so edits to the
		// box after sending do not change which number the code is checked against.
		userPhone = postNotEditPhoneNumTv.getText().toString().trim();
		String code = postCodeEt.getText().toString().trim();
		if (StringUtils.isEmpty(code)) {
			showMessage(getString(R.string.notcodNull));
		} else {
			RequestTask task = new RequestTask(this, null);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("user_mobile", userPhone));
			param.add(new BasicNameValuePair("identifying_code", code));
			TaskParams params = new TaskParams();
			params.put("url",
					"https://shop.example/api/account/identifying_check.html");
			params.put("httpmethod", "POST");
			params.put("param", param);
			task.setTaskFinishListener(this);
			task.execute(params);
			progressDialog = ProgressDialog.showDialog(this,
					getString(R.string.withing));
		}
	}

	@Override
	public PPMallHandler getHandler() {
		// Each call builds a new handler. Delayed OUT_TIME messages are posted on that same
		// instance, so one countdown chain stays on one handler.
		return new PPMallHandler(this) {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case CODE:
					// 获取验证码成功
					getCode.setVisibility(View.GONE);
					posCode.setVisibility(View.VISIBLE);
					postNotEditPhoneNumTv.setText(userPhone);
					// The countdown starts with arg1 = 1, one second after CODE.
					Message msg1 = new Message();
					msg1.what = OUT_TIME;
					msg1.arg1 = 1;
					sendMessageDelayed(msg1, 1000);
					break;
				case OUT_TIME:
					// 验证码倒计时，60秒后可重新获取
					if (msg.arg1 == 60) {
						notGetCodeTv.setVisibility(View.VISIBLE);
						codeTimeTv.setVisibility(View.GONE);
					} else {
						Message msg2 = new Message();
						codeTimeTv.setText("接收短信大约需要" + (60 - msg.arg1) + "秒");
						msg2.what = OUT_TIME;
						msg2.arg1 = msg.arg1 + 1;
						sendMessageDelayed(msg2, 1000);
					}
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_clos: {
			// 登陆
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.regestLogin: {
			// 登陆
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.regestGetCode: {
			// 获取验证码注册
			regest();
		}
			break;
		case R.id.backGetPwd: {
			// 返回上一步
			getCode.setVisibility(View.VISIBLE);
			posCode.setVisibility(View.GONE);
		}
			break;
		case R.id.postCodeBtn: {
			// 成功获取验证码，提交验证码
			postCode();
		}
			break;
		case R.id.notGetCode: {
			// 未收到验证码，点击重新获取
			PopupWindows popupWindows = new PopupWindows(this);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in);
			popupWindows.view.startAnimation(animation);
			popupWindows.showAtLocation(layout, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
		}
			break;
		}
	}

	/**
	 * 再次获取验证码弹出窗
	 * 
	 */
	public class PopupWindows extends PopupWindow {

		public View view;

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext) {
			view = View.inflate(mContext, R.layout.not_code_pupo, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));

			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// PopupWindow needs a background drawable for outside touches to dismiss it. Focusable
			// lets it take the back key.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.update();

			RelativeLayout newGetCode = (RelativeLayout) view
					.findViewById(R.id.newGetCode);
			newGetCode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 再次获取验证码
					IsRegest(userPhone);
					codeTimeTv.setVisibility(View.VISIBLE);
					codeTimeTv.setText("接收短信大约需要60秒");
					notGetCodeTv.setVisibility(View.GONE);
					dismiss();
				}
			});
			RelativeLayout newGetCodeCane = (RelativeLayout) view
					.findViewById(R.id.newGetCodeCane);
			newGetCodeCane.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 关闭弹窗
					dismiss();
				}
			});
		}

	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// The dialog is dismissed on both branches, but only a 200 status with a matching URL goes
		// on to parse JSON. An unreadable phone-check reply says the code could not be had; one of
		// the code check is swallowed silently.
		if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
			progressDialog.dismiss();
			if (taskResult.what.toString().equals(
					"https://shop.example/api/account/create_check.html")) {
				// 验证手机号返回
				try {
					JSONObject jsonObject = new JSONObject(taskResult.retObj
							.toString());
					// optInt returns 0 for a missing key, so a reply without errorcode falls into
					// the failure branch. Success needs errorcode -1 and also a positive
					// identifying_code.
					if (jsonObject.optInt("errorcode") == -1) {
						if (jsonObject.optInt("identifying_code") > 0) {
							// 获取验证码成功
							getHandler().sendEmptyMessage(CODE);
						} else {
							showMessage("获取验证码失败！");
						}
					} else if (jsonObject.optInt("errorcode") == 12) {
						showMessage("该手机号码已注册！");
					} else {
						showMessage("获取验证码失败！");
					}
				} catch (Exception e) {
					showMessage("获取验证码失败！");
				}
			} else if (taskResult
					.what
					.toString()
					.equals("https://shop.example/api/account/identifying_check.html")) {
				// 验证验证码返回
				try {
					JSONObject jsonObject = new JSONObject(taskResult.retObj
							.toString());
					if (jsonObject.optInt("errorcode") == -1) {
						// 验证码正确，进入填写资料界面
						Intent intent = new Intent(this,
								RegesDataActivity.class);
						// invitationNum may be null here when no invitation came in.
						intent.putExtra("phoneNum", userPhone);
						intent.putExtra("invit", invitationNum);
						startActivity(intent);
						finish();
					} else {
						showMessage("验证码错误！");
					}
				} catch (Exception e) {
				}
			}
		} else {
			progressDialog.dismiss();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the code step, back returns to the phone step without leaving. Otherwise it goes
			// to login and finishes. The method returns false for every key, including back.
			if (posCode.getVisibility() == View.VISIBLE) {
				// 返回上一步
				getCode.setVisibility(View.VISIBLE);
				posCode.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
		return false;
	}

	@Override
	public void onNetWorkError() {
		showMessage(getString(R.string.netexce));
	}
}
