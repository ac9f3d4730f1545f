package com.gallanix.ppmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.gallanix.ppmall.activity.CenterActivity;
import com.gallanix.ppmall.activity.MainActivity;
import com.gallanix.ppmall.activity.MessageActivity;
import com.gallanix.ppmall.activity.WorksOfficeActivity;
import com.gallanix.ppmall.activity.addrlist.AddrListActivity;
import com.gallanix.ppmall.activity.StartActivity;
import com.gallanix.ppmall.activity.login.LoginActivity;
import com.gallanix.ppmall.activity.login.RegestPassActivity;
import com.gallanix.ppmall.activity.me.MeManActivity;
import com.gallanix.ppmall.tools.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(PPMallTestRunner.class)
public class StartActivityTest {

	@Test
	public void loggedOutOffersLoginAndRegistration() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.toLogin).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.toRgest).performClick();
		next = shadowOf(start).getNextStartedActivity();
		assertEquals(RegestPassActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("mode", 0));
	}

	@Test
	public void loggedInGoesToTheTabs() {
		StorageUtil.saveToken(RuntimeEnvironment.getApplication(), "7");
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		// The tab host holds the five pages, the home page first (Robolectric's TabHost keeps
		// the specs without starting their activities).
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		Class<?>[] pages = { CenterActivity.class, MessageActivity.class,
				WorksOfficeActivity.class, AddrListActivity.class, MeManActivity.class };
		for (Class<?> page : pages) {
			assertEquals(page.getName(), shadowOf(shadowOf(tabs).getSpecByTag(page.getSimpleName()))
					.getContentAsIntent().getComponent().getClassName());
		}
	}
}
