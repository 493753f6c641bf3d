package com.renvevex.ssamplusapp;

import com.kakao.auth.KakaoAdapter;

/**
 * The app's adapter for the Kakao sign-in SDK, handed to KakaoSDK.init when the application starts.
 */
public class KakaoSDKAdapter extends KakaoAdapter {
}
