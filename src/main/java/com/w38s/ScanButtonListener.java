package com.w38s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

/**
 * Starts Bluetooth discovery from the dialog's neutral button, registering a new receiver on each
 * click.
 */
class ScanButtonListener implements View.OnClickListener {

    //////////
    // Variables
    //////////
    final Button scanButton;
    final PrintDialogShowListener dialogListener;

    //////////
    // Functions
    //////////
    ScanButtonListener(final PrintDialogShowListener showListener, final Button button) {
        dialogListener  = showListener;
        scanButton      = button;
    }

    @Override
    public void onClick(View view) {
        // Register the BroadcastReceiver
        DeviceDiscoveryReceiver discoveryReceiver = new DeviceDiscoveryReceiver(this);
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before discovery starts, so the started broadcast is not missed. The receiver
        // unregisters itself when discovery finishes.
        dialogListener.transactionActivity.registerReceiver(discoveryReceiver, intentFilter);

        // Stop discovery if its running
        if (dialogListener.transactionActivity.bluetoothHelper.getAdapter().isDiscovering())
            dialogListener.transactionActivity.bluetoothHelper.getAdapter().cancelDiscovery();

        // Start scanning for devices; if it can't start (e.g. Bluetooth is off), no finished
        // broadcast will unregister the receiver, so it is unregistered here
        if (!dialogListener.transactionActivity.bluetoothHelper.getAdapter().startDiscovery())
            dialogListener.transactionActivity.unregisterReceiver(discoveryReceiver);
    }
}
