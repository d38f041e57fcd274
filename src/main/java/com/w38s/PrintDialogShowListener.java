/*
 * Sets up the print-settings dialog once it is shown and turns its confirm action into saved
 * preferences and a print job. onShow caps the dropdown height, gives the neutral button a
 * ScanButtonListener and replaces the positive button's handler, storing that button on the
 * activity. The device lists held here are shared with the discovery receiver, which fills them
 * during a scan. Confirming dismisses the dialog, sets the print title, stores header and footer,
 * and starts a PrintJobThread only when the activity holds a printer socket.
 */
package com.w38s;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

class PrintDialogShowListener implements DialogInterface.OnShowListener {

    //////////
    // Variables
    //////////
    final ArrayList<BluetoothDevice> devices;
    /**
     * Parallel to devices: the entry at each index names the device at the same index.
     */
    final ArrayList<String> deviceNames;
    final TextInputEditText titleInput;
    final TextInputEditText headerInput;
    final TextInputEditText footerInput;
    final AutoCompleteTextView deviceSpinner;
    final AlertDialog dialog;
    /**
     * Only its height is read, to size the dropdown.
     */
    final View spinnerAnchor;
    final TransactionDetailsActivity transactionActivity;

    //////////
    // Functions
    //////////
    PrintDialogShowListener(TransactionDetailsActivity activity, ArrayList<String> nameList, AutoCompleteTextView spinnerView, View anchorView, AlertDialog alertDialog, ArrayList<BluetoothDevice> bluetoothDevices, TextInputEditText title, TextInputEditText header, TextInputEditText footer) {
        transactionActivity     = activity;
        deviceNames             = nameList;
        deviceSpinner           = spinnerView;
        spinnerAnchor           = anchorView;
        dialog                  = alertDialog;
        devices                 = bluetoothDevices;
        titleInput              = title;
        headerInput             = header;
        footerInput             = footer;
    }

    /**
     * Dismisses explicitly because onShow replaces the positive button's default dismissing
     * handler.
     */
    private void savePrintSettings(AlertDialog alertDialog, TextInputEditText title, TextInputEditText header, TextInputEditText footer, View view) {
        // Close dialog
        alertDialog.dismiss();

        // Set print title
        transactionActivity.printTitle = (title.getText() != null && !title.getText().toString().isEmpty()) ? title.getText().toString() : transactionActivity.titleProvider.defaultTitle();

        // Header text
        String sanitizedHeader = "";
        // An empty or null header leaves the stored preference as it was and prints an empty
        // header. A 40-character header is cut to its first 32 characters before saving and
        // printing.
        if(header.getText() != null && !header.getText().toString().isEmpty()) {
            // Truncate to 32 characters
            sanitizedHeader = (header.getText().length() > 32) ? header.getText().toString().substring(0, 32) : header.getText().toString();

            // Save the header for the next time
            SharedPreferences.Editor editor;
            editor = (!sanitizedHeader.isEmpty()) ? transactionActivity.appRouter.preferences().edit().putString("print_header", sanitizedHeader) : transactionActivity.appRouter.preferences().edit().remove("print_header");
            editor.apply();
        }

        // Footer text
        String sanitizedFooter = "";
        // Same handling as the header, with a 160-character limit; an empty footer makes the print
        // job skip the bold footer block.
        if(footer.getText() != null && !footer.getText().toString().isEmpty()) {
            // Truncate to 160 characters
            sanitizedFooter = (footer.getText().length() > 160) ? footer.getText().toString().substring(0, 160) : footer.getText().toString();

            // Store the print footer into the shared preferences
            SharedPreferences.Editor editor;
            editor = (!sanitizedFooter.isEmpty()) ? transactionActivity.appRouter.preferences().edit().putString("print_footer", sanitizedFooter) : transactionActivity.appRouter.preferences().edit().remove("print_footer");
            editor.apply();
        }

        // Print on the connected printer
        if(transactionActivity.printerSocket != null) {
            // Without a socket the settings are still saved but nothing prints. The print runs on
            // its own thread so socket writes stay off the UI thread.
            new PrintJobThread(this, sanitizedHeader, sanitizedFooter).start();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // With more than three names, the dropdown is limited to half the anchor's height,
        // computed as in the discovery receiver.
        if (deviceNames.size() > 3) {
            float viewHeight                    = spinnerAnchor.getHeight();
            double halfHeight                   = viewHeight / 2.0;
            BigDecimal bigDecimalHalfHeight     = new BigDecimal(String.valueOf(halfHeight));
            bigDecimalHalfHeight = bigDecimalHalfHeight.setScale(2, RoundingMode.HALF_UP);
            int roundedHalfHeight               = (int) bigDecimalHalfHeight.doubleValue();
            deviceSpinner.setDropDownHeight(roundedHalfHeight);
        }

        // Listen and override default event
        Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // Setting the listener on the shown dialog's button replaces the default handler, so
        // scanning does not close the dialog.
        button.setOnClickListener(new ScanButtonListener(this, button));

        // Check if print is not enabled
        transactionActivity.positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Printing is blocked until a printer socket exists on the activity.
        if (transactionActivity.printerSocket == null)
            transactionActivity.positiveButton.setEnabled(false);

        // Override default events otherwise dialog is closed automatically
        transactionActivity.positiveButton.setOnClickListener(view -> savePrintSettings(dialog, titleInput, headerInput, footerInput, view));
    }
}
