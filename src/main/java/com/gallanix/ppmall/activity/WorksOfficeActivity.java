/*
 * Drives the workspace tab screen. On creation it configures MobclickAgent analytics and the
 * update check, requests a server-side URL setting, and binds the badges, avatar and navigation
 * buttons. Each onResume posts a count request whose reply fills the badge TextViews and the
 * avatar through setData and setTvData. Both requests report to the same onTaskFinished, which
 * tells them apart by comparing taskResult.what with the endpoint string each request used. Clicks
 * on every bound view go through one onClick switch that either starts another screen or toggles
 * the popu panel.
 */
package com.gallanix.ppmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTabActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.AddFridendActivity;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss_2.ChatActivity;
import com.gallanix.ppmall.activity.discuss_2.CollectionActivity;
import com.gallanix.ppmall.activity.discuss_2.RecycleBackActivity;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.DisplayUtil;
import com.gallanix.ppmall.tools.utils.LogUtils;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksOfficeActivity extends BaseTabActivity implements View.OnClickListener,ITaskFinishListener{
	private View worksOfficeBn;
	private View homeSearchBtn;
	private View sendNewDis;
	
	private TextView tvMessage_num;
	private TextView tvComment_num;
	private TextView tvCollection_num;
	private TextView tvRecycle_num;
	private RoundedImageView roundedImageView;
	private View photoBox;
	private TextView photoReght;
	private View recycle;
	private View collection;
	private View popuManger;
	private View addNewFrinder;
	private View sendMessage;
	private View sao_sao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_office);
		initUM();
		init();
		initTitle();
	}
	/**
	 * 初始化组件
	 */
	private void initTitle() {
		sao_sao = findViewById(R.id.sao_sao);
		sao_sao.setOnClickListener(this);
		addNewFrinder = findViewById(R.id.addNewFrinder);
		addNewFrinder.setOnClickListener(this);
		sendNewDis = findViewById(R.id.sendNewDis);
		sendNewDis.setOnClickListener(this);
		sendMessage = findViewById(R.id.sendMessage);
		sendMessage.setOnClickListener(this);
		popuManger = findViewById(R.id.popuManger);
		popuManger.setOnClickListener(this);
		// popu gets no click listener here; it is only shown or hidden by the popuManger case in
		// onClick.
		popu = findViewById(R.id.popu);
		homeSearchBtn = findViewById(R.id.homeSearchBtn);
		homeSearchBtn.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so badges and avatar refresh whenever the user comes back from a
		// screen opened in onClick.
		getCount();
		super.onResume();
		// Automatic activity tracking is switched off in initUM, so this manual onPageStart,
		// paired with onPageEnd in onPause, is what records the page.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	private void init() {
		worksOfficeBn = findViewById(R.id.worksOfficeBn);
		worksOfficeBn.setOnClickListener(this);

		tvMessage_num = (TextView) findViewById(R.id.tvMessage_num);
		tvComment_num = (TextView) findViewById(R.id.tvComment_num);
		tvCollection_num = (TextView) findViewById(R.id.tvCollection_num);
		tvRecycle_num = (TextView) findViewById(R.id.tvRecycle_num);
		roundedImageView = (RoundedImageView) findViewById(R.id.photo);
		photoBox = findViewById(R.id.photoBox);
		photoReght = (TextView) findViewById(R.id.photoReght);
		recycle = findViewById(R.id.recycle);
		collection = findViewById(R.id.collection);
		recycle.setOnClickListener(this);
		collection.setOnClickListener(this);

	}
	private void initUM() {
		//获取高度宽度
		LogUtils.e(LogUtils.LogAuthor.AUTHOR,DisplayUtil.getDisplayheightPixels(this)+"*"+DisplayUtil.getDisplayWidthPixels(this));
		//友盟 检测更新
		UmengUpdateAgent.update(this);
		// Passing false lets the update check run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);//禁止默认的页面统计方式，这样将不会再自动统计Activity。
		MobclickAgent.updateOnlineConfig(this);
		// Requested once per onCreate, unlike the counts, which getCount refreshes on every
		// resume.
		getPostImageUrl();
	}
	/**
	 * 获取基本url后面数据
	 */
	private void getPostImageUrl() {
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		param.add(new BasicNameValuePair("url_mold", "5"));
		params.put("param", param);
		params.put("url", "https://api.shop.example/api_v2/system/url_get.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}
	/**
	 * 设置数据
	 */
	private void setData(String comment_num, String collection_num,
			String recycle_num, String message_num, String info_head) {
		setTvData(message_num, tvMessage_num);
		setTvData(collection_num, tvCollection_num);
		setTvData(recycle_num, tvRecycle_num);
		// An empty info_head hides the avatar box. optString also returns an empty string when the
		// key is missing from the reply, so a missing key hides it too. INVISIBLE keeps the box's
		// layout space.
		if(!StringUtils.isEmpty(info_head))
		{
			bitmapUtils.display(roundedImageView, info_head);
			photoBox.setVisibility(View.VISIBLE);
		}
		else
		{
			photoBox.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 显示数字，为空或为0时隐藏
	 */
	private void setTvData(String data, TextView textView) {
		// Example: "12" shows a badge reading 12, while "0", "" or a missing key (optString gives
		// "") hide it. Any other string, even a non-numeric one, is shown as it is.
		if(!StringUtils.isEmpty(data)  && !data.equals("0"))
		{
			textView.setVisibility(View.VISIBLE);
			textView.setText(data);
		}
		else
		{
			textView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 获取五项基本数据
	 */
	private void getCount() {
		RequestTask task = new RequestTask(this, null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil.getToken(this)));
		TaskParams params = new TaskParams();
		params.put("url","https://api.shop.example/api_v2/comment/count.html");
		params.put("httpmethod", "POST");
		params.put("param",param);
		task.setTaskFinishListener(this);
		task.execute(params);
	}
	
	@Override
	public void onClick(View v) {
		
		// A new Intent is built on each click; the popuManger and default cases leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.homeSearchBtn:
			intent.setClass(WorksOfficeActivity.this,
					SearchDisActivity.class);
			startActivity(intent);
			break;
		case R.id.popuManger:
			// Only GONE counts as hidden here, so a panel in any other state, including INVISIBLE,
			// is set to GONE.
			if(popu.getVisibility() == View.GONE){
				popu.setVisibility(View.VISIBLE);
			}else{
				popu.setVisibility(View.GONE);
			}
			break;
		case R.id.addNewFrinder:
			intent.setClass(WorksOfficeActivity.this,
					AddFridendActivity.class);
			startActivity(intent);
			break;
		case R.id.sendMessage:
			intent.setClass(WorksOfficeActivity.this,
					SendMessageActivity2.class);
			startActivity(intent);
			break;
		case R.id.sendNewDis://发送评论
			intent.setClass(WorksOfficeActivity.this,
					SendDiscussActivity.class);
			startActivity(intent);
			break;
		case R.id.sao_sao://扫一扫
			intent.setClass(this,CaptureActivity.class);
			startActivity(intent);
			break;	
		case R.id.collection://收藏页面
			intent.setClass(WorksOfficeActivity.this,
					CollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.recycle://回收箱
			intent.setClass(WorksOfficeActivity.this,
					RecycleBackActivity.class);
			startActivity(intent);
			break;
		case R.id.worksOfficeBn://讨论列表
			intent.setClass(WorksOfficeActivity.this,
					ChatActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// 获取网络连接成功，再进行UI的现实处理
		if (taskResult != null) {
			// Non-200 responses fall through with no message, leaving the badges and the stored
			// URL as they were.
			if (taskResult.stateCode == HttpStatus.SC_OK) {
				// Must stay identical to the url string put in getCount, or this branch never
				// matches.
				if (taskResult.what.toString().equals("https://api.shop.example/api_v2/comment/count.html")) {
					try {
						JSONObject obj = new JSONObject(taskResult.retObj
								.toString());
						// optInt returns 0 when errorcode is missing, so only an explicit -1
						// updates the badges. Any other reply leaves the previous values on
						// screen.
						if (obj.optInt("errorcode") == -1) {
							setData(obj.optString("comment_num"), obj.optString("collection_num")
									, obj.optString("recycle_num"), obj.optString("message_num"),obj.optString("info_head"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (taskResult.what.toString().equals("https://api.shop.example/api_v2/system/url_get.html")) {
					if(taskResult.retObj == "")
					{
						showMessage("app发生异常，请重启app！");
					}else{
						try {
							JSONObject obj = new JSONObject(taskResult.retObj
									.toString());
							if (obj.optInt("errorcode") == -1) {
								// Stored in a static field, so the value outlives this activity
								// and is overwritten whenever a later request succeeds.
								ConstantData.postImageUrl = obj.optString("url_detail");
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			}
		}
	
	}
	@Override
	public void onNetWorkError() {
		// Both requests share this callback, so a failure in either shows the same network error
		// text.
		showMessage(this.getString(R.string.netexce));
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closes the page span opened by onPageStart in onResume.
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
}
