package com.w38s.utils;

/**
 * Commands for ESC/POS receipt printers.
 */
public class PrinterCommands {

    public static class EscPosCodes {
        public static final byte[] divider = "--------------------------------\n".getBytes();
        public static final byte[] boldOn = {0x1B, 0x45, 1};
        public static final byte[] boldOff = {0x1B, 0x45, 0};
        public static final byte[] cutPaper = {0x1D, 0x56, 0};
    }
}
