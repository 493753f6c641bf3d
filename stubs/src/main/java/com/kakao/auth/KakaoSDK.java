// Stand-in for the Kakao v1 SDK's entry (a sign-in service, not had here): keeps the app's adapter.
package com.kakao.auth;

public final class KakaoSDK {
    private static KakaoAdapter adapter;

    public static KakaoAdapter getAdapter() {
        return adapter;
    }

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    private KakaoSDK() {
    }
}
