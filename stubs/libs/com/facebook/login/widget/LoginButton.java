// Stand-in for the Facebook SDK's LoginButton (a sign-in service, not rebuilt): a plain button.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {
    /**
     * Unlike the SDK's button, clicking it starts no login.
     */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
