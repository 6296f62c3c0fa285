// Stand-in for the AppDynamics agent runtime, which no registry serves. Its reports go nowhere;
// setOnClickListenerCalled sets the listener, as the instrumented code relies on that call.
package com.appdynamics.eumagent.runtime;

import android.view.View;

public class InstrumentationCallbacks {

    public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void onCreateCalled(Object activity, Object savedInstanceState) {}

    public static void onStartCalled(Object activity) {}

    public static void onRestartCalled(Object activity) {}

    public static void onResumeCalled(Object activity) {}

    public static void onPauseCalled(Object activity) {}

    public static void onStopCalled(Object activity) {}

    public static void onDestroyCalled(Object activity) {}

    public static void onConfigurationChangedCalled(Object activity, Object configuration) {}

    public static void dispatchTouchEventCalled(Object activity, Object event) {}

    public static void loadUrlCalled(Object webView) {}

    public static void onPageFinishedCalled(Object webViewClient, Object webView, String url) {}
}
