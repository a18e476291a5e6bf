/*
 * Runs the phone as a Bluetooth LE peripheral. The lazily created shared instance opens a GATT
 * server in its constructor and registers one primary service holding a writable characteristic
 * and a notify characteristic. startAdvertising broadcasts a connectable advertisement that
 * carries that service's data, and stopServer ends it through the same AdvertiseCallback object.
 * The server callback remembers the last device whose connection state changed, and
 * notifyCharChanged pushes a fixed value to that device, so a client must have connected first.
 * Every characteristic, descriptor and execute-write request from a client is answered with
 * GATT_SUCCESS.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.WXApplication;

import java.util.UUID;

public class BLEServer {
    private static String TAG = BLEServer.class.getSimpleName();
    /**
     * Volatile so that the unlocked first check in sharedInstance sees a fully built object when
     * another thread has just created it.
     */
    private static volatile BLEServer instance = null;

    /**
     * 蓝牙相关UUID,Lost的服务
     */
    public static final UUID
            CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            UUID_LOST_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
            //适用于手机发送数据，服务器接收
            UUID_LOST_WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
    //适用于手机接收数据，服务器通过该属性发送数据
    UUID_LOST_ENABLE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final int
            STATUS_CONNECTING = 11,
            STATUS_CONNECTED = 12;
    public static final String
            PROTOCOL_SCHEME_L2CAP = "btl2cap",
            PROTOCOL_SCHEME_RFCOMM = "btspp",
            PROTOCOL_SCHEME_BT_OBEX = "btgoep",
            PROTOCOL_SCHEME_TCP_OBEX = "tcpobex";
    private BluetoothSocket mSocket;
    /**
     * Taken from the application object when the instance is built; setServer uses it to open the
     * GATT server.
     */
    private BluetoothManager mBluetoothManager = (BluetoothManager) WXApplication.getInstance()
            .getSystemService(Context.BLUETOOTH_SERVICE);
    private BluetoothGattServer gattServer;
    /**
     * Set to the device in every onConnectionStateChange call, whether it reports a connect or a
     * disconnect; notifyCharChanged sends to whichever device came last.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Created in setServer; notifyCharChanged stores the value that clients then receive through
     * it.
     */
    private BluetoothGattCharacteristic characterNotify;

    /**
     * Double-checked locking: only the first caller to find instance still null while holding the
     * class lock constructs it, and constructing opens the GATT server, so later callers share
     * that one server.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BLEServer sharedInstance() {
        if (instance == null) {
            synchronized (BLEServer.class) {
                if (instance == null) {
                    instance = new BLEServer();
                }
            }
        }
        return instance;
    }

    /**
     * All field initializers, including mBluetoothManager and mBluetoothAdapter, have run before
     * setServer is called here, so it can use them.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BLEServer() {
        setServer();
    }

    /**
     * 判断系统是否支持BLE(Bluetooth Low Energy)
     */
    public boolean checkBleObserverSupport() {
        boolean bRet = false;
        // Only reports that the hardware has the LE feature, not whether Bluetooth is on or
        // advertising is possible; bRet stays false on the other path.
        if (WXEnvironment.getApplication().getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        }
        return bRet;
    }

    //检查BLE外围设备支持情况
    public boolean checkBleBroadcasterSupport() {
        boolean bRet = false;
        // With no adapter, or below API 21 where the LE advertiser API does not exist, the method
        // falls through and returns false.
        if (null != mBluetoothAdapter) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Either check alone is enough; the advertiser check can pass on hardware that
                // reports no multi-advertisement support.
                if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                    Log.d("debug", "support peripheral mode, api support");
                    return true;
                }

                if (null != mBluetoothAdapter.getBluetoothLeAdvertiser()) {
                    Log.d("debug", "support peripheral mode, BluetoothLeAdvertiser is not null");
                    return true;
                }
            }
            Log.d("debug", "this device not support peripheral mode");
        }

        return bRet;
    }


    /**
     * Only logs; the GATT server is opened by the constructor and advertising is begun by
     * startAdvertising.
     */
    public void startServer() {
        Log.d(TAG, "startServer");
    }

    /**
     * Kept in a field because stopAdvertising has to receive the same callback object that was
     * passed to startAdvertising.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            if (settingsInEffect != null) {
                WXLogUtils.d(TAG, "onStartSuccess TxPowerLv=" + settingsInEffect.getTxPowerLevel() + " mode=" + settingsInEffect.getMode() + " timeout=" + settingsInEffect.getTimeout());
            } else {
                WXLogUtils.e(TAG, "onStartSuccess, settingInEffect is null");
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            WXLogUtils.e(TAG, "onStartFailure errorCode" + errorCode);
            // Codes not matched below get only the generic line above. The 31-byte limit is the
            // legacy advertising payload that the device name, TX power level and service data
            // from createAdvertiseData must fit into.
            if (errorCode == ADVERTISE_FAILED_DATA_TOO_LARGE) {
                WXLogUtils.e(TAG, "Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.");
            } else if (errorCode == ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                WXLogUtils.e(TAG, "Failed to start advertising because no advertising instance is available.");
            } else if (errorCode == ADVERTISE_FAILED_ALREADY_STARTED) {
                WXLogUtils.e(TAG, "Failed to start advertising as the advertising is already started");
            } else if (errorCode == ADVERTISE_FAILED_INTERNAL_ERROR) {
                WXLogUtils.e(TAG, "Operation failed due to an internal error");
            } else if (errorCode == ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                WXLogUtils.e(TAG, "This feature is not supported on this platform");
            }
        }
    };
    /**
     * Must stay above mBluetoothLeAdvertiser, whose initializer reads it; field initializers run
     * in textual order, and all of them finish before the constructor calls setServer.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * LE发送,蓝牙广播
     */
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();

    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    public void stopServer() {
        // Does nothing if no advertiser was ever obtained. Only the advertisement stops; the GATT
        // server is not closed here.
        if (mBluetoothLeAdvertiser != null) {

            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        }
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public void notifyCharChanged() {
        // Needs bluetoothDevice, which only onConnectionStateChange sets. The string is stored as
        // its bytes, and false requests a notification rather than an indication, so the client
        // sends no confirmation.
        characterNotify.setValue("HIHHHHH");
        gattServer.notifyCharacteristicChanged(bluetoothDevice, characterNotify, false);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public void startAdvertising() {
        // The advertiser is null while Bluetooth is off, so it is fetched again once it is on.
        if (mBluetoothLeAdvertiser == null) {
            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }
        if (mBluetoothLeAdvertiser == null) {
            return;
        }
        // Connectable with a timeout of 0, which AdvertiseSettings treats as no time limit, so
        // advertising runs until stopServer.
        mBluetoothLeAdvertiser
                .startAdvertising(createAdvSettings(true, 0), createAdvertiseData(),
                        mAdvertiseCallback);
    }

    @RequiresApi (api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setServer() {
        BluetoothGattService service;
        // Clients send data here; onCharacteristicWriteRequest logs the first byte and answers
        // success.
        BluetoothGattCharacteristic characterWrite = new BluetoothGattCharacteristic(
                UUID_LOST_WRITE,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ //权限需包含read
                        | BluetoothGattCharacteristic.PERMISSION_WRITE);

        // Notify-only, so the server pushes data to the client through notifyCharChanged.
        characterNotify = new BluetoothGattCharacteristic(
                UUID_LOST_ENABLE,
                //只支持读,并且可以notify到客户端
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ
        );

        //为该特征添加一个descriptor
        characterNotify.addDescriptor(
                new BluetoothGattDescriptor(
                        CLIENT_CHARACTERISTIC_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ
                                | BluetoothGattDescriptor.PERMISSION_WRITE
                )
        );
        // Both characteristics are attached before the addService call at the end registers the
        // service; onServiceAdded then logs the result.
        service = new BluetoothGattService(UUID_LOST_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characterWrite);
        service.addCharacteristic(characterNotify);
        Context context = WXApplication.getContext();
        // One anonymous callback handles every client request made to this server.
        gattServer = mBluetoothManager.openGattServer(context,
                new BluetoothGattServerCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                        super.onConnectionStateChange(device, status, newState);
                        // Overwritten on every state change, so only the most recent device is
                        // kept.
                        bluetoothDevice = device;
                        WXLogUtils.d("Morgan", "onConnectionStateChange:" + device + "    " + status + "   " + newState);
                        WXLogUtils.d(device.getAddress() + "   " + device.getName() + "   " + status + "  " + newState);
                    }

                    @Override
                    public void onServiceAdded(int status, BluetoothGattService service) {
                        super.onServiceAdded(status, service);
                        WXLogUtils.d("Morgan", "service added");
                    }

                    @Override
                    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
                        super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                        // Replies with the characteristic's stored value from the requested
                        // offset; for characterNotify that is whatever notifyCharChanged last set.
                        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
                        WXLogUtils.d("Morgan", "onCharacteristicReadRequest");
                    }

                    @Override
                    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
                        // A success response with no payload is sent even when responseNeeded is
                        // false.
                        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
                        // Logs only the first written byte, or an empty string when the write
                        // carries no bytes.
                        WXLogUtils.d("Morgan", "onCharacteristicWriteRequest" + (value.length > 0 ? value[0] : ""));
                        WXLogUtils.d((value.length > 0 ? value[0] : "") + "");
                    }

                    @Override
                    public void onNotificationSent(BluetoothDevice device, int status) {
                        super.onNotificationSent(device, status);
                        WXLogUtils.d(TAG, "onNotificationSent: ");
                    }

                    @Override
                    public void onMtuChanged(BluetoothDevice device, int mtu) {
                        super.onMtuChanged(device, mtu);
                    }

                    @Override
                    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
                        super.onDescriptorReadRequest(device, requestId, offset, descriptor);
                        // Returns the descriptor's stored value from the requested offset.
                        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, descriptor.getValue());
                        WXLogUtils.d("Morgan", "onDescriptorReadRequest");
                    }

                    @Override
                    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
                        // Echoes the written bytes back in the response; a client turning
                        // notifications on writes to the config descriptor through this path.
                        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                        WXLogUtils.d("Morgan", "onDescriptorWriteRequest");
                    }

                    @Override
                    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
                        super.onExecuteWrite(device, requestId, execute);
                        // Prepared writes are confirmed with offset 0 and no data, whether execute
                        // is true or false.
                        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                        WXLogUtils.d("Morgan", "onExecuteWrite");
                    }
                });

        // Registration finishes asynchronously, and onServiceAdded reports its status.
        gattServer.addService(service);
    }

    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    public AdvertiseSettings createAdvSettings(boolean connectAble, int timeoutMillis) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);//广播模式:低功耗,平衡,低延迟
        builder.setConnectable(connectAble);//是否可连接
        builder.setTimeout(timeoutMillis);//广播时限
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);//发送功率
        AdvertiseSettings mAdvertiseSettings = builder.build();
        if (mAdvertiseSettings == null) {
            WXLogUtils.e(TAG, "mAdvertiseSettings == null");
        }

        return mAdvertiseSettings;
    }

    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    public AdvertiseData createAdvertiseData() {
        AdvertiseData.Builder mDataBuilder = new AdvertiseData.Builder();
        mDataBuilder.setIncludeDeviceName(true);//包含蓝牙名称
        mDataBuilder.setIncludeTxPowerLevel(true);//包含发射功率级别
        // Two bytes of service data keyed by the service UUID; together with the name and power
        // level they must fit the advertising payload, or onStartFailure reports
        // ADVERTISE_FAILED_DATA_TOO_LARGE.
        mDataBuilder.addServiceData(ParcelUuid.fromString(UUID_LOST_SERVICE.toString()), new byte[]{0x01, 0x02});
        AdvertiseData mAdvertiseData = mDataBuilder.build();
        if (mAdvertiseData == null) {
            WXLogUtils.e(TAG, "mAdvertiseSettings == null");
        }

        return mAdvertiseData;

    }

}
