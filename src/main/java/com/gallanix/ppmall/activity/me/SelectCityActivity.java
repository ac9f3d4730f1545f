/*
 * Lets the user pick a region in two levels and save it to the account. The header TextView sheng
 * holds the level: "全国" means the top-level list, loaded with parent_region "0", and any other
 * text is the name of the parent whose children are listed. Tapping a top-level row loads its
 * children. Tapping a child posts its id to text_setting, and an errorcode of -1 saves both names
 * locally and closes the screen. Region lists are cached per user and header text, and the cached
 * copy is shown when the server does not answer 200.
 */
package com.gallanix.ppmall.activity.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.db.cache.CacheIo;
import com.gallanix.ppmall.tools.model.CityIoParser;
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

/** 
 * @ClassName: SelectCityActivity 
 * @description 选择地区
 */

public class SelectCityActivity extends BaseTitleActivity implements
		ITaskFinishListener {

	// Fields
	/**
	 * 地区列表
	 */
	private List<CityIo> cityIos = new ArrayList<CityIo>();
	/**
	 * 适配器
	 */
	private CityListAdapter adapter;
	/**
	 * 列表
	 */
	private ListView cityList;
	/**
	 * 顶View
	 */
	private TextView sheng;
	/**
	 * 信息化对话框
	 */
	private ProgressDialog progressDialog;
	/**
	 * 城市名
	 */
	private String city;

	// methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before GetCity, because onTaskFinished reads sheng, adapter and cityIos.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		initTile();
		init();
		GetCity("0");
	}

	/**
	 * 方法描述：初始化
	 */
	private void init() {
		sheng = (TextView) findViewById(R.id.sheng);
		cityList = (ListView) findViewById(R.id.cityList);
		sheng.setText("全国");
		// The adapter shares cityIos, so every result is cleared and refilled into this same list
		// and notifyDataSetChanged is enough; it also gets the saved province and city names.
		adapter = new CityListAdapter(this, cityIos,
				StorageUtil.getUserAddrOne(this),
				StorageUtil.getUserAddrTwo(this));
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ImageView mCity = (ImageView) view.findViewById(R.id.mCity);
				mCity.setVisibility(View.VISIBLE);
				// The header text decides the level. At "全国" a tap opens that region's children:
				// tapping a province sets the header to its name and loads with its id as
				// parent_region. Otherwise the tap picks the final city.
				if (sheng.getText().toString().trim().equals("全国")) {
					adapter.setShen(cityIos.get(position).getCityName());
					sheng.setText(cityIos.get(position).getCityName());
					GetCity(cityIos.get(position).getCityId());
				} else {
					Modify(cityIos.get(position).getCityId());
					// city is kept so onTaskFinished can save it with the header text once the
					// server confirms the change.
					city = cityIos.get(position).getCityName();
					adapter.setCity(city);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 方法描述：标题
	 */
	private void initTile() {
		setTitleMiddle("地区");
		View v = View.inflate(this, R.layout.vw_generic_title_back, null);
		setTitleLeft(v);
	}

	/**
	 * 方法描述：获取省信息
	 */
	private void GetCity(String cityId) {
		RequestTask task = new RequestTask(this, null);
		TaskParams info = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("parent_region", cityId));
		info.put("param", param);
		info.put("url", "https://shop.example/api/account/region_list.html");
		info.put("httpmethod", "POST");
		task.execute(info);
		progressDialog = ProgressDialog.showDialog(SelectCityActivity.this,
				"获取中……");
		// onTaskFinished parses region lists with getParser(), which returns the parser set here.
		setParser(new CityIoParser(CityIo.class));
	}

	/**
	 * 方法描述：修改所在地区
	 */
	private void Modify(String cityId) {
		RequestTask task = new RequestTask(this, null);
		TaskParams info = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(this)));
		param.add(new BasicNameValuePair("text_mold", "5"));
		param.add(new BasicNameValuePair("text_content", cityId));
		info.put("param", param);
		info.put("url", "https://shop.example/api_v2/account/text_setting.html");
		info.put("httpmethod", "POST");
		task.execute(info);
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		progressDialog.dismiss();
		if (taskResult != null) {
			if (taskResult.what.toString().equals("https://shop.example/api/account/region_list.html")) {
				CacheIo io = new CacheIo();
				io.setUserId(StorageUtil.getToken(this));
				// The cache key appends the header text, so each parent level has its own entry.
				// Every caller sets the header before GetCity, so the key matches the list
				// requested; going back to the top level gives a key ending in "全国".
				io.setPostUrl("https://shop.example/api/account/region_list.html" + sheng.getText());
				// On any non-200 answer the stored copy is shown instead; empty cached content
				// leaves the list empty.
				if (taskResult.stateCode != HttpStatus.SC_OK) {
					io = cacheDbT.find(io);
					cityIos.clear();
					if (!io.getContent().equals("")) {
						cityIos.addAll((List<CityIo>) getParser().parse(io
								.getContent()));
					}
				} else {
					io.setContent(taskResult.retObj.toString());
					cacheDbT.insertCacheIo(io);
					cityIos.clear();
					cityIos.addAll((List<CityIo>) getParser().parse(io
							.getContent()));
				}
				adapter.notifyDataSetChanged();
			} else if (taskResult != null && taskResult.stateCode == HttpStatus.SC_OK) {
				if (taskResult.what.toString()
						.equals("https://shop.example/api_v2/account/text_setting.html")) {
					try {
						JSONObject result = new JSONObject(taskResult.retObj
								.toString());
						switch (result.optInt("errorcode")) {
						case -1:
							StorageUtil.saveUserAddrOne(SelectCityActivity.this,
									sheng.getText().toString());
							StorageUtil.saveUserAddrTwo(SelectCityActivity.this,
									city);
							showMessage("修改成功！");
							finish();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onClickLeft() {
		// Back from a child list returns to the top level instead of closing; the screen finishes
		// only at "全国".
		if (!sheng.getText().toString().trim().equals("全国")) {
			sheng.setText("全国");
			GetCity("0");
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key mirrors the title button. super is skipped for back, so closing happens
		// only through finish() here.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (!sheng.getText().toString().trim().equals("全国")) {
			sheng.setText("全国");
			GetCity("0");
		} else {
			finish();
		}
		return false;
	}

	@Override
	public void onNetWorkError() {
		progressDialog.dismiss();
		showMessage(getString(R.string.netexce));
	}

	// getter&setter
	public TextView getSheng() {
		return sheng;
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
