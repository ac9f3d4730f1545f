/*
 * Shows an office's details and a vertically paged set of case images, in one of two modes read
 * from the "bundle" intent extra. In mode 0 only an office id arrives: getOffice posts a request,
 * and onTaskFinished parses the reply's office_info with Gson into officeIo before calling
 * setData. In mode 1 the case list and office object arrive already serialized in the bundle, and
 * setData runs at once. setData fills the text views and adds one inflated page per case to views,
 * the list the pager adapter holds. lists drives the "n/total" page counter, and the send button
 * opens SendMessageActivity only in mode 0.
 */
package com.gallanix.ppmall.activity.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.message.SendMessageActivity;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.ProgressDialog;
import com.gallanix.ppmall.tools.view.doubleViewPager.VerticalViewPager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkShowActivity extends BaseTitleActivity implements ITaskFinishListener {

	private VerticalViewPager viewPager;
	private VerticalPagerAdapter pagerAdapter;
	private TextView idNum;
	private View userWorksInfo, send;
	private TextView workName, workZW, workMS, workBQ,workZWp,workMSP,workBQP;
	private OfficeIo officeIo;
	/**
	 * 0 means visiting an office by id and 1 means showing one's own office from the bundle; it
	 * also decides whether setData reloads lists and whether sending a message is allowed.
	 */
	private int mode;
	/**
	 * Case entries behind the pages and the counter; in mode 1 they come from the bundle,
	 * otherwise setData replaces them with officeIo's cases.
	 */
	private List<office_case> lists = new ArrayList<office_case>();
	private String postOfficeId;
	private ProgressDialog progressDialog;
	/**
	 * The same list object is given to the adapter in init, so setData adds pages here and then
	 * notifies; assigning a new list would leave the adapter showing the old one.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_show);
		initTitle();
		init();
	}

	private void init() {
		userWorksInfo = findViewById(R.id.userWorksInfo);
		send = findViewById(R.id.send);
		workName = (TextView) findViewById(R.id.workName);
		workZW = (TextView) findViewById(R.id.workZW);
		workMS = (TextView) findViewById(R.id.workMS);
		workBQ = (TextView) findViewById(R.id.workBQ);
		idNum = (TextView) findViewById(R.id.idNum);
		workZWp=(TextView) findViewById(R.id.workZWP);
		workMSP=(TextView) findViewById(R.id.workMSP);
		workBQP=(TextView) findViewById(R.id.workBQP);
		

		viewPager = (VerticalViewPager) findViewById(R.id.pager);
		// The adapter is attached while views is still empty; pages only appear after setData
		// runs.
		pagerAdapter = new VerticalPagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);

		// Any exception while reading the bundle (for example no "bundle" extra, which throws on
		// getInt) is caught and ignored, leaving the pager empty.
		try {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			mode = bundle.getInt("mode");
			switch (mode) {
			case 0:
				postOfficeId = bundle.getString("officeId");
				setTitleMiddle(bundle.getString("officeName"));
				getOffice(postOfficeId);
				break;
			case 1:
				setTitleMiddle("我的办公室");
				lists = (List<office_case>) bundle.getSerializable("lists");
				// A trailing entry with an empty image address is dropped, so a bundle list of 4
				// whose last image is empty shows 3 pages.
				if (StringUtils.isEmpty(lists.get(lists.size() - 1).getOffice_case_image()))
					lists.remove(lists.size() - 1);
				officeIo = (OfficeIo) bundle.getSerializable("office");
				if (lists.get(lists.size() - 1).equals(""))
					lists.remove(lists.size() - 1);
				setData();
				break;
			}
		} catch (Exception e) {
		}

		viewPager
				.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The info panel is visible only on the first page; for position 2 of a
						// 5-entry list the counter reads "3/5".
						if(position>0)
						userWorksInfo.setVisibility(View.GONE);
						else userWorksInfo.setVisibility(View.VISIBLE);
						idNum.setText((position + 1) + "/" + lists.size());
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only mode 0 has a postOfficeId to address a message to; in mode 1 a message is
				// shown instead.
				if (mode == 0) {
					Intent intent = new Intent(WorkShowActivity.this,
							SendMessageActivity.class);
					intent.putExtra("officeId", postOfficeId);
					startActivity(intent);
				} else
					showMessage("不能给自己留言！");
			}
		});
	}

	private void setData() {
		// The name is shown only when the display flag equals "1" exactly; any other value shows a
		// fixed notice in its place.
		if(officeIo.getOffice_company_display().equals("1"))
		{
			workName.setText(officeIo.getOffice_name());
		}
		else
		{
			workName.setText("对方设置访问权限！");
		}
		// The position follows the same "1"-only display rule as the name.
		if(officeIo.getOffice_position_display().equals("1"))
			workZW.setText(officeIo.getOffice_position());
		else
		{
			workZW.setText("对方设置访问权限！");
		}
		// Description and label are set unconditionally; only their caption views are hidden below
		// when the text is empty.
		workMS.setText(officeIo.getOffice_description());
		workBQ.setText(officeIo.getOffice_label());
		
		if(StringUtils.isEmpty(officeIo.getOffice_description()))
		{
			workMSP.setVisibility(View.GONE);
		}
		else
		{
			workMSP.setVisibility(View.VISIBLE);
		}
		if(StringUtils.isEmpty(officeIo.getOffice_label()))
		{
			workBQP.setVisibility(View.GONE);
		}
		
		else
		{
			workBQP.setVisibility(View.VISIBLE);
		}
		if(StringUtils.isEmpty(officeIo.getOffice_position()))
		{
			workZWp.setVisibility(View.GONE);
		}
		else
		{
			workZWp.setVisibility(View.VISIBLE);
		}
		// Mode 1 keeps the list taken from the bundle; otherwise lists is rebuilt from officeIo,
		// and a null case list leaves it empty.
		if (mode != 1) {
			lists.clear();
			if (officeIo.getOffice_case() != null)
				lists.addAll(officeIo.getOffice_case());
		}
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each case gets its own inflated page whose ImageView is handed to bitmapUtils with the
		// case's image address.
		for (int i = 0; i < lists.size(); i++) {
			View view = layoutInflater.inflate(R.layout.work_show_item, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageView);
			bitmapUtils.display(imageView, lists.get(i)
					.getOffice_case_image());
			views.add(view);
		}
		// With no pages the counter reads "0/0"; otherwise it starts at "1/N", matching what
		// onPageSelected sets for position 0.
		if(views.size()<=0)
		{
			idNum.setText("0/0");
		}
		else
		{
			idNum.setText("1/" + views.size());
		}
		pagerAdapter.notifyDataSetChanged();

	}

	/**
	 * The progress dialog opened here is dismissed by onTaskFinished or onNetWorkError; the stored
	 * token is sent as user_id together with the office id.
	 */
	private void getOffice(String officeId) {
		progressDialog = ProgressDialog.showDialog(this, getString(R.string.withing));
		RequestTask task = new RequestTask(this, null);
		TaskParams params = new TaskParams();
		task.setTaskFinishListener(this);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_id", StorageUtil
				.getToken(this)));
		param.add(new BasicNameValuePair("office_id", officeId));
		params.put("param", param);
		// onTaskFinished recognises the reply by comparing taskResult.what with this same URL
		// string, so the two must stay identical.
		params.put("url", "https://shop.example/api/office/visit/visit_office.html");
		params.put("httpmethod", "POST");
		task.execute(params);
	}

	public void initTitle() {
		View left = View.inflate(this, R.layout.vw_generic_title_back, null);
		this.setTitleLeft(left);
	}

	@Override
	public void onClickLeft() {
		finish();
	}

	@Override
	public void onTaskFinished(RequestTaskResult taskResult) {
		// The dialog is dismissed before any checks, so it also closes for a null result or a
		// non-200 status.
		progressDialog.dismiss();
		if (null != taskResult) {
			if (taskResult.stateCode == HttpStatus.SC_OK) {
				if (taskResult
						.what
						.toString()
						.equals("https://shop.example/api/office/visit/visit_office.html")) {
					try {
						JSONObject object = new JSONObject(
								taskResult.retObj.toString());
						// errorcode -1 is the only case that parses office_info and fills the
						// screen; 30 shows a not-friends message, and any other code changes
						// nothing.
						if (object.optInt("errorcode") == -1) {
							object = object.optJSONObject("office_info");
							officeIo = new Gson().fromJson(object.toString(),
									OfficeIo.class);
							setData();
						} else if (object.optInt("errorcode") == 30) {
							showMessage("你们不是好友关系,不能访问对方办公室!");
						}
					} catch (JSONException e) {
						// A malformed reply is only logged and leaves the screen empty.
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onNetWorkError() {
		// On a network failure the dialog closes and a network-error message from resources is
		// shown.
		progressDialog.dismiss();
		this.showMessage(getString(R.string.netexce));
	}

}
