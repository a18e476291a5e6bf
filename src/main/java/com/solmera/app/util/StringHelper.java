/*
 * Small helpers for the UI and the logs: a short toast, masking a value to show only whether it is
 * present, and choosing the discount mode from member data and price.
 */
package com.solmera.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class StringHelper {
    public static final String ERRORMSG = "网络异常，请稍后重试";

    public static void showTextToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 日志中卡号、授权号只显示是否为空 */
    public static String hide(String value) {
        // For example "6222…" gives "****" and null or "" gives "", so the logs show only whether
        // a value was present.
        return TextUtils.isEmpty(value) ? "" : "****";
    }

    /** 优惠方式：有会员信息且优惠后金额为正数时为 1，否则为 0 */
    public static int getDiscountWay(String memberInfoResult, String discountedPrice) {
        try {
            // An empty member result skips parsing. "12.50" with member data gives 1, "0" gives 0,
            // and a null price makes parseDouble throw NullPointerException, which gives 0.
            if (!TextUtils.isEmpty(memberInfoResult) && Double.parseDouble(discountedPrice) > 0) {
                return 1;
            }
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
        return 0;
    }
}
