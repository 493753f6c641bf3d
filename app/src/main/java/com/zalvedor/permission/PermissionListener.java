package com.zalvedor.permission;

import java.util.List;

/**
 * 권한 요청 콜백
 */
public interface PermissionListener {
    /**
     * 권한 요청 성공
     * @void
     */
    void onGranted();

    /**
     * 권한 요청 실패
     * @param deniedPermissions [List] 거절된 권한 리스트
     * @void
     */
    void onDenied(List<String> deniedPermissions);
}
