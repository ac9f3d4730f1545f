package com.gallanix.ppmall.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.gallanix.ppmall.R;

/**
 * The tab host after login, holding the five tab pages.
 */
public class MainActivity extends TabActivity {

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabHost = getTabHost();
	}

	private void addTab(Class<?> page, int tabLayout, int icon) {
		View tab = getLayoutInflater().inflate(tabLayout, null);
		((ImageView) tab.findViewById(R.id.tab_imag)).setImageResource(icon);
		tabHost.addTab(tabHost.newTabSpec(page.getSimpleName()).setIndicator(tab)
				.setContent(new Intent(this, page)));
	}
}
