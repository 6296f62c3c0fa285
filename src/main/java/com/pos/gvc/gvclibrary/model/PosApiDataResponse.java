/*
 * Plain holder for eight string values, each with a getter and setter and each null until it is
 * set. The tests fill it before starting the web page screen. Four of the values are page
 * addresses, and wmid, btag, tdpheh and cmpName are expected on the registration link.
 */
package com.pos.gvc.gvclibrary.model;

/** The pages and tracking values the host app got from POS. */
public class PosApiDataResponse {

    private String forgotPasswordUrl;
    private String registrationUrl;
    /**
     * In the tests these four appear on the registration link as wm, btag, tdpeh and campaignName,
     * for example ?wm=7&btag=b1&tdpeh=t2&campaignName=spring.
     */
    private String wmid;
    private String btag;
    private String tdpheh;
    private String cmpName;
    private String workflowUrl;
    private String postLoginUrl;

    public String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    public void setForgotPasswordUrl(String forgotPasswordUrl) {
        this.forgotPasswordUrl = forgotPasswordUrl;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }

    public String getWmid() {
        return wmid;
    }

    public void setWmid(String wmid) {
        this.wmid = wmid;
    }

    public String getBtag() {
        return btag;
    }

    public void setBtag(String btag) {
        this.btag = btag;
    }

    public String getTdpheh() {
        return tdpheh;
    }

    public void setTdpheh(String tdpheh) {
        this.tdpheh = tdpheh;
    }

    public String getCmpName() {
        return cmpName;
    }

    public void setCmpName(String cmpName) {
        this.cmpName = cmpName;
    }

    public String getWorkflowUrl() {
        return workflowUrl;
    }

    public void setWorkflowUrl(String workflowUrl) {
        this.workflowUrl = workflowUrl;
    }

    public String getPostLoginUrl() {
        return postLoginUrl;
    }

    public void setPostLoginUrl(String postLoginUrl) {
        this.postLoginUrl = postLoginUrl;
    }
}
