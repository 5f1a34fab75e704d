/*
 * Background reader for a serial connection. It repeatedly reads up to 512 bytes from the port's
 * input stream and hands each chunk to the port's listener as GBK text and a hex listing, until
 * the thread is interrupted or the port's input is null.
 */
package com.velvirel.exts;

import java.io.UnsupportedEncodingException;

final class ReadThread extends Thread {

    final SerialPortConnection port;

    byte[] buffer = new byte[512];

    ReadThread(final SerialPortConnection port) {
        this.port = port;
    }

    public final void run() {
        super.run();
        while (!isInterrupted() && port.input != null) {
            int counter = 0;
            try {
                // A failed read leaves counter at zero, so nothing is delivered and the loop tries
                // again.
                counter = port.input.read(buffer);
            } catch (Exception e) {
            }

            if (counter > 0) {
                String bytesStr = "";
                String str;
                try {
                    // The hex string is built before decoding, so it is still delivered if GBK is
                    // unavailable and the text falls back to empty.
                    bytesStr = formatBytes(buffer, counter);
                    str = new String(buffer, 0, counter, "GBK");
                } catch (final UnsupportedEncodingException e) {
                    str = "";
                    e.printStackTrace();
                }

                port.listener.onData(port.portName, str, bytesStr);
            }
        }
    }

    /**
     * Bytes 0x1A and 0x05 give "0x1a,0x05"; null input or a non-positive length gives null.
     */
    private static String formatBytes(final byte[] bytes, final int length) {
        String str = null;
        if (bytes != null && length > 0) {
            str = "";
            for (int i = 0; i < length; ++i) {
                String byteStr = Integer.toHexString(bytes[i] & 0xff);
                if (byteStr.length() < 2) {
                    byteStr = '0' + byteStr;
                }

                if (i > 0) {
                    str += ",";
                }

                str += "0x" + byteStr;
            }
        }
        return str;
    }
}
