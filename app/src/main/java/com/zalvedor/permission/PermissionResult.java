package com.zalvedor.permission;

import java.util.List;

import util.CollectionUtils;

/**
 * 권한 요청 결과
 */

public class PermissionResult {
    private boolean empty;

    private List<String> permissions;

    /**
     * 생성자
     * @param permissions [List] 권한 리스트
     * @constructor
     */
    public PermissionResult(List<String> permissions) {
        // Emptiness is fixed here; later changes to the list do not update isEmpty().
        this.empty = CollectionUtils.isEmpty(permissions);
        this.permissions = permissions;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    // 권한 리스트가 비어 있는가?
    public boolean isEmpty() {
        return empty;
    }
}
