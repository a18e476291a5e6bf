/*
 * Checks the BLE GATT server under Robolectric. The first test checks that the service and its
 * descriptor exist, that advertising starts, that read and write requests get answers, and that
 * notifying fills the notify characteristic. The second test checks that advertising still works
 * when the advertiser was missing at construction. Private fields are read by reflection because
 * the server exposes no accessors, and AppTest drops the singleton after each test.
 */
package ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Looper;

import com.solmera.app.AppTest;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGattServer;

@RunWith(RobolectricTestRunner.class)
public class BLEServerTest extends AppTest {
    /**
     * Looks the field up on BLEServer itself, so owner must be a BLEServer instance.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = BLEServer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void gattServerAdvertisesAnswersRequestsAndNotifies() throws Exception {
        // The singleton builds its GATT server at construction, which is why the service can be
        // looked up at once.
        BLEServer server = BLEServer.sharedInstance();
        BluetoothGattServer gatt = (BluetoothGattServer) field(server, "gattServer");
        BluetoothGattService service = gatt.getService(BLEServer.UUID_LOST_SERVICE);
        BluetoothGattCharacteristic write = service.getCharacteristic(BLEServer.UUID_LOST_WRITE);
        // The client characteristic configuration descriptor is what lets a phone switch
        // notifications on.
        assertNotNull(service.getCharacteristic(BLEServer.UUID_LOST_ENABLE).getDescriptor(BLEServer.CLIENT_CHARACTERISTIC_CONFIG));

        BluetoothAdapter.getDefaultAdapter().setName("POS1");
        server.startAdvertising();
        // Runs the advertise callbacks that were posted to the main looper, so the advertiser's
        // state is final before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothLeAdvertiser advertiser = (BluetoothLeAdvertiser) field(server, "mBluetoothLeAdvertiser");
        assertEquals(1, shadowOf(advertiser).getAdvertisementRequestCount());
        // The advertisement carries one service-data entry.
        assertEquals(1, shadowOf(advertiser).getLastAdvertisingData().getServiceData().size());
        server.stopServer();

        ShadowBluetoothGattServer client = shadowOf(gatt);
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Status 0 is GATT_SUCCESS and state 2 is STATE_CONNECTED, which makes the server remember
        // this device.
        client.getGattServerCallback().onConnectionStateChange(phone, 0, 2);
        write.setValue(new byte[] {7});
        // The server must answer a read with the characteristic's current value, which is {7}
        // here.
        client.getGattServerCallback().onCharacteristicReadRequest(phone, 1, 0, write);
        // responseNeeded is true, so the write also needs a reply; that makes the second of the
        // two responses.
        client.notifyOnCharacteristicWriteRequest(phone, 2, write, false, true, 0, new byte[] {9});
        assertArrayEquals(new byte[] {7}, client.getResponses().get(0));
        assertEquals(2, client.getResponses().size());

        server.notifyCharChanged();
        // notifyCharChanged must place these fixed bytes on the notify characteristic.
        assertArrayEquals("HIHHHHH".getBytes(), ((BluetoothGattCharacteristic) field(server, "characterNotify")).getValue());
        // The device is the one remembered from the connection event above.
        assertEquals(phone, field(server, "bluetoothDevice"));
    }

    @Test
    public void advertisingStartsWhenBluetoothWasOffAsTheServerWasMade() throws Exception {
        BLEServer server = BLEServer.sharedInstance();
        // The adapter gives no advertiser while Bluetooth is off.
        Field advertiser = BLEServer.class.getDeclaredField("mBluetoothLeAdvertiser");
        advertiser.setAccessible(true);
        // Nulling the field simulates an adapter that had Bluetooth off when the server was made.
        advertiser.set(server, null);
        BluetoothAdapter.getDefaultAdapter().setName("POS1");

        server.startAdvertising();
        shadowOf(Looper.getMainLooper()).idle();

        // startAdvertising must fetch the advertiser again, so the field is no longer null and one
        // request was made.
        assertEquals(1, shadowOf((BluetoothLeAdvertiser) advertiser.get(server)).getAdvertisementRequestCount());
    }
}
