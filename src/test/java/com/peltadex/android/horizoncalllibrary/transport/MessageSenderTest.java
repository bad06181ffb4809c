package com.peltadex.android.horizoncalllibrary.transport;

import static org.junit.Assert.*;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.account.quota.QuotaManager;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.layout.CreditRefresher;
import com.peltadex.android.horizoncalllibrary.rest.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.stubs.MessagingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {

    @Test
    public void refreshesCreditAndLooksUpNumbersThroughTheServer() throws Exception {
        Session.init(RuntimeEnvironment.getApplication());
        PreferenceReader.setLong(ChangeDeltaKey.UserExt, 1001);
        MessagingStandIn.start(Integer.parseInt(Session.getContext().getString(R.string.messaging_port)));
        try {
            QuotaManager.setBalance(700);
            CreditRefresher.refreshCredit();
            assertEquals(0f, QuotaManager.getBalance(), 0f);
            MessagingStandIn.setBalance(1001, 1250);
            CreditRefresher.refreshCredit();
            assertEquals(12.5f, QuotaManager.getBalance(), 0f);

            MessagingStandIn.addUser(2002);
            // Looks up 2002 and 4004: the registered 2002 comes back as it is, and the unknown
            // 4004 comes back negated.
            long[] found = (long[]) new BaseAsyncTask(2002L, 4004L) {}.execute().get(20, TimeUnit.SECONDS);
            assertArrayEquals(new long[]{2002, -4004}, found);
        } finally {
            MessagingStandIn.stop();
        }
        // With the server gone the balance stays and a request reports Error.
        CreditRefresher.refreshCredit();
        assertEquals(12.5f, QuotaManager.getBalance(), 0f);
        assertEquals(ResponseCode.Error, MessageSender.request("/balance", null, null).getStatus());
        assertNull(new BaseAsyncTask(2002L) {}.execute().get(20, TimeUnit.SECONDS));
    }
}
