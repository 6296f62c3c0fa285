// Stand-in for the AppDynamics agent runtime, which no registry serves: only the build flag that
// WebViewActivity sets.
package com.appdynamics.eumagent.runtime;

public class BuildInfo {
    public static boolean appdynamicsGeneratedBuildId_5d9bc1fb_f7a2_4db7_a886_c960e111c088;
}
