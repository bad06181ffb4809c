/*
 * Lets the user top up their balance with a voucher code. sendVoucher checks the connection and
 * the input, then builds a query from the stored extension, terminal ID and the entered code. It
 * signs the query with the three stored terminal pins, sends it as a VoucherRequest and shows a
 * progress dialog. addToBalance, showMessage and hideProgress only post messages to static
 * handlers, so UI changes can be requested from any thread. The current instance and its views sit
 * in static fields set by onCreate, so showAlert and those helpers depend on onCreate having run.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.MessageUtils;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.account.quota.QuotaManager;
import com.peltadex.android.horizoncalllibrary.dialog.MessageDialog;
import com.peltadex.android.horizoncalllibrary.security.RequestSigner;
import com.peltadex.android.horizoncalllibrary.support.BooleanUtils;

import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class VoucherTopUpActivity extends BaseActivity {
    /**
     * Set in onCreate; showAlert does nothing while it is null.
     */
    protected static VoucherTopUpActivity instance = null;

    protected static TextView balanceText = null;
    protected static Button sendButton = null;
    protected static EditText voucherInput = null;
    protected static Button backButton = null;
    protected static String host;
    protected static String activationHost;
    protected static String topupPage;
    protected static int port;
    protected static String invalidVoucherMessage = null;
    protected static String pleaseWaitText;
    protected static String invalidPinMessage;

    protected ProgressDialog progressDialog = null;

    public static void showAlert(String message) {
        if (instance != null) {
            MessageDialog dialog = new MessageDialog(instance, "", message);
            dialog.show();
        }
    }

    final static String TAG = VoucherTopUpActivity.class.getName();
    static { ay = "T"; }

    public void BackButtonClick(View button) {
        finish();
    }

    /**
     * These handlers run on the main looper, so messages posted from worker threads do their UI
     * work on the main thread.
     */
    public static final Handler resultHandler = new ResultHandler(Looper.getMainLooper());

    protected static final Handler messageHandler = new MessageHandler(Looper.getMainLooper());

    static final Handler balanceHandler = new BalanceHandler(Looper.getMainLooper());

    /**
     * Built without a looper argument, so it binds to the looper of the thread that initializes
     * this class.
     */
    protected static final Handler dismissHandler = new DismissHandler();

    protected void addToBalance(float inc) {
        Message msg = new Message();
        // The sum is passed to setBalance multiplied by 100; for example, balance 2.5 plus 1.0 is
        // sent as 350.0. The formatted balance read back afterwards goes to balanceHandler.
        float newBalance = QuotaManager.quota.getBalance() + inc;
        QuotaManager.quota.setBalance(newBalance * 100);
        msg.obj = QuotaManager.quota.getFormattedBalance();
        balanceHandler.sendMessage(msg);
    }

    protected void showMessage(String message) {
        Message msg = new Message();
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }

    protected void hideProgress() {
        Message msg = new Message();
        dismissHandler.sendMessage(msg);
    }

    /**
     * Returns early without sending a request when there is no connection or the voucher field is
     * empty; the empty case shows invalidPinMessage.
     */
    public void sendVoucher() {
        try {
            if (!Session.checkConnection(this)) {
                return;
            }
            if (MessageUtils.isNullOrEmpty(voucherInput.getText().toString())) {
                showMessage(invalidPinMessage);
                return;
            }
        } catch (NumberFormatException e) {
            showAlert(invalidPinMessage);
            return;
        }

        long cli = PreferenceReader.getLong(ChangeDeltaKey.UserExt);
        String tid = PreferenceReader.getString(ChangeDeltaKey.TerminalID);
        long pin1 = PreferenceReader.getLong(ChangeDeltaKey.TerminalPin1);
        long pin2 = PreferenceReader.getLong(ChangeDeltaKey.TerminalPin2);
        long pin3 = PreferenceReader.getLong(ChangeDeltaKey.TerminalPin3);
        String vc = voucherInput.getText().toString();
        try {
            // Values are joined as they are; the multi-argument URI constructor below quotes any
            // characters that are not legal in a query.
            String query = "cli=" + cli + "&vc=" + vc + "&tid=" + tid;
            // The signature covers the query with a leading '?' and is base64-encoded before being
            // appended as sig.
            String sig = BooleanUtils.encodeBase64(RequestSigner.sign("?" + query, pin1, pin2, pin3));
            query += "&sig=" + sig;
            // Line breaks are removed from the whole query, including any in the encoded
            // signature, before the URI is built on host, port and topupPage.
            URI uri = new URI("https", "", host, port, topupPage, query.replaceAll("\n", ""), "");

            VoucherRequest request = new VoucherRequest(this, this, uri);
            request.send((Map<String, String>) null);
            // The dialog is shown after send returns, and its dismiss listener receives the
            // request.
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(StringResources.Text_Please_Wait));
            progressDialog.setOnDismissListener(new ProgressDismissListener(this, request));
            progressDialog.show();
        } catch (java.net.URISyntaxException e) {
            Session.logError(TAG, "Invalid URI", e);
        } catch (NoSuchAlgorithmException e) {
            Session.logError(TAG, "Hash alrorithm not found", e);
        }

    }

    private LinearLayout dummyFocusLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.voucher_topup);
        instance = this;

        balanceText = (TextView) findViewById(IdResources.textViewCurrentBalanceAmount);
        activationHost = getString(StringResources.activation_host);
        invalidVoucherMessage = getString(StringResources.Error_Invalid_Voucher_Format);
        pleaseWaitText = getString(StringResources.Text_Please_Wait);
        invalidPinMessage = getResources().getString(StringResources.Text_Top_Up_PIN_Invalid);

        voucherInput = (EditText) findViewById(IdResources.editTextVoucherCode);
        dummyFocusLayout = (LinearLayout) findViewById(IdResources.linearLayoutDummyFocusTopUp);
        backButton = (Button) findViewById(IdResources.buttonBack);

        sendButton = (Button) findViewById(IdResources.buttonSendVoucher);
        host = getResources().getString(StringResources.activation_host);
        topupPage = getResources().getString(StringResources.topup_page);
        try {
            // A non-numeric activation_port falls back to 443.
            port = Integer.parseInt(getResources().getString(StringResources.activation_port));
        } catch (Exception e) {
            Session.logError(TAG, "Invalid actiavtion port number. Using default 443.", e);
            port = 443;
        }
        backButton.setOnClickListener(new BackButtonListener(this));
        sendButton.setOnClickListener(new SendVoucherListener(this));
        voucherInput.setOnFocusChangeListener(new VoucherFocusListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the shown balance and moves focus to the dummy layout, so the voucher field is
        // not focused when the screen returns.
        balanceText.setText(QuotaManager.quota.getFormattedBalance());
        voucherInput.clearFocus();
        dummyFocusLayout.requestFocus();
    }
}
