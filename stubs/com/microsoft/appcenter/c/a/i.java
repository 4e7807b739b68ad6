// Stand-in for AppCenter's wrapper SDK description (outside code under a shrunk name; its service can't be had here).
package com.microsoft.appcenter.c.a;

public class i {
    private String wrapperSdkVersion;
    private String wrapperSdkName;

    /**
     * Sets the wrapper SDK version.
     */
    public void o(String version) {
        wrapperSdkVersion = version;
    }

    /**
     * Sets the wrapper SDK name.
     */
    public void p(String name) {
        wrapperSdkName = name;
    }
}
