/*
 * Manages serial ports by name through a static registry, wrapping a device object that opens the
 * port and supplies its streams. Callers use open to get or create a connection, connect to open
 * the device and create the reader, and startReading to start that reader, then send and close.
 * Incoming data reaches the DataListener on the reader thread, while send writes on the caller's
 * thread.
 */
package com.velvirel.exts;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class SerialPortConnection {

    public static final java.util.HashMap connections = new java.util.HashMap();

    /**
     * 获取当前端口实例。
     */
    public static SerialPortConnection open(final String portName, final int baudRate, final int dataBits, final int stopBits,
            final DataListener listener) {
        // A name already in the registry returns the cached connection unchanged, so the new baud
        // rate, bits and listener are ignored. A name whose number cannot be parsed returns null
        // and registers nothing.
        SerialPortConnection serialPortConnection = null;
        if (connections.containsKey(portName)) {
            serialPortConnection = (SerialPortConnection) connections.get(portName);
        } else {
            final int port = parsePortNumber(portName);
            if (port == -1)
                return null;
            serialPortConnection = new SerialPortConnection();
            serialPortConnection.portName = portName;
            serialPortConnection.listener = listener;
            serialPortConnection.device.portNumber = port;
            serialPortConnection.device.baudRate = baudRate;
            serialPortConnection.device.dataBits = dataBits;
            serialPortConnection.device.stopBits = stopBits;
            serialPortConnection.device.parity = 110;
            connections.put(portName, serialPortConnection);
        }

        return serialPortConnection;
    }

    /**
     * " com3 " is trimmed and uppercased to "COM3", loses the first "COM" and parses to 3. "3"
     * also gives 3, and text such as "tty" gives -1.
     */
    private static int parsePortNumber(final String portName) {
        int number = -1;
        String numberText = portName.trim().toUpperCase().replaceFirst("COM", "");
        try {
            number = Integer.parseInt(numberText);
        }
        catch (final Exception e) {

        }

        return number;
    }

    /**
     * OutputStream对象。
     */
    protected OutputStream output;

    /**
     * DWNavy 串口设备对象。
     */
    private com.dwin.navy.serialportapi.SerialPortDevice device = new com.dwin.navy.serialportapi.SerialPortDevice();

    /**
     * InputStream对象。
     */
    java.io.InputStream input;

    /**
     * 当前端口的消息监听器。
     */
    DataListener listener;

    /**
     * 当前端口名称。
     */
    String portName = null;

    /**
     * 打开并连接串口。
     */

    public final boolean connect() {
        // Opens the device only when it has no descriptor, so repeat calls reuse the open port and
        // return true. The read thread is created here but started only by startReading, which
        // therefore needs connect to have opened the port first.
        boolean connected = false;
        if (device.fd == null) {
            device.openDev(device.portNumber);
            if (device.fd == null)
                return connected; // 打开串口失败

            // 设置串口	波特率，校验位等
            device.setSpeed(device.fd, device.baudRate);
            device.setParity(device.fd, device.dataBits, device.stopBits, device.parity);

            // 得到数据端口
            input = device.getInputStream();
            output = device.getOutputStream();

            readThread = new ReadThread(this); // 读取线程
        }

        return true;
    }

    /**
     * 向当前端口发送数据。
     */

    public final boolean send(final String data) {
        boolean sent = false;
        if (device.fd != null) {
            byte[] bytes = null;
            // Text wrapped in square brackets is parsed as a JSON array of ints, each cast to a
            // byte, so "[1,255,256]" sends 0x01, 0xFF and 0x00; a parse error returns false. Any
            // other text is sent as GBK bytes.
            if (data.startsWith("[") && data.endsWith("]")) {
                try {
                    final org.json.JSONArray values = new org.json.JSONArray(data);
                    bytes = new byte[values.length()];
                    for (int i = 0; i < values.length(); ++i) {
                        bytes[i] = (byte) values.getInt(i);
                    }
                } catch (final org.json.JSONException e1) {
                    return sent;
                }

            } else {
                try {
                    bytes = data.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    bytes = data.getBytes();
                }
            }

            if (bytes != null) {
                try {
                    output.write(bytes);
                    output.flush();
                } catch (final Exception e2) {
                    e2.printStackTrace();
                    return sent;
                }
            }

            sent = true;
        }

        return sent;
    }

    /**
     * 关闭当前串口。
     */

    public final void close() {
        // Interrupting stops the read loop at its next check. The connection stays in the
        // registry, so a later open with the same name returns this instance.
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }

        if (device.fd != null) {
            device.closeDev(device.fd);
        }
    }
    
    private ReadThread readThread;
    
    public final void startReading(){
    	readThread.start();
    }
}
