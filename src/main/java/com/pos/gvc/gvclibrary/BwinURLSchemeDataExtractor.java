package com.pos.gvc.gvclibrary;

import android.net.Uri;

/**
 * Reads the sign-in values that the page hands back in an app-scheme link, such as
 * bwin://login?userName=jane&ssoToken=t1. Each parser gives null when the value is absent.
 */
public class BwinURLSchemeDataExtractor {

    public static String parseUserName(String url) {
        return Uri.parse(url).getQueryParameter("userName");
    }

    public static String parseSsoToken(String url) {
        return Uri.parse(url).getQueryParameter("ssoToken");
    }
}
