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

public class a_2 {
    /** The open device, null when it could not be opened. */
    public FileDescriptor a;
    /** Port number n of ttyS<n>. */
    public int b;
    /** Baud rate. */
    public int c;
    /** Data bits. */
    public int d;
    /** Stop bits. */
    public int e;
    /** Parity, as a character ('n' none). */
    public int f;

    private RandomAccessFile file;
    private int speed;
    private int dataBits;
    private int stopBits;
    private int parity;

    public void openDev(int port) {
        File dev = new File(System.getProperty("serialport.dir", "/dev"), "ttyS" + port);
        try {
            // a device is opened, never created
            file = dev.exists() ? new RandomAccessFile(dev, "rw") : null;
            a = file == null ? null : file.getFD();
        } catch (IOException ex) {
            file = null;
            a = null;
        }
    }

    public void setSpeed(FileDescriptor fd, int speed) {
        this.speed = speed;
    }

    public void setParity(FileDescriptor fd, int dataBits, int stopBits, int parity) {
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    public void closeDev(FileDescriptor fd) {
        try {
            file.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        file = null;
        a = null;
    }

    public InputStream a() {
        return new FileInputStream(a);
    }

    public OutputStream b() {
        return new FileOutputStream(a);
    }
}
