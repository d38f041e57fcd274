package com.w38s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.kuotagrosir.R;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsActivityTest {

    private static final String DASHES = "--------------------------------\n";

    private final TransactionDetailsActivity activity = Robolectric.setupActivity(TransactionDetailsActivity.class);

    private AlertDialog openPrintDialog() {
        activity.printButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void broadcast(String action, BluetoothDevice device) {
        activity.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BluetoothDevice printer(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void scanListsEachPrinterOnce() {
        AlertDialog dialog = openPrintDialog();
        Button scan = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        scan.performClick();
        assertTrue(activity.bluetoothHelper.getAdapter().isDiscovering());

        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertFalse(scan.isEnabled());
        assertEquals(View.VISIBLE, activity.discoveryIndicator.getVisibility());

        broadcast(BluetoothDevice.ACTION_FOUND, printer("00:11:22:33:44:01", "Kitchen"));
        broadcast(BluetoothDevice.ACTION_FOUND, printer("00:11:22:33:44:02", null));
        broadcast(BluetoothDevice.ACTION_FOUND, printer("00:11:22:33:44:01", "Kitchen"));
        broadcast(BluetoothDevice.ACTION_FOUND, printer("00:11:22:33:44:03", "Counter"));
        assertEquals(Arrays.asList("Kitchen", "00:11:22:33:44:02", "Counter"), activity.deviceNames);
        assertEquals(3, ((AutoCompleteTextView) dialog.findViewById(R.id.deviceSpinner)).getAdapter().getCount());

        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals(View.GONE, activity.discoveryIndicator.getVisibility());
        assertTrue(scan.isEnabled());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
    }

    /** Finds one printer, chooses it and fills the dialog's fields. */
    private AlertDialog choosePrinter(String header, String footer) {
        AlertDialog dialog = openPrintDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        broadcast(BluetoothDevice.ACTION_FOUND, printer("00:11:22:33:44:01", "Kitchen"));
        AutoCompleteTextView dropdown = dialog.findViewById(R.id.deviceSpinner);
        dropdown.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) dialog.findViewById(R.id.headerInput)).setText(header);
        ((EditText) dialog.findViewById(R.id.footerInput)).setText(footer);
        return dialog;
    }

    @Test
    public void printsTheReceipt() throws Exception {
        String header = "Corner Store, 12 Market St., Spring Hill";
        AlertDialog dialog = choosePrinter(header, "Thank you!");
        Button print = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(print.isEnabled());
        InputStream printer = shadowOf(activity.printerSocket).getOutputStreamSink();

        print.performClick();
        byte[] expected = ("\n" + header.substring(0, 32) + "\n\n" + DASHES + "\u001bE\u0001Thank you!\u001bE\u0000\n\n" + DASHES + "-----\n\n\u001dV\u0000").getBytes();
        assertArrayEquals(expected, printer.readNBytes(expected.length));
        Thread.sleep(100);
        assertEquals(0, printer.available());
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_name), activity.printTitle);

        // The next dialog starts with what was printed
        assertEquals(header.substring(0, 32), activity.appRouter.preferences().getString("print_header", null));
        assertEquals("Thank you!", activity.appRouter.preferences().getString("print_footer", null));
        dialog = openPrintDialog();
        assertEquals(header.substring(0, 32), ((EditText) dialog.findViewById(R.id.headerInput)).getText().toString());
        assertEquals("Thank you!", ((EditText) dialog.findViewById(R.id.footerInput)).getText().toString());
    }

    @Test
    public void aWriteErrorDisconnectsThePrinter() throws Exception {
        AlertDialog dialog = choosePrinter("Corner Store", "");
        BluetoothSocket socket = activity.printerSocket;
        shadowOf(socket).getOutputStreamSink().close();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApi.await(() -> activity.printerSocket == null);
        assertEquals("Pipe closed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.positiveButton.isEnabled());
        assertFalse(openPrintDialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }
}
