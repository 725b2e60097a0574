package cabin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Part of the cabin controller stand-in: Robolectric's BluetoothDevice shadow hands out one static
 * socket, which stays closed once the app closes it; this one opens a fresh RFCOMM socket for every
 * connection attempt and lets CabinController answer on it, by the device's address.
 */
@Implements(BluetoothDevice.class)
public class CabinDeviceShadow extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        // Ignores uuid; Android uses it to find the remote service.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        CabinController.serve(socket, mDevice.getAddress(), getName());
        return socket;
    }
}
