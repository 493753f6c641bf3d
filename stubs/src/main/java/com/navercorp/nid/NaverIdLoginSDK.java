// Stand-in for the Naver sign-in SDK (a sign-in service, not had here): keeps the client it is set up with.
package com.navercorp.nid;

import android.content.Context;

public final class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    public Context context;
    public String clientId;
    public String clientName;
    public boolean developersLog;

    public void showDevelopersLog(boolean show) {
        developersLog = show;
    }

    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        this.context = context;
        this.clientId = clientId;
        this.clientName = clientName;
    }

    private NaverIdLoginSDK() {
    }
}
