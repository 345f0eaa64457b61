/*
 * STAND-IN for the push and in-app messaging SDK's WebView, which can't be had here: a plain
 * WebView with the constructor the app uses.
 */
package com.ad4screen.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class A4SWebView extends WebView {

    public A4SWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
