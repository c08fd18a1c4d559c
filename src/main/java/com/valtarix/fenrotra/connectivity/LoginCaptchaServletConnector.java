/*
 * Requests a login captcha image from the LoginCaptcha servlet, sending a screen height and width
 * as request parameters. connect builds the URL and parameters, resets the cookie fields and then
 * hands over to the superclass's connect.
 */
package com.valtarix.fenrotra.connectivity;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import com.valtarix.fenrotra.Screen;

import java.util.Hashtable;

public class LoginCaptchaServletConnector extends ImageServletConnector {

    private final static String SERVLET_NAME = "LoginCaptcha";

    public final static String RESPONSE_NUM_RESULTS_ATTR = "NumResults";

    public LoginCaptchaServletConnector() {
        super();
    }

    @Override
    String getImageServletName() {
        return SERVLET_NAME;
    }

    @Override
    @SuppressLint("NewApi")
    public void connect()
    {
        // The servlet name is appended to SERVER_URL with no separator added.
        String url = SERVER_URL + getImageServletName();
        setURL(url);
        Hashtable<String, String> params = new Hashtable<String, String>();

        Display display = Screen.getContext().getWindowManager().getDefaultDisplay();

        // Display.getSize exists from API level 13 (HONEYCOMB_MR2); older devices use the
        // deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        	Point size = new Point();
        	Screen.getContext().getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        	params.put("heightDevice", String.valueOf(size.y));
        	params.put("widthDevice", String.valueOf(size.x));
        } else {
        	@SuppressWarnings("deprecation")
			int width = display.getWidth();
        	@SuppressWarnings("deprecation")
			int height = display.getHeight();
        	params.put("heightDevice", String.valueOf(height));
        	params.put("widthDevice", String.valueOf(width));
        }
        
        // the measured size is replaced by a fixed size
        params.put("heightDevice", String.valueOf(800));
        params.put("widthDevice", String.valueOf(480));
        // Because Hashtable.put replaces existing keys, every device sends height 800 and width
        // 480.
        setRequestParameters(params);
        // Both cookie fields are reset before super.connect() runs: no stored cookie value, and
        // _saveCookie set to true.
        _cookie = null;
        _saveCookie = true;

        super.connect();
    }

}
