package com.pos.gvc.gvclibrary.model;

/**
 * Holds what the host app and WebViewActivity share: the host sets the data and login responses
 * before it starts the activity, and reads the webview response when it handles the result.
 */
public class PosApiData {

    private static final PosApiData instance = new PosApiData();

    private PosApiDataResponse posApiDataResponse;
    private PosApiLoginResponse posApiLoginReponse;
    private PosApiWebviewResponse posApiWebviewResponse;

    public static PosApiData getInstance() {
        return instance;
    }

    public PosApiDataResponse getPosApiDataResponse() {
        return posApiDataResponse;
    }

    public void setPosApiDataResponse(PosApiDataResponse posApiDataResponse) {
        this.posApiDataResponse = posApiDataResponse;
    }

    public PosApiLoginResponse getPosApiLoginReponse() {
        return posApiLoginReponse;
    }

    public void setPosApiLoginReponse(PosApiLoginResponse posApiLoginReponse) {
        this.posApiLoginReponse = posApiLoginReponse;
    }

    public PosApiWebviewResponse getPosApiWebviewResponse() {
        return posApiWebviewResponse;
    }

    public void setPosApiWebviewResponse(PosApiWebviewResponse posApiWebviewResponse) {
        this.posApiWebviewResponse = posApiWebviewResponse;
    }
}
