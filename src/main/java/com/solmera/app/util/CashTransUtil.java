/*
 * Records payment transactions on the business server from background threads. perAddTrans creates
 * a record, and updateTrans later updates it with the card payment result. Each builds a parameter
 * map, posts it synchronously through HttpInterface.HttpCommonRequest and then reports to the
 * PayReqCallback. A response code of "0" goes to onSuccess with the server JSON, and any other
 * code goes to onFailure with it. Any exception goes to onFailure with a local object holding only
 * errmsg.
 */
package com.solmera.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solmera.app.WXApplication;
import com.solmera.app.paySDK.PayReqCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CashTransUtil{

    public static String TAG = "CashTransUtil";
    /**
     * 添加网上缴费交易记录
     */

    public static void perAddTrans(final Context context,final String bizOrderNumber,
                                final String srcAmt,final String unionMerchantId, final String token,
                                   final PayReqCallback payinterface){
        // A new thread is needed because HttpCommonRequest blocks. The callback also runs on this
        // thread, so callers must switch threads for UI work.
        new Thread(){
            @Override
            public void run() {
                JSONObject object =null;
                try{
                    // Built before the request so the catch block has a failure payload to pass to
                    // the callback.
                    object = new JSONObject();
                    object.put("errmsg", StringHelper.ERRORMSG);
                    Map data = new HashMap();
                    data.put("bizOrderNumber",bizOrderNumber);
                    data.put("srcAmt",srcAmt);
                    data.put("txnStatus", "p");
                    data.put("walletType", "3");
                    data.put("source", "1");
                    data.put("unionMerchantId", unionMerchantId);
                    data.put("token", token);
                    JSONObject jsonObject = HttpInterface.HttpCommonRequest(data, HttpUrl.ADD_PAY_RECORD, context);
                    // A reply without a "code" field makes getString throw, which lands in the
                    // catch and reports failure.
                    if("0".equals(jsonObject.getString("code"))){
                        payinterface.onSuccess(jsonObject);
                    }else{
                        payinterface.onFailure(jsonObject);
                    }
                }catch (Exception ex){
                    payinterface.onFailure(object);
                    ex.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 更新交易表
     * @param cardNo  卡号
     */
    public static void updateTrans(final String orderNumber,final String batchNo,final String voucherNo,final String referenceNo,
                                   final String cardNo, final String transDate,
                                   final String transTime, final String unionOrderId, final String tradeType,final String authNo,
                                   final String accountType,String member_code,String discounted_price_1,String MemberInfoResult,String discounted_price,String operationType,final String payChannel,final String token,final PayReqCallback callback) {

        new Thread() {
            @Override
            public void run() {
                JSONObject object =null;
                try{
                    object = new JSONObject();
                    object.put("errmsg", StringHelper.ERRORMSG);
                    Map payData = new HashMap();
                    payData.put("bizOrderNumber", orderNumber);
                    // tradeType "0" sends txnStatus "s" and "3" sends "y". Any other value sends
                    // no txnStatus, and a null tradeType throws here and reports failure.
                    if(tradeType.equals("0")){
                        payData.put("txnStatus","s");
                    }
                    if(tradeType.equals("3")){
                        payData.put("txnStatus","y");
                    }
                    payData.put("token", token);
                    payData.put("voucherNo", voucherNo);
                    // Date and time are joined with no separator, so "0101" and "1230" become
                    // "01011230".
                    payData.put("transDateTime", transDate+transTime);
                    // The same referenceNo is sent under both refundBizOrderNumber and
                    // walletSerialNumber.
                    payData.put("refundBizOrderNumber", referenceNo);
                    payData.put("walletSerialNumber", referenceNo);
                    payData.put("cardNo", cardNo);
                    payData.put("oriAuthNo", authNo);
                    payData.put("bankOrderNo", batchNo);
                    // Only an exact empty string skips marketingId. A null payChannel is still put
                    // into the map.
                    if(!"".equals(payChannel)){
                        payData.put("marketingId", payChannel);
                    }
                    // authNo is passed through StringHelper.hide before it is written to the log.
                    Log.d(TAG,"---------------CashTranUtil-->authNo-------------------"+StringHelper.hide(authNo));
                    if(unionOrderId != null){
                        payData.put("unionOrderId", unionOrderId);
                    }
                    // memberId is left out when member_code is null or empty.
                    if (!TextUtils.isEmpty(member_code)) {
                        payData.put("memberId", member_code);
                    }
                    payData.put("membership_discount",discounted_price_1);
                    // The discount way is worked out by StringHelper from the member info and
                    // discounted price, then sent as a string.
                    payData.put("discount_way", String.valueOf(StringHelper.getDiscountWay(MemberInfoResult,discounted_price)));
                    // Uses the application context instead of a caller-supplied one.
                    JSONObject jsonObject = HttpInterface.HttpCommonRequest(payData,HttpUrl.UPDATE_PAY_RECORD, WXApplication.getContext());
                    if(jsonObject.getString("code").equals("0")){
                        callback.onSuccess(jsonObject);
                    }else{
                        callback.onFailure(jsonObject);
                    }
                }catch (Exception ex){
                    callback.onFailure(object);
                    ex.printStackTrace();
                }
            }
        }.start();

    }


}
