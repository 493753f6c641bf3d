/*
 * Callback that receives a request code, its RequestConfig and an ApiException when an item action
 * completes.
 */
package com.renvevex.ssamplusapp.adapter;

public interface OnItemActionListener {

    void onItemAction(
            int requestCode,
            RequestConfig req,
            ApiException error
    );
}
