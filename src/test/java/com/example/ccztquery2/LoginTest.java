/*
 * Drives the login screen against the ERP service started by Screens: successful and refused
 * logins, the extras handed to Home, and the remembered login kept in the "login" shared
 * preferences. A main account logs in as UID itself; a lower user is typed as UID followed by a
 * two-character suffix.
 */
package com.example.ccztquery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Screens {

	/**
	 * Each call opens a new login screen, so tests inspect only the intents started by the
	 * returned instance.
	 */
	private MainActivity typeLogin(String user, String password) {
		MainActivity main = open(MainActivity.class, new Intent());
		((EditText) main.findViewById(R.id.userid)).setText(user);
		((EditText) main.findViewById(R.id.pwd)).setText(password);
		click(main, R.id.login);
		return main;
	}

	@Test
	public void mainAccountReachesTheStockTab() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		for (int id : new int[] { R.id.userid, R.id.pwd, R.id.login, R.id.check }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		main = typeLogin(UID, "123456");
		HomeActivity home = follow(main, HomeActivity.class);
		assertEquals(UID, home.getIntent().getStringExtra("uid"));
		assertTrue(tab(home) instanceof Stock_Fragment);
	}

	@Test
	public void lowerUserCarriesItsIdAndRight() throws Exception {
		// The typed id "ccztdemo000102" must be split into uid "ccztdemo0001" and luid "02", with
		// ifr "0" for this user.
		MainActivity main = typeLogin(UID + "02", "123456");
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(UID, in.getStringExtra("uid"));
		assertEquals("02", in.getStringExtra("luid"));
		assertEquals("0", in.getStringExtra("ifr"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		MainActivity main = typeLogin(UID, "654321");
		await(() -> "账户或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login starts no activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void passwordRememberedInPlainTextStillLogsIn() throws Exception {
		// Prefills the preferences with the raw password rather than its MD5 digest, to check that
		// such an entry still logs in.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("uname", UID).putString("pwd", "123456").commit();
		MainActivity main = open(MainActivity.class, new Intent());
		click(main, R.id.login);
		follow(main, HomeActivity.class);
	}

	@Test
	public void shortAccountIsRefused() throws Exception {
		// An id shorter than UID is refused.
		typeLogin("ccztdemo", "123456");
		await(() -> "账户或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedRequestEndsTheLoading() throws Exception {
		breakErp();
		for (String user : new String[] { UID, UID + "01" }) {
			// Clears earlier toasts so each round waits for its own.
			ShadowToast.reset();
			typeLogin(user, "123456");
			await(() -> "账户或密码错误".equals(ShadowToast.getTextOfLatestToast()));
			// The loading dialog must be closed after the failed request.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void rememberedLoginNeedsNoPasswordUntilUserIsSwitched() throws Exception {
		follow(typeLogin(UID, "123456"), HomeActivity.class);
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("pwd", "");
		// After a login the preference holds the MD5 digest of the password.
		assertEquals(MainActivity.MD5("123456"), saved);
		MainActivity next = open(MainActivity.class, new Intent());
		assertEquals(UID, text(next, R.id.userid));
		assertEquals(View.GONE, next.findViewById(R.id.llpwd).getVisibility());
		click(next, R.id.login);
		follow(next, HomeActivity.class);

		// Tapping regist shows the password row again and removes the saved user name.
		click(next, R.id.regist);
		assertEquals(View.VISIBLE, next.findViewById(R.id.llpwd).getVisibility());
		assertFalse(next.getSharedPreferences("login", Context.MODE_PRIVATE).contains("uname"));
	}
}
