/*
 * Keeps the printer-selection dialog in step with Bluetooth discovery broadcasts. It reaches the
 * scan button through ScanButtonListener, and reaches the device lists, dropdown and activity
 * views through that listener's PrintDialogShowListener. On start it locks the scan button and
 * shows the indicator. On each found device it appends to the shared lists and rebuilds the
 * dropdown. On finish it restores both and unregisters itself, so each scan click needs its own
 * registered instance.
 */
package com.w38s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;

class DeviceDiscoveryReceiver extends BroadcastReceiver {

    //////////
    // Variables
    //////////
    final ScanButtonListener scanListener;

    //////////
    // Functions
    //////////
    DeviceDiscoveryReceiver(final ScanButtonListener listener) {
        scanListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored entirely.
        if(intent.getAction() != null) {
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                // Disable scan button and show scan indicator
                scanListener.scanButton.setEnabled(false);
                scanListener.dialogListener.transactionActivity.discoveryIndicator.setVisibility(View.VISIBLE);
            } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device != null) {
                    // Devices are de-duplicated by hardware address, since discovery can report
                    // the same device more than once.
                    if (!scanListener.dialogListener.transactionActivity.isDeviceListed(scanListener.dialogListener.devices, device.getAddress())) {
                        scanListener.dialogListener.transactionActivity.printButton.setEnabled(true);
                        scanListener.dialogListener.devices.add(device);
                        // Falls back to the address when no name is known. This keeps one entry
                        // here for every entry in devices, so a dropdown position indexes both
                        // lists.
                        scanListener.dialogListener.deviceNames.add((device.getName() != null) ? device.getName() : device.getAddress());
                        // A fresh adapter over the shared name list is set on every new device so
                        // the dropdown shows the new entry.
                        scanListener.dialogListener.deviceSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, scanListener.dialogListener.deviceNames));

                        // Adjust dropdown to fit the view
                        if (scanListener.dialogListener.deviceNames.size() > 0) {
                            float viewHeight                    = scanListener.dialogListener.spinnerAnchor.getHeight();
                            double halfHeight                   = viewHeight / 2.0;
                            BigDecimal bigDecimalHalfHeight     = new BigDecimal(String.valueOf(halfHeight));
                            bigDecimalHalfHeight                = bigDecimalHalfHeight.setScale(2, RoundingMode.HALF_UP);
                            // Example: an anchor 301 pixels tall gives 150.5, which is scaled to
                            // 150.50, and the int cast truncates it to 150 as the dropdown height.
                            int roundedHalfHeight               = (int) bigDecimalHalfHeight.doubleValue();
                            scanListener.dialogListener.deviceSpinner.setDropDownHeight(roundedHalfHeight);
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Stop showing scan indicator
                scanListener.dialogListener.transactionActivity.discoveryIndicator.setVisibility(View.GONE);

                // Enable scan button
                scanListener.scanButton.setEnabled(true);

                // Unregister the BroadcastReceiver
                scanListener.dialogListener.transactionActivity.unregisterReceiver(this);
            }
        }
    }
}
