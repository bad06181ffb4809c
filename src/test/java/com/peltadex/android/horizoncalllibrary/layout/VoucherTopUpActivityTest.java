/*
 * Robolectric tests for the voucher top-up screen against RestStandIn. setUp sets the balance to
 * 1250, shown as "12.50", and builds the activity. send types a code, presses send and polls until
 * an alert appears or the shown balance changes. The tests cover the empty code, no network, a
 * refused code and an accepted code.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.account.quota.QuotaManager;
import com.peltadex.android.horizoncalllibrary.stubs.RestStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VoucherTopUpActivityTest {
	private VoucherTopUpActivity activity;

	@Before
	public void setUp() throws Exception {
		RestStandIn.start(RestStandIn.MEDIA_PORT, RestStandIn.HTTPS_PORT);
		RestStandIn.trustStandIn();
		QuotaManager.setBalance(1250);
		activity = Robolectric.buildActivity(VoucherTopUpActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		RestStandIn.stop();
	}

	private String balance() {
		return ((TextView) activity.findViewById(IdResources.textViewCurrentBalanceAmount)).getText().toString();
	}

	/** Sends the code and waits for the alert it leads to, or null when the balance changed. */
	private String send(String code) throws Exception {
		((TextView) activity.findViewById(IdResources.editTextVoucherCode)).setText(code);
		activity.findViewById(IdResources.buttonSendVoucher).performClick();
		// Up to 600 rounds of 50 ms, about 30 s, before giving up.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog too, so the busy indicator has to be skipped here.
			if (alert != null && !(alert instanceof ProgressDialog)) {
				return shadowOf(alert).getMessage().toString();
			}
			// Compared with the starting "12.50", so send works only while the balance is still
			// the one from setUp.
			if (!balance().equals("12.50")) {
				return null;
			}
			Thread.sleep(50);
		}
		fail("no reply");
		// Unreachable after fail, but the compiler needs a return.
		return null;
	}

	@Test
	public void showsBalanceAndBackFinishes() {
		assertEquals("12.50", balance());
		activity.findViewById(IdResources.buttonBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyCodeOrNoConnectionSendsNothing() throws Exception {
		assertEquals(activity.getString(R.string.Text_Top_Up_PIN_Invalid), send(""));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity must refuse before contacting the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(activity.getString(R.string.Text_No_Connection), send("5555"));
		// No progress dialog was ever made, so no request started.
		assertNull(activity.progressDialog);
	}

	@Test
	public void refusedVoucherShowsInvalidMessage() throws Exception {
		assertEquals(activity.getString(R.string.Error_Invalid_Voucher_Format), send("5555"));
		assertFalse(activity.progressDialog.isShowing());
		assertEquals("12.50", balance());
	}

	@Test
	public void acceptedVoucherRaisesBalance() throws Exception {
		RestStandIn.acceptVoucher("5555", 5F);
		assertNull(send("5555"));
		assertEquals("17.50", balance());
		assertFalse(activity.progressDialog.isShowing());
	}
}
