/*
 * Drives the launch screen under Robolectric, with StubServer started before each test. With no
 * saved token, the two buttons start login and registration, and registration carries mode 1. With
 * the id of a freshly registered account saved as the token, StartActivity starts MainActivity and
 * finishes itself. The test then builds MainActivity from that same intent and walks its five tabs
 * in indicator order.
 */
package com.gallanix.ppmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(PPMallTestRunner.class)
public class StartActivityTest {

	@Before
	public void server() {
		StubServer.start();
	}

	@Test
	public void loggedOutOffersLoginAndRegistration() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.toLogin).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// A new StartActivity is set up for the second button, so each check reads the intent of
		// one click only.
		start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.toRgest).performClick();
		next = shadowOf(start).getNextStartedActivity();
		assertEquals(RegestPassActivity.class.getName(), next.getComponent().getClassName());
		// The default of 0 means a missing extra fails this check as surely as a wrong value does.
		assertEquals(1, next.getIntExtra("mode", 0));
	}

	@Test
	public void loggedInGoesToTheTabs() throws Exception {
		// Saving the id from Accounts.register as the token is what makes StartActivity take the
		// logged-in path.
		StorageUtil.saveToken(RuntimeEnvironment.getApplication(),
				Accounts.register(Accounts.newPhone(), "阿明"));
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		// The home page shows first; tapping each indicator shows that tab's page.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Index i in this array is the tab indicator at position i.
		Class<?>[] pages = { CenterActivity.class, MessageActivity.class,
				WorksOfficeActivity.class, AddrListActivity.class, MeManActivity.class };
		for (int i = 0; i < pages.length; i++) {
			// Tab 0 is shown without a click; every later tab is selected by clicking its
			// indicator.
			if (i > 0) {
				tabs.getTabWidget().getChildTabViewAt(i).performClick();
			}
			// Each page is looked up in the LocalActivityManager by its class's simple name, which
			// the test expects as the id the tab registered it under.
			Activity page = main.getLocalActivityManager().getActivity(pages[i].getSimpleName());
			assertEquals(pages[i], page.getClass());
			// Page i's decor view must be child i of the tab content and also the current, visible
			// view once its tab is selected.
			assertSame(page.getWindow().getDecorView(), tabs.getTabContentView().getChildAt(i));
			assertEquals(View.VISIBLE, tabs.getCurrentView().getVisibility());
			assertSame(page.getWindow().getDecorView(), tabs.getCurrentView());
		}
	}
}
