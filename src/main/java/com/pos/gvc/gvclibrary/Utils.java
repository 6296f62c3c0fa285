package com.pos.gvc.gvclibrary;

public class Utils {

    /**
     * Gives the absolute URL a page loads: a URL with no scheme gets https:// in front, an absolute
     * one stays as it is, and null stays null.
     */
    public static String createUrl(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        return "https://" + url;
    }
}
