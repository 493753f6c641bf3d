// Stand-in for the Kakao v1 SDK's adapter type (a sign-in service, not had here): what an app hands KakaoSDK.init.
package com.kakao.auth;

public abstract class KakaoAdapter {
}
