// Stand-in for the DWIN serial port library (a device): opens <serialport.dir>/ttyS<n>
// (system property, default /dev) read-write; speed and parity are only recorded, where a real
// device would configure the line.
package com.dwin.navy.serialportapi;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPortDevice {
    /** The open device, null when it could not be opened. */
    public FileDescriptor fd;
    /** Port number n of ttyS<n>. */
    public int portNumber;
    /** Baud rate. */
    public int baudRate;
    /** Data bits. */
    public int dataBits;
    /** Stop bits. */
    public int stopBits;
    /** Parity, as a character ('n' none). */
    public int parity;

    private RandomAccessFile file;
    private int lineSpeed;
    private int lineDataBits;
    private int lineStopBits;
    private int lineParity;

    public void openDev(int port) {
        File dev = new File(System.getProperty("serialport.dir", "/dev"), "ttyS" + port);
        try {
            // a device is opened, never created
            file = dev.exists() ? new RandomAccessFile(dev, "rw") : null;
            fd = file == null ? null : file.getFD();
        } catch (IOException ex) {
            file = null;
            fd = null;
        }
    }

    public void setSpeed(FileDescriptor fd, int speed) {
        lineSpeed = speed;
    }

    public void setParity(FileDescriptor fd, int dataBits, int stopBits, int parity) {
        lineDataBits = dataBits;
        lineStopBits = stopBits;
        lineParity = parity;
    }

    public void closeDev(FileDescriptor fd) {
        try {
            file.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        file = null;
        this.fd = null;
    }

    public InputStream getInputStream() {
        return new FileInputStream(fd);
    }

    public OutputStream getOutputStream() {
        return new FileOutputStream(fd);
    }
}
