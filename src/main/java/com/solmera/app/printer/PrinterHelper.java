/*
 * Drives the built-in printer through AidlUtil on devices where POSEnv.isSunmiPOS reports true:
 * createPrinter connects the printer service, initPrinter initializes the printer, and printTicket
 * turns a JSON array of line items into print commands. Each method repeats the device check and
 * handles PackageManager.NameNotFoundException only by printing its stack trace.
 */
package com.solmera.app.printer;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.WXApplication;
import com.solmera.app.paySDK.POSEnv;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import sunmi.printerhelper.utils.AidlUtil;

public class PrinterHelper {


    static public void createPrinter() {
        try {
            if (POSEnv.isSunmiPOS(WXApplication.getContext())) {
                AidlUtil.getInstance().connectPrinterService(WXApplication.getInstance());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    static public void initPrinter() {
        try {
            if (POSEnv.isSunmiPOS(WXEnvironment.getApplication().getApplicationContext())) {
                AidlUtil.getInstance().initPrinter();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints one ticket item by item. The time string is taken once, so every date item on a
     * ticket shows the same time. Nothing prints when the inner printer model is
     * "none_inner_printer" or the device check fails.
     */
    static public void printTicket(JSONArray data) {
        try {
            String printerModal = AidlUtil.getInstance().getInnerPrinterModal();
            WXLogUtils.d("getInnerPrinterModal: " + printerModal);
            if (!printerModal.equals("none_inner_printer")) {

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date());

                if (POSEnv.isSunmiPOS(WXEnvironment.getApplication().getApplicationContext())) {


                    //js传入参数格式为：parkingTicket｛type：**，content：**，align：**，isBold：**｝
                    for(Object obj:data){
                        JSONObject item = (JSONObject)obj;
                        String type = item.getString("type");
                        String content = item.getString("content");
                        String align = item.getString("align");
                        String isBold = item.getString("isBold");

                        // Alignment code is 0 by default, 1 for "center" and 2 for "right",
                        // compared case-insensitively; "Right" gives 2 and "justify" falls back to
                        // 0.
                        int alignVal = 0;

                        if(align.equalsIgnoreCase("center")){
                            alignVal = 1;
                        };

                        if(align.equalsIgnoreCase("right")){
                            alignVal = 2;
                        };

                        // Alignment and bold are set before every item, including blank and
                        // unknown types, so no item inherits the previous item's settings.
                        AidlUtil.getInstance().setAlignment(alignVal);

                        boolean boldfont =false;
                        // Only "yes", in any case, turns bold on; "true" or "1" leave it off.
                        if(isBold.equalsIgnoreCase("yes")){
                            boldfont = true;
                        }

                        AidlUtil.getInstance().setBoldCmd(boldfont);

                        if(type.equalsIgnoreCase("text")){
                            AidlUtil.getInstance().printText(content);
                        }

                        // content is the number of lines to feed; an empty or non-numeric value
                        // keeps the default of 1.
                        if(type.equalsIgnoreCase("blank")){
                            int number = 1;
                            try {
                               number = Integer.valueOf(content);
                            } catch (Exception e) { }


                            AidlUtil.getInstance().printLines(number);
                        }

                        if(type.equalsIgnoreCase("date")){

                            // The label in content comes directly before the time, so content
                            // "Entry: " prints "Entry: " followed by the yyyy-MM-dd HH:mm:ss time.
                            AidlUtil.getInstance().printText(content + time);
                        }

                        if(type.equalsIgnoreCase("qrcode")){
                            AidlUtil.getInstance().printQr(content, 8, 1);
                        }

                        // Divider of dashes whose count is content: "32" prints 32 dashes, and an
                        // unparsable value prints one.
                        if(type.equalsIgnoreCase("line")){

                            int number = 1;
                            try {
                                number = Integer.valueOf(content);
                            } catch (Exception e) { }

                            AidlUtil.getInstance().printText(StringUtils.repeat("-", number));
                        }

                        // One line is fed after every item whatever its type, so a blank item with
                        // content 2 advances three lines in total.
                        AidlUtil.getInstance().printLines(1);

                    }

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
