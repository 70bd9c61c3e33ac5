package com.raltalin.gotune.utils.bluetooth.spp;

/**
 * Events of the serial link, delivered by BluetoothSerial on the main thread to the listener bound
 * last. Java leaves the String parameters' nullness open, so implementations may take String or
 * String?.
 */
public interface BluetoothSerialListener {

    void onBluetoothNotSupported();

    void onBluetoothDisabled();

    void onConnectingBluetoothDevice();

    void onBluetoothDeviceConnected(String name, String address);

    void onBluetoothDeviceConnectionFailed();

    void onBluetoothDeviceDisconnected();

    /** @param message the packet read, as upper-case hex text */
    void onBluetoothSerialRead(String message);

    /** @param message the bytes written, as upper-case hex text */
    void onBluetoothSerialWrite(String message);
}
