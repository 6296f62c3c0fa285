package com.pos.gvc.gvclibrary.model;

public class PosApiLoginResponse {

    /** Not 0 while a login workflow is pending. */
    public int workflowType;
}
