/*
 * Runs bank card sales and receipt-header setup through the Sunmi payment app by sending a
 * "sunmi.payment.L3" intent and reading the "sunmi.payment.L3.RESULT" broadcast. One shared
 * instance holds the last requested action, the order number and the fields of the latest result.
 * init must register the receiver before any result can be handled. pay first pre-registers the
 * sale through CashTransUtil.perAddTrans, then launches the payment app and installs
 * shengPayCheckCallBack. When a sale succeeds, the receiver passes the result through that
 * callback into UnionPayCallBack, which logs a redacted copy and hands the fields via a Handler to
 * updateTrans for reporting; toasts go through mHandlerShow.
 */
package com.solmera.app.paySDK.bankCardPay.sunmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solmera.app.WXApplication;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.paySDK.PayReqCallback;
import com.solmera.app.util.CashTransUtil;
import com.solmera.app.util.HttpInterface;
import com.solmera.app.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShengPayUtil {

	public String TAG = "shengPay";

	/**
	 * Sent as transId in every intent. Only a "pay" request sets it, and the value is kept, so a
	 * later SET_RISE reuses the last paid order number, or "" before any payment.
	 */
	private String orderID;
	/** 流水号 */
	public String QROrderNo;
	/** 参考号 */
	public String referenceNo;
	/** 凭证号 */
	public String voucherNo;
	/** 交易时间 */
	public String date;
	private ArrayList<String> coupongroupList;
	/** 交易单号 */
	public String transId;
	/** 交易金额 */
	public long amount;
	private int transType;

	/**
	 * Zero-length array that serves only as the monitor object in getInstance.
	 */
	private static byte[] lock = new byte[0];
	private static ShengPayUtil instance = null;
	public ShengPayAction payAction;

	/**
	 * Starts orderID as "" so the transId extra is never null before the first payment.
	 */
	private ShengPayUtil() {
		orderID = "";
	}

	/**
	 * Lazily creates the single instance on the first call; every caller gets the same object, so
	 * its fields carry state from request to result.
	 */
	public static synchronized ShengPayUtil getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new ShengPayUtil();
			}
			return instance;
		}
	}

	/**
	 * 初始化，注册结果广播
	 */
	public void init(Context context) {
		// Uses the static flag so that repeated init calls never register the same receiver twice.
		if (registerBroadcastReceiver == false) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("sunmi.payment.L3.RESULT");
			context.registerReceiver(receiver, intentFilter);
			registerBroadcastReceiver = true;
		}

	}

	/**
	 * 取消广播
	 */
	public void unregiterReceiver(Context context) {
		Log.d(TAG, "---receiver---");
		if (receiver != null) {
			// The flag is cleared before unregistering, so a later init registers again.
			if (registerBroadcastReceiver == true) {
				registerBroadcastReceiver = false;
				context.unregisterReceiver(receiver);
			}
		}
	}

	/**
	 * Static flag shared by init and unregiterReceiver that records whether the receiver is
	 * registered.
	 */
	public static boolean registerBroadcastReceiver = false;

	/**
	 * payAction is stored before the feature check, and the receiver later uses it to decide how
	 * to handle a result. A "setRise" map supplies the header text under "value", and a "pay" map
	 * supplies "bizOrderNumber". Consume_Bank needs a non-null data map with "amount" as a whole
	 * number of cents, because it is parsed directly.
	 */
	public void doAction(Context context, ShengPayAction action, Map<String, String> data) {
		String setrise = "";
		payAction = action;
		// When the manifest switch is off, nothing is launched and no result will arrive.
		if(!isShengPayOpen()){
			Log.i(TAG, "ShengPayOpen is false");
			return;
		};
		Intent intent ;
		if (data != null) {
			if ("setRise".equals(data.get("type"))) {
				setrise  =   data.get("value");
			} else if ("pay".equals(data.get("type"))) {
				orderID = data.get("bizOrderNumber");
			}
		}
		intent = new Intent("sunmi.payment.L3");
		intent.putExtra("transId", orderID);
		switch (action) {
			case SET_RISE:
				Log.i(TAG, "-------------设置签购单抬头---------------");
				// The receiver never reads transType back; it relies on payAction instead.
				intent.putExtra("transType", 20);
				intent.putExtra("riseString", setrise);
				break;

			case Consume_Bank:
				intent.putExtra("transType", 0);
				intent.putExtra("paymentType", 0);
				// The amount arrives already in cents from pay, for example "12.34" yuan becomes
				// "1234" and then 1234L.
				intent.putExtra("amount", Long.parseLong(data.get("amount")));
				intent.putExtra("printMerchantInfo", "交易流水号：" + orderID);// [非必填]打印内容
				intent.putExtra("printInfo", "交易流水号：" + orderID);// [非必填]打印内容
				Log.i(TAG, "-------------消费---------------");
				Log.i("bankTest",data.get("amount").toString());
				break;
		}
		intent.putExtra("appId", context.getPackageName());
		// Needed because the context may not be an Activity, and Android requires this flag to
		// start an activity from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i(TAG, intent.getExtras().toString());
		// If no installed app handles the intent, a toast asks the user to install the payment app
		// and no result broadcast follows.
		if (!isIntentExisting(intent, context)) {
			StringHelper.showTextToast("请到应用市场下载并安装支付App", context);
		} else
			context.startActivity(intent);

	}
	/**
	 * 是否开启
	 */
	public static boolean isShengPayOpen() {
		// Reads the integer manifest meta-data "ShengPay_Open", and only the value 1 enables the
		// feature. A missing key reads as 0 and so disables it.
		boolean shengPay_Open = false;
		try {
			Context context = WXApplication.getInstance().getApplicationContext();
			ApplicationInfo mAi = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String ShengPay_Open = String.valueOf(mAi.metaData.getInt("ShengPay_Open"));			
			shengPay_Open = "1".equals(ShengPay_Open);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return shengPay_Open;
	}



	/**
	 * 检查安装
	 */
	public static boolean isIntentExisting(Intent mIntent, Context context) {
		PackageManager localPackageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY mirrors how startActivity resolves an implicit intent, so a match
		// here means the launch can succeed.
		List localList = localPackageManager.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (localList.size() > 0)
			return true;
		return false;
	}

	/**
	 * Maps the package name reported in the result to a channel id. Only
	 * "sunmi.fw2.payment.xiaomi" gives "12"; any other name, or null, gives "".
	 */
	private String getPayChannel(String packageName){
		Log.d(TAG,"packageName----------->"+ packageName);
		String mPayChannel = "";
		if(packageName!=null && "sunmi.fw2.payment.xiaomi".equals(packageName)){
			mPayChannel = "12";
		}
		return mPayChannel;
	}

	/**
	 * A Handler built without a Looper binds to the thread that created this instance, so
	 * updateTrans runs there rather than on the worker thread started in UnionPayCallBack.
	 */
	private Handler mHandlerUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				updateTrans(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Lets callbacks arriving on any thread show toasts on the handler's thread.
	 */
	private Handler mHandlerShow = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				String str = (String) msg.obj;
				StringHelper.showTextToast(str, WXApplication.getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Expects the keys action, paymoney (yuan as a decimal string), context, shengPayUtil,
	 * unionMerchantId and token. It does nothing when GlobalVars has no order number.
	 */
	public void pay(Map<String,Object> mInfo){
		ShengPayAction action = (ShengPayAction)mInfo.get("action");
		String paymoney = (String)mInfo.get("paymoney");
		final Context context = (Context)mInfo.get("context");
		final ShengPayUtil shengPayUtil = (ShengPayUtil)mInfo.get("shengPayUtil");
		String unionMerchantId = (String)mInfo.get("unionMerchantId");
		final String token = (String)mInfo.get("token");
		Log.i(TAG, paymoney);
		final String orderID = GlobalVars.getBizOrderNumber();
		if (orderID != null) {
			try {
				final Map<String,String> data = new HashMap<>();
				// Converts yuan to cents with rounding to absorb floating-point error, for example
				// 19.99*100 = 1998.9999999999998, which rounds to 1999. Non-numeric input throws
				// NumberFormatException, which is only printed.
				long cash = Math.round(Double.parseDouble(paymoney) * 100);
				data.put("amount", cash + "");
				data.put("bizOrderNumber", orderID);
				data.put("type", "pay");
				// The payment app is launched only after the server accepts the pre-registration.
				CashTransUtil.perAddTrans(context, orderID, paymoney, unionMerchantId, token, new PayReqCallback() {
					@Override
					public void onSuccess(JSONObject req) {
						shengPayUtil.doAction(context, action,   data);
						// Each payment replaces the shared callback, so only the most recent
						// payment's callback receives results.
						shengPayUtil.shengPayCheckCallBack = new PayReqCallback() {
							@Override
							public void onSuccess(JSONObject res) {
								try {
									Map callbackdata = new HashMap();
									if(res.has("data")){
										// The receiver stores a HashMap under "data", so this cast
										// returns that map. For a SET_RISE result, "data" holds a
										// String instead, the cast throws, and the exception is
										// only printed, so nothing is reported.
										callbackdata = (Map)res.get("data");
									}
									// Adds the token so UnionPayCallBack can forward it to
									// updateTrans.
									callbackdata.put("token", token);
									UnionPayCallBack(callbackdata);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(JSONObject res) {
								Message mMsg = new Message();
								mMsg.obj = "支付失败";
								mHandlerShow.sendMessage(mMsg);
							}
						};
					}

					@Override
					public void onFailure(JSONObject res) {
						// Shows the server's errmsg if one is present, otherwise the default
						// pre-payment failure text.
						try {
							String errmsg = "预支付失败";
							if (res.has("errmsg")) {
								errmsg = res.getString("errmsg");
							}
							Message mMsg = new Message();
							mMsg.obj = errmsg;
							mHandlerShow.sendMessage(mMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 支付回调方法，上报交易数据
	 */
	public void UnionPayCallBack(final Map param) {
		Map info = new HashMap<>();
		// 上报日志时不带 token、卡号和授权号
		Map reported = new HashMap(param);
		reported.remove("token");
		reported.remove("cardNo");
		reported.remove("authNo");
		info.put("content", reported.toString());
		HttpInterface.ReportLog(info,WXApplication.getContext());
		final String transId;
		final String batchNo;
		final String voucherNo;
		final String referenceNo;
		final String cardNo;
		final String transDate;
		final String transTime;
		final Long amount;
		final String unionOrderId;
		final String discounted_price;
		final String tradeType;
		final String authNo;
		final String accountType;
		final String member_code;
		final String discounted_price_1;
		final String MemberInfoResult;
		final String operationType;
		final String payChannelId;
		final String token;
		if(param.get("bizOrderNumber") == null){
			transId = "";
		}else{
			transId = param.get("bizOrderNumber").toString();
		}
		if(param.get("voucherNo") == null){
			voucherNo = "";
		}else{
			voucherNo = param.get("voucherNo").toString();
		}
		if(param.get("referenceNo") == null){
			referenceNo = "";
		}else{
			referenceNo = param.get("referenceNo").toString();
		}
		if(param.get("cardNo") == null){
			cardNo = "";
		}else{
			cardNo = param.get("cardNo").toString();
		}
		if(param.get("transTime") == null){
			transTime = "";
		}else{
			transTime = param.get("transTime").toString();
		}
		if(param.get("transDate") == null){
			transDate = "";
		}else{
			transDate = param.get("transDate").toString();
		}
		// amount must be a Long or absent; the receiver stores a long, which is boxed to Long. It
		// is only logged here and is not put in the bundle.
		amount = (Long)param.get("amount");
		if(param.get("totalSrcAmt") == null){
			discounted_price = "";
		}else{
			// totalSrcAmt is the yuan string built by the receiver, for example 1234 cents gives
			// "12.34".
			discounted_price = param.get("totalSrcAmt").toString();
		}
		if(param.get("transType") == null){
			tradeType = "";
		}else{
			// The receiver stores transType as the Integer 0, so tradeType becomes "0".
			tradeType = param.get("transType").toString();
		}
		if(param.get("authNo") == null){
			authNo = "";
		}else{
			authNo = param.get("authNo").toString() ;
		}
		if(param.get("accountType") == null){
			accountType = "";
		}else{
			accountType = param.get("accountType").toString();
		}
		if(param.get("batchNo") == null){
			batchNo = "";
		}else{
			batchNo = param.get("batchNo").toString();
		}
			// These fields are always empty on this path but are still sent, because updateTrans
			// takes them positionally.
			unionOrderId = "";
			member_code = "";
			discounted_price_1 = "";
			MemberInfoResult = "";
			operationType = "";
		if(param.get("payChannelId") == null){
			payChannelId = "";
		}else{
			payChannelId = param.get("payChannelId").toString();
		}
		if(param.get("token") == null){
			token = "";
		}else{
			token = param.get("token").toString();
		}


		Log.d(TAG, "-------------transId----------------" + transId);
		Log.d(TAG, "-------------voucherNo----------------" + voucherNo);
		Log.d(TAG, "-------------referenceNo----------------" + referenceNo);
		// The card number and authorisation number are masked with StringHelper.hide before
		// logging.
		Log.d(TAG, "-------------cardNo----------------" + StringHelper.hide(cardNo));
		Log.d(TAG, "-------------transTime----------------" + transTime);
		Log.d(TAG, "-------------amount----------------" + amount);
		Log.d(TAG, "-------------amtDecimal----------------" + discounted_price);
		Log.d(TAG, "-------------tradeType----------------" + tradeType);
		Log.d(TAG, "-------------voucherNo----------------" + voucherNo);
		Log.d(TAG, "-------------authNo----------------" + StringHelper.hide(authNo));
		Log.d(TAG, "-------------accountType----------------" + accountType);
		Log.d(TAG, "-------------batchNo----------------" + batchNo);
		Log.d(TAG, "-------------payChannelId----------------" + payChannelId);

		// The thread only packs the bundle and posts it; the network update itself runs on
		// mHandlerUpdate's thread.
		new Thread() {
			@Override
			public void run() {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("transId",transId);
					bundle.putString("batchNo",batchNo);
					bundle.putString("voucherNo",voucherNo);
					bundle.putString("referenceNo",referenceNo);
					bundle.putString("cardNo",cardNo);
					bundle.putString("transDate",transDate);
					bundle.putString("transTime",transTime);
					bundle.putString("unionOrderId",unionOrderId);
					bundle.putString("tradeType",tradeType);
					bundle.putString("authNo",authNo);
					bundle.putString("accountType",accountType);
					bundle.putString("member_code",member_code);
					bundle.putString("discounted_price_1",discounted_price_1);
					bundle.putString("MemberInfoResult",MemberInfoResult);
					bundle.putString("discounted_price",discounted_price);
					bundle.putString("operationType",operationType);
					bundle.putString("payChannelId",payChannelId);
					bundle.putString("token",token);
					Message mMsg = new Message();
					mMsg .setData(bundle);
					mHandlerUpdate.sendMessage(mMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Unpacks the bundle keys written by UnionPayCallBack and passes them to
	 * CashTransUtil.updateTrans in its parameter order. Success shows a card-payment-success
	 * toast; failure shows the server's errmsg or a default report-failure text.
	 */
	private void updateTrans(Bundle bundle) {
		final String transId = bundle.getString("transId");
		final String batchNo = bundle.getString("batchNo");
		final String voucherNo = bundle.getString("voucherNo");
		final String referenceNo = bundle.getString("referenceNo");
		final String cardNo = bundle.getString("cardNo");
		final String transDate = bundle.getString("transDate");
		final String transTime = bundle.getString("transTime");
		final String unionOrderId = bundle.getString("unionOrderId");
		final String tradeType = bundle.getString("tradeType");
		final String authNo = bundle.getString("authNo");
		final String accountType = bundle.getString("accountType");
		final String member_code = bundle.getString("member_code");
		final String discounted_price_1 = bundle.getString("discounted_price_1");
		final String MemberInfoResult = bundle.getString("MemberInfoResult");
		final String discounted_price = bundle.getString("discounted_price");
		final String operationType = bundle.getString("operationType");
		final String payChannelId = bundle.getString("payChannelId");
		String token = bundle.getString("token");

		CashTransUtil.updateTrans(transId, batchNo, voucherNo, referenceNo, cardNo, transDate, transTime, unionOrderId,
				tradeType, authNo, accountType, member_code, discounted_price_1, MemberInfoResult,discounted_price,
				operationType, payChannelId, token,new PayReqCallback() {
				@Override
				public void onSuccess(JSONObject req){
					try {
						Message mMsg = new Message();
						mMsg.obj = "银行卡支付成功";
						mHandlerShow.sendMessage(mMsg);
					} catch (Exception e) {
						try {
							e.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(JSONObject req){
					try {
						String errmsg = "数据上报失败";
						if (req.has("errmsg")) {
							errmsg = req.getString("errmsg");
						}
						Message mMsg = new Message();
						mMsg .obj = errmsg;
						mHandlerShow.sendMessage(mMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		});

	}

	/**
	 * Assigned by pay for each sale. The receiver calls only its onSuccess, for successful results
	 * of either action.
	 */
	public PayReqCallback shengPayCheckCallBack;


	/**
	 * Runs for every result broadcast and overwrites the public fields amount, voucherNo,
	 * referenceNo, date and transId, even when the payment failed.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("sunmi.payment.L3.RESULT")) {
				// -1 is also the default when the extra is absent, so a missing code follows the
				// failure branch.
				int resultCode = intent.getIntExtra("resultCode", -1);
				amount = intent.getLongExtra("amount", 0);
				voucherNo = intent.getStringExtra("voucherNo");
				referenceNo = intent.getStringExtra("referenceNo");
				date = intent.getStringExtra("transDate");
				transId = intent.getStringExtra("transId");
				String batchNo = intent.getStringExtra("batchNo");
				final String cardNo = intent.getStringExtra("cardNo");
				final String cardType = intent.getStringExtra("cardType");
				final String issue = intent.getStringExtra("issue");
				final String terminalId = intent.getStringExtra("terminalId");
				final String merchantId = intent.getStringExtra("merchantId");
				final String merchantName = intent.getStringExtra("merchantName");
				final String merchantNameEn = intent.getStringExtra("merchantNameEn");
				final int paymentType = intent.getIntExtra("paymentType", 1);
				String transTime = intent.getStringExtra("transTime");
				String authNo = intent.getStringExtra("authNo");
				int errorCode = intent.getIntExtra("errorCode", 0);
				String errorMsg = intent.getStringExtra("errorMsg");
				String accountType = intent.getStringExtra("accountType");// 账户类型
				long balance = intent.getLongExtra("balance", 0);
				int transNum = intent.getIntExtra("transNum", 0);
				long totalAmount = intent.getLongExtra("totalAmount", 0);
				String packageName = intent.getStringExtra("packageName");
				String payChannelId = getPayChannel(packageName);
				Log.d(TAG, "银联卡刷卡成功");
				Log.d(TAG, "----------msg-----------" + intent.getStringExtra("msg"));
				Log.e(TAG, "resultCode:" + resultCode + "\namount:" + amount + "\nvoucherNo:" + voucherNo
						+ "\nreferenceNo:" + referenceNo + "\nbatchNo:" + batchNo + "\ncardNo:" + StringHelper.hide(cardNo) + "\ncardType:"
						+ cardType + "\nissue:" + issue + "\nterminalId:" + terminalId + "\nmerchantId:" + merchantId
						+ "\nmerchantName:" + merchantName + "\npaymentType:" + paymentType + "\ntransDate:" + date
						+ "\ntransTime:" + transTime + "\nauthNo:" + StringHelper.hide(authNo) + "\naccountType:" + accountType
						+ "\nerrorCode:" + errorCode + "\nerrorMsg:" + errorMsg + "\nbalance:" + balance
						+ "\ntransId:" + transId + "\nmerchantNameEn:" + merchantNameEn + "\ntransNum:" + transNum
						+ "\ntotalAmount:" + totalAmount + "\npayChannel:" + payChannelId);
				Map content = new HashMap();
				content.put("content", "resultCode:" + resultCode + "amount:" + amount + "voucherNo:" + voucherNo + " referenceNo:"
						+ referenceNo + " batchNo:" + batchNo + " cardNo:" + cardNo + " cardType:" + cardType
						+ " issue:" + issue + " terminalId:" + terminalId + " merchantId:" + merchantId
						+ " merchantName:" + merchantName + " paymentType:" + paymentType + " transDate:" + date
						+ " transTime:" + transTime + "\nauthNo:" + authNo + "\naccountType:" + accountType
						+ " errorCode:" + errorCode + " errorMsg:" + errorMsg + " balance:" + balance
						+ " transId:" + transId + " merchantNameEn:" + merchantNameEn + " transNum:" + transNum
						+ " totalAmount:" + totalAmount + " payChannel:"+payChannelId);
				if (resultCode == 0) {
					try {
						// Formats cents as yuan with two decimals, for example 1234 gives "12.34".
						String amt = String.format("%.2f", Double.parseDouble(String.valueOf(amount)) / 100);
						// Switches on payAction from the last doAction call rather than on
						// anything in the broadcast.
						switch (payAction) {
							case Consume_Bank:
								Log.e(TAG, "交易成功");
								final Map data = new HashMap();
								data.put("bizOrderNumber", transId);
								data.put("totalSrcAmt", amt);
								data.put("amount",amount);
								data.put("voucherNo", voucherNo);
								data.put("referenceNo", referenceNo);
								data.put("cardNo", cardNo);
								data.put("transTime", transTime);
								data.put("transDate", date);
								data.put("accountType", accountType);
								data.put("transType", 0);
								data.put("batchNo", batchNo);
								data.put("payChannelId", payChannelId);
								// A receiver registered this way runs on the main thread. The
								// callback fires 500 ms later on that same thread.
								new Handler().postDelayed(new Runnable(){
									public void run() {
										try {
											JSONObject callbackdata = new JSONObject();
											callbackdata.put("data", data);
											shengPayCheckCallBack.onSuccess(callbackdata);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, 500);
								break;
							case SET_RISE:
								Log.d(TAG, "签购单抬头设置成功");
								// Records in shared storage that a receipt header has been set.
								GlobalVars.sharedInstance().setSharedString("hasRise", "1");
								JSONObject callbackdata = new JSONObject();
								callbackdata.put("data", "success");
								shengPayCheckCallBack.onSuccess(callbackdata);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (resultCode == -1) {
					// errorCode 418 is only logged, with no toast. Result codes other than 0 and
					// -1 get neither a toast nor a log entry.
					if (errorCode != 418) {
						StringHelper.showTextToast(errorMsg, context);
					}
					Log.e(TAG, errorMsg);
				}
			}
		}
	};
}
