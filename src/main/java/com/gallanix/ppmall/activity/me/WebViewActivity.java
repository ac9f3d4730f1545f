/*
 * Shows one of three fixed documents in a WebView, picked by the int extra "mode": 1 help center,
 * 2 privacy policy, 3 user agreement, each with its own title. The title bar's back view finishes
 * the activity. A separate request path posts doc_mold 2 to document_get and, on a 200 answer,
 * parses the body as JSON.
 */
package com.gallanix.ppmall.activity.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: WebViewActivity 
 * @description 加载网页
 */
public class WebViewActivity extends BaseTitleActivity implements ITaskFinishListener{

	// Fields
	/**
	 * 显示webview
	 */
	private WebView webView;
	/**
	 * 信息化对话框
	 */
	private ProgressDialog progressDialog;
	
	// methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initTile();
	}

	/**
	 * 方法描述：头部信息
	 */
	private void initTile(){
		webView=(WebView) findViewById(R.id.webView);
		// getExtras() must be non-null. A missing "mode" key reads as 0, which matches no case and
		// leaves both the title and the WebView empty.
		int mode=getIntent().getExtras().getInt("mode");
		switch (mode) {
		case 1://帮助中心
			setTitleMiddle("帮助中心");
			webView.loadUrl("http://shop.example/doc/help_m.html");
			break;
		case 2://隐私策略
			setTitleMiddle("隐私策略");
			webView.loadUrl("http://shop.example/doc/privacy_m.html");
			break;
		case 3://用户协议
			setTitleMiddle("用户协议");
			webView.loadUrl("http://shop.example/doc/protocol_m.html");
			break;
		}
		View v = View.inflate(this, R.layout.vw_generic_title_back, null);
		setTitleLeft(v);
	}
	
	/**
	 * 方法描述：获取文档
	 */
	private void getData(){
		RequestTask task = new RequestTask(this, null);
		TaskParams info = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("doc_mold","2"));
		info.put("param", param);
		info.put("url", "https://shop.example/api/system/document_get.html");
		info.put("httpmethod", "POST");
		task.execute(info);
		// The dialog opened here is the one onTaskFinished dismisses, so a result is expected only
		// after this call.
		progressDialog=ProgressDialog.showDialog(WebViewActivity.this,getString(R.string.withing));
	}
	
	@Override
	public void onClickLeft() {
		finish();
	}
	
	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		progressDialog.dismiss();
		// Only a 200 answer from document_get is read; a body that is not valid JSON is just
		// printed.
		if(taskResult!=null&&taskResult.stateCode==HttpStatus.SC_OK){
			if(taskResult.what.toString().equals("https://shop.example/api/system/document_get.html")){
				try {
					new JSONObject(taskResult.retObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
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
