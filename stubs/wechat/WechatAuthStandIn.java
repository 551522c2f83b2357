// Stand-in for WeChat sign-in (its SDK needs the WeChat app on the device): instead of asking the
// WeChat app for an authorisation, it hands back a fresh code on every call for the backend to
// exchange.
package wechat;

import android.content.Context;

import java.util.UUID;

public class WechatAuthStandIn {

    private WechatAuthStandIn() {
    }

    /** An authorisation code, new on every call. */
    public static String requestAuthCode(Context context) {
        return "wx_code_" + UUID.randomUUID().toString().replace("-", "");
    }
}
