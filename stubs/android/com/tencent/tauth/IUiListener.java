/*
 * Stand-in for the QQ open SDK's result callback (com.tencent.tauth.IUiListener); only the
 * failure callback the stand-in Tencent reports.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onError(UiError error);
}
