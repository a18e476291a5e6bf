/*
 * Declares three static Bluetooth printer methods with empty bodies, so calls do nothing.
 */
package com.solmera.app.printer;

public class BluetoothPrinterHelper {

    public static void getBluetoothDevices() {

    }

    public static void connectBluetoothDevices() {

    }


    public static void disconnectBluetoothDevices() {

    }

}
