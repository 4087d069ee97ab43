package com.dalravia.slk.SmartPark;

import static com.dalravia.slk.SmartPark.TestSupport.serverDown;
import static com.dalravia.slk.SmartPark.TestSupport.started;
import static com.dalravia.slk.SmartPark.TestSupport.text;
import static com.dalravia.slk.SmartPark.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.dalravia.slk.SmartPark.activity.CarListActivity;
import com.dalravia.slk.SmartPark.activity.ChangePasswordActivity;
import com.dalravia.slk.SmartPark.activity.ChangeTelActivity;
import com.dalravia.slk.SmartPark.activity.FillMoneyActivity;
import com.dalravia.slk.SmartPark.activity.FindPasswordActivity;
import com.dalravia.slk.SmartPark.activity.LoginActivity;
import com.dalravia.slk.SmartPark.activity.PersonActivity;
import com.dalravia.slk.SmartPark.activity.PersonDetailActivity;
import com.dalravia.slk.SmartPark.activity.RecordListActivity;
import com.dalravia.slk.SmartPark.activity.RecordParkListActivity;
import com.dalravia.slk.SmartPark.activity.RegisterActivity;
import com.dalravia.slk.SmartPark.activity.SettingActivity;
import com.dalravia.slk.SmartPark.element.Person;
import com.dalravia.util.SaveAndReadObj;
import com.dalravia.util.T;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import parkingservice.ParkingServer;

