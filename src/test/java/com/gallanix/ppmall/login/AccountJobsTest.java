/*
 * Drives the account screens under Robolectric against StubServer: logging in, the two
 * registration paths, the SMS-code step, the profile data step, password reset, failed requests
 * and the agreement page. Tests fill EditTexts and click views through the type and click helpers.
 * Checks a screen makes before any request are asserted at once from the latest toast. Outcomes
 * that depend on a server answer are awaited with next, toast or visible, which poll through
 * Wait.until. Accounts creates phones and accounts directly on the server, so each test sets up
 * its own user.
 */
package com.gallanix.ppmall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.MainActivity;
import com.gallanix.ppmall.activity.login.LoginActivity;
import com.gallanix.ppmall.activity.login.RegesDataActivity;
import com.gallanix.ppmall.activity.login.RegestActivity;
import com.gallanix.ppmall.activity.login.RegestPassActivity;
import com.gallanix.ppmall.activity.login.SelectPwdActivity;
import com.gallanix.ppmall.activity.me.WebViewActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;

import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J1-J7: log in, registration (path, SMS code, verification, data), password reset, documents.
 */
@RunWith(PPMallTestRunner.class)
public class AccountJobsTest {

	/**
	 * Runs before every test, so each test talks to a started StubServer.
	 */
	@Before
	public void server() {
		StubServer.start();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until the screen starts another one, and returns that intent. */
	private static Intent next(final Activity a) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		// Peeking leaves the intent queued, and getNextStartedActivity then removes it. A later
		// call to next on the same screen therefore waits for that screen's following start rather
		// than returning this one again.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Polls until the latest toast equals the text exactly. It is used where the toast follows a
	 * server answer and so may not exist yet when the click returns.
	 */
	private static void toast(final String text) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Used for panels that appear only after a request, such as posCode once a code has been asked
	 * for.
	 */
	private static void visible(final Activity a, final int id) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Each call sets up a new LoginActivity, so text or state from an earlier attempt never
	 * carries into the next one. The click is made before returning, so callers only read its
	 * outcome.
	 */
	private static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.loginUsername, phone);
		type(login, R.id.loginPwd, password);
		click(login, R.id.logingBtn);
		return login;
	}

	@Test
	public void logIn() throws Exception {
		String phone = Accounts.newPhone();
		String id = Accounts.register(phone, "张三");
		LoginActivity login = login(phone, "123456");
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		// register returns the id that the app must keep as its token after a successful login,
		// along with the name given at registration.
		assertEquals(id, StorageUtil.getToken(login));
		assertEquals("张三", StorageUtil.getName(login));
	}

	@Test
	public void logInChecks() throws Exception {
		// These input checks fail before any request, so their toasts are read directly, in this
		// order: empty phone, a 5-digit phone, empty password, then a 5-character password, one
		// short of the 6 the screen requires.
		login("", "123456");
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		login("12345", "123456");
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		login("13800138000", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		login("13800138000", "12345");
		assertEquals("密码不能少于6位！", ShadowToast.getTextOfLatestToast());
		String phone = Accounts.newPhone();
		Accounts.register(phone, "李四");
		// register sets the account up with 123456, the password logIn uses, so 654321 reaches the
		// server. Its refusal toast arrives only after the server answers, hence toast rather than
		// a direct read.
		login(phone, "654321");
		toast("帐号或密码不匹配！");
	}

	@Test
	public void chooseRegistrationPath() throws Exception {
		// Both screens below start with mode 1, and the same Intent object is reused for the
		// second one.
		Intent start = new Intent().putExtra("mode", 1);
		RegestPassActivity pass = Robolectric.buildActivity(RegestPassActivity.class, start)
				.setup().get();
		// The job button opens RegestActivity without asking for an invitation code.
		click(pass, R.id.job);
		assertEquals(RegestActivity.class.getName(), next(pass).getComponent().getClassName());

		pass = Robolectric.buildActivity(RegestPassActivity.class, start).setup().get();
		click(pass, R.id.invitationJob);
		assertEquals("邀请码不能为空！", ShadowToast.getTextOfLatestToast());
		// An empty code is refused on the screen. A code the server has no record of is refused
		// only after the server answers, so that toast is awaited.
		type(pass, R.id.invitationCode, "NOSUCHCODE");
		click(pass, R.id.invitationJob);
		toast("验证码不正确！");

		String phone = Accounts.newPhone();
		Accounts.register(phone, "王五");
		// A real invitation code is read from the login answer of a newly registered account. It
		// must then be forwarded to RegestActivity as the invit extra.
		String code = Accounts.post("https://shop-api.example/api_v2/account/login.html",
				"user_mobile", phone, "user_password", "123456").getString("user_invite_code");
		type(pass, R.id.invitationCode, code);
		click(pass, R.id.invitationJob);
		Intent regest = next(pass);
		assertEquals(RegestActivity.class.getName(), regest.getComponent().getClassName());
		assertEquals(code, regest.getStringExtra("invit"));
	}

	@Test
	public void getAndVerifyTheSmsCode() throws Exception {
		RegestActivity regest = Robolectric.setupActivity(RegestActivity.class);
		click(regest, R.id.regestGetCode);
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		String phone = Accounts.newPhone();
		type(regest, R.id.phone_num, phone);
		click(regest, R.id.regestGetCode);
		// Asking for a code shows the posCode panel, with the typed phone echoed back and a
		// countdown hint whose text begins with the expected prefix.
		visible(regest, R.id.posCode);
		assertEquals(phone, ((TextView) regest.findViewById(R.id.postNotEditPhoneNum)).getText().toString());
		assertTrue(((TextView) regest.findViewById(R.id.codeTime)).getText().toString()
				.startsWith("接收短信大约需要"));

		click(regest, R.id.postCodeBtn);
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
		// smsCode reads back the code the server sent to this phone.
		String code = StubServer.smsCode(phone);
		// Picks a wrong code that can never equal the real one: if the real code is 1111 it types
		// 2222, and otherwise it types 1111.
		type(regest, R.id.postCode, code.equals("1111") ? "2222" : "1111");
		click(regest, R.id.postCodeBtn);
		toast("验证码错误！");
		type(regest, R.id.postCode, code);
		click(regest, R.id.postCodeBtn);
		Intent data = next(regest);
		assertEquals(RegesDataActivity.class.getName(), data.getComponent().getClassName());
		// The verified phone travels on to the data screen in the phoneNum extra.
		assertEquals(phone, data.getStringExtra("phoneNum"));

		// A number that has an account already gets no code.
		regest = Robolectric.setupActivity(RegestActivity.class);
		Accounts.register(phone = Accounts.newPhone(), "赵六");
		type(regest, R.id.phone_num, phone);
		click(regest, R.id.regestGetCode);
		toast("该手机号码已注册！");
	}

	@Test
	public void finishRegistration() throws Exception {
		String phone = Accounts.newPhone();
		// Prepares the server by calling the phone check and the code check directly, with the
		// code the server sent, instead of going through RegestActivity.
		Accounts.post("https://shop.example/api/account/create_check.html", "user_mobile", phone);
		Accounts.post("https://shop.example/api/account/identifying_check.html", "user_mobile",
				phone, "identifying_code", StubServer.smsCode(phone));
		// phoneNum matches the extra checked in getAndVerifyTheSmsCode. invit is empty for the
		// path without an invitation code.
		Intent start = new Intent().putExtra("phoneNum", phone).putExtra("invit", "");
		RegesDataActivity data = Robolectric.buildActivity(RegesDataActivity.class, start)
				.setup().get();
		// These checks run in order and each is refused before any request, so the toast is read
		// directly: empty name, a 5-character password, then two passwords that differ.
		click(data, R.id.postData);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(data, R.id.username, "孙七");
		type(data, R.id.pwd, "12345");
		type(data, R.id.okpwd, "12345");
		click(data, R.id.postData);
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		type(data, R.id.pwd, "123456");
		type(data, R.id.okpwd, "1234567");
		click(data, R.id.postData);
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		type(data, R.id.okpwd, "123456");
		click(data, R.id.postData);
		assertEquals(MainActivity.class.getName(), next(data).getComponent().getClassName());
		assertEquals("孙七", StorageUtil.getName(data));
		// The new account logs in with its password.
		assertEquals(-1, Accounts.post("https://shop-api.example/api_v2/account/login.html",
				"user_mobile", phone, "user_password", "123456").getInt("errorcode"));
	}

	@Test
	public void resetThePassword() throws Exception {
		// Counts requests sent in clear before the flow, so the last assert requires the reset to
		// add none.
		int plain = StubServer.plainApiRequests();
		String phone = Accounts.newPhone();
		Accounts.register(phone, "周八");
		SelectPwdActivity reset = Robolectric.setupActivity(SelectPwdActivity.class);
		type(reset, R.id.selectPwdPhoneNum, phone);
		// After a code is requested, the countdown view becomes visible. The code typed next is
		// the one the server sent.
		click(reset, R.id.getCode);
		visible(reset, R.id.selectCodeTime);
		type(reset, R.id.selectCode, StubServer.smsCode(phone));
		click(reset, R.id.postSelectCodeBtn);
		// Once the code is accepted, the new-password panel appears.
		visible(reset, R.id.posSelectCode);
		type(reset, R.id.selectPwd, "abcdef");
		type(reset, R.id.selectPwdOk, "abcdeg");
		// Mismatched passwords are refused on the screen before any request.
		click(reset, R.id.selectPwdPostPwd);
		assertEquals("密码不一致！", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.selectPwdOk, "abcdef");
		click(reset, R.id.selectPwdPostPwd);
		// Success returns to LoginActivity, and the server then accepts the new password abcdef.
		assertEquals(LoginActivity.class.getName(), next(reset).getComponent().getClassName());
		assertEquals(-1, Accounts.post("https://shop-api.example/api_v2/account/login.html",
				"user_mobile", phone, "user_password", "abcdef").getInt("errorcode"));
		assertEquals("API requests in clear", plain, StubServer.plainApiRequests());
	}

	/** A server error or a lost connection closes the progress dialog. */
	@Test
	public void failedRequestsCloseTheSpinner() throws Exception {
		SelectPwdActivity reset = Robolectric.setupActivity(SelectPwdActivity.class);
		type(reset, R.id.selectPwdPhoneNum, Accounts.newPhone());
		try {
			// Each click must end with the progress dialog closed. The first runs against a 503
			// answer and the second with fail(0), after which the network-error string must be the
			// toast. A login attempt is then made under the same failure mode.
			StubServer.fail(503);
			click(reset, R.id.getCode);
			Wait.dialogClosed();
			StubServer.fail(0);
			click(reset, R.id.getCode);
			Wait.dialogClosed();
			assertEquals(reset.getString(R.string.netexce), ShadowToast.getTextOfLatestToast());
			login("13800138000", "123456");
			Wait.dialogClosed();
		} finally {
			// Runs in finally, so fail(-1) is called even when an assertion above throws.
			StubServer.fail(-1);
		}
	}

	@Test
	public void readTheUserAgreement() throws Exception {
		// With mode 3, WebViewActivity must load the user agreement page. The test takes the URL
		// the WebView last loaded and checks it.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("mode", 3)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://shop.example/doc/protocol_m.html", url);
		// Fetches that same URL itself, reads the whole body and decodes it as UTF-8 so the title
		// text compares correctly.
		String body = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(body.contains("用户协议"));
	}
}
