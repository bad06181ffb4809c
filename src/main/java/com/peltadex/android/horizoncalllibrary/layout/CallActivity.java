package com.peltadex.android.horizoncalllibrary.layout;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.peltadex.android.horizoncalllibrary.AnimResources;
import com.peltadex.android.horizoncalllibrary.IdResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.common.ResponseCode;
import com.peltadex.android.horizoncalllibrary.transport.MessageSender;

import java.util.HashMap;
import java.util.Map;

/**
 * The call screen: the calling animation and the keypad, whose keys go to the call as DTMF digits.
 * A tel: number in the Intent's data is called when the screen is created.
 */
public class CallActivity extends BaseActivity {
    final static String TAG = CallActivity.class.getName();

    protected static ImageView callingImage;
    protected static ImageView callingOverlay;
    protected static Animation callingImageAnimation;
    protected static Animation callingOverlayAnimation;

    protected Button keyZeroButton;
    protected Button keyEightButton;
    protected Button keyNineButton;
    protected Button keyStarButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.call);

        callingImage = (ImageView) findViewById(IdResources.imageViewCalling);
        callingOverlay = (ImageView) findViewById(IdResources.imageViewCallingOverlay);
        callingImageAnimation = AnimationUtils.loadAnimation(this, AnimResources.calling_image);
        callingOverlayAnimation = AnimationUtils.loadAnimation(this, AnimResources.calling_overlay);
        // Both animations last as long; when the image's ends, the listener starts both again.
        callingImageAnimation.setAnimationListener(new CallAnimationListener(this));

        keyZeroButton = (Button) findViewById(IdResources.buttonKey0);
        keyEightButton = (Button) findViewById(IdResources.buttonKey8);
        keyNineButton = (Button) findViewById(IdResources.buttonKey9);
        keyStarButton = (Button) findViewById(IdResources.buttonKeyStar);
        keyZeroButton.setOnClickListener(new Digit0ClickListener(this));
        keyEightButton.setOnClickListener(new Digit8ClickListener(this));
        keyNineButton.setOnClickListener(new Digit9ClickListener(this));
        keyStarButton.setOnClickListener(new StarClickListener(this));
        keyStarButton.setOnLongClickListener(new StarLongClickListener(this));

        callingImage.startAnimation(callingImageAnimation);
        callingOverlay.startAnimation(callingOverlayAnimation);

        Uri number = getIntent().getData();
        if (number != null && "tel".equals(number.getScheme())) {
            request("/call", "number", number.getSchemeSpecificPart());
        }
    }

    protected void animateKey(View key) {
        key.startAnimation(AnimationUtils.loadAnimation(this, AnimResources.key_press));
    }

    /**
     * Sends the digit to the call as DTMF.
     */
    protected void sendDigit(char digit) {
        request("/dtmf", "digit", String.valueOf(digit));
    }

    /**
     * Asks the call engine off the main thread. AsyncTask's serial executor keeps the call and the
     * digits in order.
     */
    private void request(final String path, final String name, final String value) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(name, value);
                if (MessageSender.request(path, params, new byte[0]).getStatus() != ResponseCode.OK) {
                    Session.logWarning(TAG, path + " not sent: " + value);
                }
            }
        });
    }
}
