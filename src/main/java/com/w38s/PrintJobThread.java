package com.w38s;

import android.widget.Toast;

import com.w38s.utils.PrinterCommands;
import com.w38s.utils.ToastFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the header, footer and cut command to the printer socket, off the UI thread.
 */
class PrintJobThread extends Thread {

    //////////
    // Variables
    //////////
    final PrintDialogShowListener dialogListener;
    final String header;
    final String footer;

    //////////
    // Functions
    //////////
    PrintJobThread(final PrintDialogShowListener showListener, final String headerText, final String footerText) {
        dialogListener = showListener;
        header = headerText;
        footer = footerText;
    }

    /**
     * Runs on the UI thread because it shows a toast. It tears down the Bluetooth connection
     * before reporting the error.
     */
    private void onPrintError(IOException e) {
        // Disconnect if we get an exception
        dialogListener.transactionActivity.bluetoothHelper.disconnect();

        // Close socket
        dialogListener.transactionActivity.bluetoothHelper.closeSocket();

        // Reset the connected state
        dialogListener.transactionActivity.bluetoothHelper.resetState();

        // Show error message
        ToastFactory.makeText(dialogListener.transactionActivity.context, e.getMessage(), Toast.LENGTH_SHORT, ToastFactory.STYLE_DEFAULT).show();
    }

    @Override
    public void run() {
        try {

            // printerSocket is read when the thread runs. savePrintSettings starts this thread
            // only when it is non-null.
            OutputStream outputStream = dialogListener.transactionActivity.printerSocket.getOutputStream();

            // Print empty line
            outputStream.write("\n".getBytes());

            // Print header
            dialogListener.transactionActivity.writeText(outputStream, header);

            // Print additional line feeds
            outputStream.write("\n\n".getBytes());

            // Write top divider
            outputStream.write(PrinterCommands.EscPosCodes.divider);

            // Check if footer is set
            if(!footer.isEmpty()) {
                // Write footer text in bold
                outputStream.write(PrinterCommands.EscPosCodes.boldOn);
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(footer.getBytes());
                outputStream.write(PrinterCommands.EscPosCodes.boldOff);

                // Add 2 additional line feeds
                outputStream.write("\n\n".getBytes());
            }

            // Write divider
            outputStream.write(PrinterCommands.EscPosCodes.divider);

            outputStream.write("-----".getBytes());

            // Print additional line feeds
            outputStream.write("\n\n".getBytes());

            // Cut the paper
            outputStream.write(PrinterCommands.EscPosCodes.cutPaper);

        } catch (IOException e) {
            // An IOException stops the job partway through. Error handling is posted to the UI
            // thread.
            dialogListener.transactionActivity.runOnUiThread(() -> onPrintError(e));
        }
    }
}
