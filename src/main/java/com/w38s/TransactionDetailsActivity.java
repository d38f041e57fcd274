package com.w38s;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.kuotagrosir.R;
import com.w38s.ui.AppToast;
import com.w38s.utils.BluetoothHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shows a transaction, and prints its receipt on a Bluetooth printer through the print dialog.
 */
public class TransactionDetailsActivity extends BaseActivity {

    /**
     * Gives the print title used when the dialog's title field is empty.
     */
    interface TitleProvider {
        String defaultTitle();
    }

    //////////
    // Variables
    //////////
    View discoveryIndicator;
    Button printButton;
    public Button positiveButton;
    String printTitle;
    final TitleProvider titleProvider = () -> getString(R.string.app_name);

    // Connected printer, null until a device is chosen
    public BluetoothSocket printerSocket;
    BluetoothHelper bluetoothHelper;

    // Printers found, kept for the next time the dialog opens
    final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    final ArrayList<String> deviceNames = new ArrayList<>();

    //////////
    // Functions
    //////////
    boolean isDeviceListed(ArrayList<BluetoothDevice> deviceList, String address) {
        for (BluetoothDevice device : deviceList) {
            if (device.getAddress().equals(address))
                return true;
        }
        return false;
    }

    void writeText(OutputStream outputStream, String text) throws IOException {
        outputStream.write(text.getBytes());
    }

    /**
     * Connects to the chosen printer and enables printing.
     */
    private void connectPrinter(BluetoothDevice device) {
        try {
            printerSocket = bluetoothHelper.connect(device);
            positiveButton.setEnabled(true);
        } catch (IOException e) {
            AppToast.show(context, e.getMessage(), false);
        }
    }

    private void showPrintDialog(View view) {
        // Scanning for and connecting to printers need the user's consent
        ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);

        View dialogView = getLayoutInflater().inflate(R.layout.print_dialog, null);
        TextInputEditText title = dialogView.findViewById(R.id.titleInput);
        TextInputEditText header = dialogView.findViewById(R.id.headerInput);
        TextInputEditText footer = dialogView.findViewById(R.id.footerInput);
        discoveryIndicator = dialogView.findViewById(R.id.discoveryIndicator);

        // Start with the header and footer of the last print
        header.setText(appRouter.preferences().getString("print_header", ""));
        footer.setText(appRouter.preferences().getString("print_footer", ""));

        // Devices are listed at the same index as their names
        AutoCompleteTextView dropdown = dialogView.findViewById(R.id.deviceSpinner);
        dropdown.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, deviceNames));
        dropdown.setOnClickListener(v -> dropdown.showDropDown());
        dropdown.setOnItemClickListener((parent, item, position, id) -> connectPrinter(devices.get(position)));

        // The show listener replaces the buttons' clicks, so they don't close the dialog
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.print_receipt)
                .setView(dialogView)
                .setNeutralButton(R.string.scan, null)
                .setPositiveButton(R.string.print, null)
                .create();
        dialog.setOnShowListener(new PrintDialogShowListener(this, deviceNames, dropdown, dialogView, dialog, devices, title, header, footer));
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_details_activity);

        bluetoothHelper = new BluetoothHelper(this);

        printButton = findViewById(R.id.printButton);
        printButton.setOnClickListener(this::showPrintDialog);
    }
}