/** The account screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestSupport.resetState();
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		ParkingServer.stop();
	}

	@Test
	public void loginChecksFieldsShowsRefusalFillsPersonAndKeepsHistory() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		click(a, R.id.btn_person_login);
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_login_register);
		started(a, RegisterActivity.class);
		click(a, R.id.tv_login_findpassword);
		started(a, FindPasswordActivity.class);

		type(a, R.id.tv_login_telnum, "13800000001");
		type(a, R.id.tv_login_password, "wrong");
		click(a, R.id.btn_person_login);
		waitToast("用户名或密码错误");
		assertFalse(a.isFinishing());

		type(a, R.id.tv_login_password, "123456");
		click(a, R.id.btn_person_login);
		TestSupport.waitUntil(a::isFinishing);
		assertEquals("1001", T.currPerson.strUserID);
		assertEquals("13800000001", T.currPerson.strTel);
		assertEquals(3, T.currPerson.Cars.size());
		assertEquals("蓝京A12345", T.currPerson.Cars.get(0).strCarNum);
		assertEquals("200.00", T.currPerson.strBalance);
		assertEquals(1, T.currPerson.nLoginStatus);
		c.destroy();
		assertEquals("1001", new SaveAndReadObj(a).readObj().strUserID);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AutoCompleteTextView user = again.findViewById(R.id.tv_login_telnum);
		assertEquals(1, user.getAdapter().getCount());
		assertEquals("13800000001", user.getAdapter().getItem(0));

		// logged out as change password does, then a user without cars keeps none of the former ones
		T.currPerson.nLoginStatus = 0;
		type(again, R.id.tv_login_telnum, "13800000003");
		type(again, R.id.tv_login_password, "pass789");
		click(again, R.id.btn_person_login);
		TestSupport.waitUntil(again::isFinishing);
		assertEquals("1003", T.currPerson.strUserID);
		assertEquals(0, T.currPerson.Cars.size());
		// a refusal whose body is the text "null" still parses
		assertNull(again.getJSON("{\"errorCode\":\"0\",\"errorMsg\":\"x\",\"body\":\"null\"}").get("userId"));

		// each request of the chain failing ends in the no-response toast
		LoginActivity off = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(off, R.id.tv_login_telnum, "13800000003");
		type(off, R.id.tv_login_password, "pass789");
		serverDown(() -> click(off, R.id.btn_person_login), true);
		for (String step : new String[] { "getUserInfo", "getBalance" })
			serverDown(() -> {
				ReflectionHelpers.callInstanceMethod(off, step);
				return off;
			}, true);

		// dialog cancelled and screen closed during login: the chain shows no dialog on the closed screen
		T.currPerson.nLoginStatus = 0;
		click(off, R.id.btn_person_login);
		((Dialog) ReflectionHelpers.getField(off, "dlg_wait")).cancel();
		off.finish();
		ShadowDialog.reset();
		TestSupport.waitUntil(() -> T.currPerson.nLoginStatus == 1);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void registerChecksNumberCountsDownChecksPasswordsAndCode() throws Exception {
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity a = c.get();
		type(a, R.id.et_register_telnum, "1390000000");
		click(a, R.id.btn_get_checkcode);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_register_telnum, "13900000009");
		String code = fetchCode(a);
		Button fetch = a.findViewById(R.id.btn_get_checkcode);
		assertFalse(fetch.isEnabled());
		TestSupport.waitUntil(() -> fetch.getText().toString().startsWith("重新发送("));

		type(a, R.id.et_register_password, "pw9");
		type(a, R.id.et_register_password2, "pw8");
		type(a, R.id.et_checkcode, code);
		click(a, R.id.btn_register);
		assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.et_register_password));

		type(a, R.id.et_register_password, "pw9");
		type(a, R.id.et_register_password2, "pw9");
		type(a, R.id.et_checkcode, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.btn_register);
		assertEquals("短信验证码不正确，请重新输入", ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_checkcode, code);
		click(a, R.id.btn_register);
		TestSupport.waitUntil(a::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		c.destroy();
		login("13900000009", "pw9");

		// requests failing without the server (see codeAgain); leaving after the countdown ended ends its thread
		Set<Thread> old = timers();
		c = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity b = c.get();
		type(b, R.id.et_register_telnum, "13900000007");
		type(b, R.id.et_checkcode, codeAgain(b));
		type(b, R.id.et_register_password, "pw7");
		type(b, R.id.et_register_password2, "pw7");
		serverDown(() -> click(b, R.id.btn_register), true);
		TestSupport.waitUntil(((Button) b.findViewById(R.id.btn_get_checkcode))::isEnabled);
		c.destroy();
		TestSupport.waitUntil(() -> old.containsAll(timers()));
	}

	@Test
	public void findPasswordResetsByCodeAndOpensLogin() throws Exception {
		ActivityController<FindPasswordActivity> c = Robolectric.buildActivity(FindPasswordActivity.class).setup();
		FindPasswordActivity a = c.get();
		type(a, R.id.et_register_telnum, "13800000002");
		type(a, R.id.et_checkcode, fetchCode(a));
		type(a, R.id.et_register_password, "fresh1");
		type(a, R.id.et_register_password2, "fresh1");
		click(a, R.id.btn_findpassword);
		TestSupport.waitUntil(a::isFinishing);
		started(a, LoginActivity.class);
		c.destroy();
		login("13800000002", "fresh1");

		// a body of text "null" parses; requests failing without the server (see codeAgain)
		c = Robolectric.buildActivity(FindPasswordActivity.class).setup();
		FindPasswordActivity b = c.get();
		assertNull(b.getJSON("{\"errorCode\":\"0\",\"errorMsg\":\"x\",\"body\":\"null\"}").get("code"));
		type(b, R.id.et_register_telnum, "13800000002");
		type(b, R.id.et_checkcode, codeAgain(b));
		type(b, R.id.et_register_password, "fresh2");
		type(b, R.id.et_register_password2, "fresh2");
		serverDown(() -> click(b, R.id.btn_findpassword), true);
		c.destroy();
	}

	@Test
	public void changePasswordShowsRefusalThenLogsOutAndOpensLogin() throws Exception {
		loggedIn();
		ActivityController<ChangePasswordActivity> c = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
		ChangePasswordActivity a = c.get();
		String code = fetchCode(a);
		type(a, R.id.et_old_password, "wrong");
		type(a, R.id.et_new_password, "new123");
		type(a, R.id.et_checkcode, code);
		click(a, R.id.btn_ok);
		waitToast("原密码错误");
		assertEquals(1, T.currPerson.nLoginStatus);

		type(a, R.id.et_old_password, "123456");
		click(a, R.id.btn_ok);
		TestSupport.waitUntil(a::isFinishing);
		assertEquals(0, T.currPerson.nLoginStatus);
		started(a, LoginActivity.class);
		c.destroy();
		login("13800000001", "new123");

		// requests failing without the server (see codeAgain); leaving during the countdown ends its thread
		Set<Thread> old = timers();
		c = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
		ChangePasswordActivity b = c.get();
		serverDown(() -> click(b, R.id.btn_ok), true);
		codeAgain(b);
		c.destroy();
		TestSupport.waitUntil(() -> old.containsAll(timers()));
	}

	@Test
	public void settingsOpenChangeTelWhichRefusesTakenNumberAndUpdatesPhone() {
		loggedIn();
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		click(person, R.id.ly_person_setting);
		Intent setting = started(person, SettingActivity.class);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
		click(s, R.id.ly_changetel);
		Intent change = started(s, ChangeTelActivity.class);
		ChangeTelActivity a = Robolectric.buildActivity(ChangeTelActivity.class, change).setup().get();

		type(a, R.id.et_new_tel, "13800000002");
		click(a, R.id.btn_ok);
		waitToast("该手机号已被其他用户使用");
		assertEquals("13800000001", T.currPerson.strTel);

		type(a, R.id.et_new_tel, "13900000008");
		serverDown(() -> click(a, R.id.btn_ok), true);
		assertEquals("13800000001", T.currPerson.strTel);

		click(a, R.id.btn_ok);
		TestSupport.waitUntil(a::isFinishing);
		assertEquals("13900000008", T.currPerson.strTel);
	}

	@Test
	public void personTabShowsLoginStateAndRoutesEntries() {
		ActivityController<PersonActivity> c = Robolectric.buildActivity(PersonActivity.class).setup();
		PersonActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ly_person_nonelogin).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ly_person_logined).getVisibility());
		click(a, R.id.btn_person_logout);
		started(a, LoginActivity.class);
		int[] entries = { R.id.ly_person_info, R.id.ly_person_fill, R.id.ly_person_record,
				R.id.ly_person_parkrecord, R.id.ly_person_bindcar };
		for (int id : entries) {
			click(a, id);
			started(a, LoginActivity.class);
		}

		loggedIn();
		c.pause().resume();
		assertEquals(View.GONE, a.findViewById(R.id.ly_person_nonelogin).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ly_person_logined).getVisibility());
		assertEquals("13800000001", text(a, R.id.tv_person_user_id));
		Class<?>[] screens = { PersonDetailActivity.class, FillMoneyActivity.class, RecordListActivity.class,
				RecordParkListActivity.class, CarListActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(a, entries[i]);
			started(a, screens[i]);
		}
	}

	@Test
	public void personDetailShowsServerDataAndLogoutClearsSavedPerson() {
		loggedIn();
		PersonDetailActivity a = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
		TestSupport.waitUntil(() -> text(a, R.id.tv_balance).equals("200.00")
				&& text(a, R.id.tv_carno).equals("蓝京A12345"));
		assertEquals("13800000001", text(a, R.id.tv_tel));
		assertEquals(3, T.currPerson.Cars.size());

		click(a, R.id.btn_person_logout);
		assertTrue(a.isFinishing());
		assertEquals(0, T.currPerson.nLoginStatus);
		assertNull(T.currPerson.strUserID);
		Person saved = new SaveAndReadObj(a).readObj();
		assertEquals(0, saved.nLoginStatus);
		assertNull(saved.strTel);
		assertTrue(saved.Cars.isEmpty());

		// without the server the wait dialog still closes
		loggedIn();
		serverDown(() -> Robolectric.buildActivity(PersonDetailActivity.class).setup().get(), false);
	}

	private static void loggedIn() {
		T.currPerson.strUserID = "1001";
		T.currPerson.strTel = "13800000001";
		T.currPerson.nLoginStatus = 1;
	}

	/** Logs in from the login screen; fails unless the server accepts. */
	private static void login(String tel, String password) {
		T.currPerson = new Person();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.tv_login_telnum, tel);
		type(a, R.id.tv_login_password, password);
		click(a, R.id.btn_person_login);
		TestSupport.waitUntil(a::isFinishing);
		assertEquals(1, T.currPerson.nLoginStatus);
	}

	/** Taps "get code" and waits for the code the server's answer carries (the SMS is not sent). */
	private static String fetchCode(Activity a) throws Exception {
		click(a, R.id.btn_get_checkcode);
		waitToast("验证码已发送");
		return ReflectionHelpers.getField(a, "m_strCheckCode");
	}

	/** Asks for a code without the server (1 s countdown), then again after the countdown: the button is disabled again. */
	private static String codeAgain(Activity a) {
		ReflectionHelpers.setField(a, "WAIT_TIME", 1);
		serverDown(() -> click(a, R.id.btn_get_checkcode), true);
		Button fetch = a.findViewById(R.id.btn_get_checkcode);
		TestSupport.waitUntil(fetch::isEnabled);
		click(a, R.id.btn_get_checkcode);
		assertFalse(fetch.isEnabled());
		waitToast("验证码已发送");
		return ReflectionHelpers.getField(a, "m_strCheckCode");
	}

	/** The live countdown timer threads. */
	private static Set<Thread> timers() {
		Set<Thread> s = new HashSet<>(Thread.getAllStackTraces().keySet());
		s.removeIf(t -> !t.getName().startsWith("Timer-"));
		return s;
	}



	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}


	private static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return a;
	}
}
