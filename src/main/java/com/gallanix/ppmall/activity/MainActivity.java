/*
 * Builds the post-login screen as a TabHost inside an ActivityGroup, with each tab running one
 * page activity through the group's LocalActivityManager. Tabs are added in display order: office,
 * messages, works office, contacts and me, and the third one uses the center tab layout.
 */
package com.gallanix.ppmall.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.AddrListActivity;
import com.gallanix.ppmall.activity.me.MeManActivity;

/**
 * The tab host after login, holding the five tab pages.
 */
public class MainActivity extends ActivityGroup {

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// TabHost needs the local activity manager before any tab whose content is an Intent can
		// be added, so this must come before every addTab call.
		tabHost.setup(getLocalActivityManager());
		addTab(CenterActivity.class, R.layout.tab_item_view_left, R.drawable.main_tab_office_select, "办公室");
		addTab(MessageActivity.class, R.layout.tab_item_view_left, R.drawable.main_messages_select, "消息");
		addTab(WorksOfficeActivity.class, R.layout.tab_item_view_center, R.drawable.p_home, "作品办公室");
		addTab(AddrListActivity.class, R.layout.tab_item_view_left, R.drawable.main_tab_addrlist_select, "通讯录");
		addTab(MeManActivity.class, R.layout.tab_item_view_left, R.drawable.main_user_select, "我");
	}

	private void addTab(Class<?> page, int tabLayout, int icon, String label) {
		View tab = getLayoutInflater().inflate(tabLayout, null);
		((ImageView) tab.findViewById(R.id.tab_imag)).setImageResource(icon);
		((TextView) tab.findViewById(android.R.id.title)).setText(label);
		// The tab's tag is the page class's simple name, for example "MessageActivity" for the
		// messages tab.
		tabHost.addTab(tabHost.newTabSpec(page.getSimpleName()).setIndicator(tab)
				.setContent(new Intent(this, page)));
	}
}
