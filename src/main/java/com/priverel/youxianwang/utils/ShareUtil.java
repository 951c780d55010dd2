/*
 * Builds a web-page share from a ShareInfoModel and hands it to the Tencent SDKs. The two WeChat
 * entry points differ only in the scene constant they pass to one private sender. The QQ and Qzone
 * entry points each create a Tencent instance and pass it the same parameter bundle and a listener
 * that shows errors as toasts. The class has no fields, so every share creates its API objects
 * anew.
 */
package com.priverel.youxianwang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.priverel.youxianwang.constant.Constants;
import com.priverel.youxianwang.model.ShareInfoModel;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares the ShareInfoModel as a web page: title, content and url.
 */
public class ShareUtil {

    //微信好友
    public static void shareWechat(Context context, ShareInfoModel model) {
        shareWechat(context, model, SendMessageToWX.Req.WXSceneSession);
    }

    //微信朋友圈
    public static void shareWechatTl(Context context, ShareInfoModel model) {
        shareWechat(context, model, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareQQ(Activity activity, ShareInfoModel model) {
        Tencent.createInstance(Constants.TENCENTAPPID, activity)
                .shareToQQ(activity, getQQParams(model), getListener(activity));
    }

    public static void shareQzone(Activity activity, ShareInfoModel model) {
        Tencent.createInstance(Constants.TENCENTAPPID, activity)
                .shareToQzone(activity, getQQParams(model), getListener(activity));
    }

    private static void shareWechat(Context context, ShareInfoModel model, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.WECHATAPPID, true);
        // The check runs before registerApp and before any message is built, so when the client is
        // missing the method stops here with a toast and sendReq is never reached.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(Constants.WECHATAPPID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = model.share_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = model.share_title;
        msg.description = model.share_content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the send time in milliseconds turned into a decimal string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        // Only a false return gives feedback here; a true return shows nothing, and this method
        // does not follow what the user does afterwards.
        if (!api.sendReq(req)) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static Bundle getQQParams(ShareInfoModel model) {
        Bundle params = new Bundle();
        // QQ and Qzone share this one bundle, and share_logo goes only into it, because the WeChat
        // message built above carries no picture.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, model.share_title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, model.share_content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, model.share_url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, model.share_logo);
        return params;
    }

    private static IUiListener getListener(final Context context) {
        return new IUiListener() {
            @Override
            public void onError(UiError error) {
                // The toast shows the SDK's errorMessage text unchanged.
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
