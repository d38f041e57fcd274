package com.w38s.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;

import com.w38s.TransactionDetailsActivity;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects the transaction screen to a Bluetooth printer and tears the connection down again.
 */
public class BluetoothHelper {

    /**
     * The serial port profile, which receipt printers speak.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    //////////
    // Variables
    //////////
    private final TransactionDetailsActivity activity;

    //////////
    // Functions
    //////////
    public BluetoothHelper(TransactionDetailsActivity transactionActivity) {
        activity = transactionActivity;
    }

    public BluetoothAdapter getAdapter() {
        return activity.getSystemService(BluetoothManager.class).getAdapter();
    }

    public BluetoothSocket connect(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        socket.connect();
        return socket;
    }

    /**
     * Closes the stream to the printer.
     */
    public void disconnect() {
        try {
            activity.printerSocket.getOutputStream().close();
        } catch (IOException ignored) {
            // Already closed
        }
    }

    public void closeSocket() {
        try {
            activity.printerSocket.close();
        } catch (IOException ignored) {
            // Already closed
        }
    }

    /**
     * Forgets the printer, so Print stays disabled until a device is chosen again.
     */
    public void resetState() {
        activity.printerSocket = null;
        activity.positiveButton.setEnabled(false);
    }
}
