/*
 * Set once through the constructor, token first and user name second; both fields are final, so a
 * new sign-in needs a new object.
 */
package com.pos.gvc.gvclibrary.model;

/** The sign-in that WebViewActivity hands back. */
public class PosApiWebviewResponse {

    private final String ssoToken;
    private final String userName;

    public PosApiWebviewResponse(String ssoToken, String userName) {
        this.ssoToken = ssoToken;
        this.userName = userName;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public String getUserName() {
        return userName;
    }
}
