/*
 * Bound service that finds one USB device by vendor and product ID, opens it and exchanges 64-byte
 * packets with it over bulk transfers. searchUsb runs its steps in order, each reading the field
 * the previous one set: find the device and request permission, pick its HID interface, take its
 * endpoints, then open and claim it. If permission is still pending, opening is skipped and the
 * permission broadcast opens the device later; attach broadcasts rerun the search and detach
 * broadcasts close the connection. Clients get the instance through LocalBinder and call
 * sendToPoint and receiveFromPoint.
 */
package com.renvenix.usb;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UsbService extends Service {

    /**
     * Used both in the receiver's filter and in the PendingIntent, so the permission reply reaches
     * mUsbReceiver.
     */
    public static final String ACTION_USB_PERMISSION = "com.yuanzheng.USB_PERMISSION";
    public static final int VendorID = 0x0483;
    public static final int ProductID = 0x5750;

    /**
     * Static, so transfers from all instances are serialized and a send and a receive never run on
     * the connection at the same moment.
     */
    private static Lock lock = new ReentrantLock();
    private UsbManager myUsbManager;
    private UsbDevice myUsbDevice;
    private UsbInterface myInterface;
    private UsbDeviceConnection myDeviceConnection;
    private UsbEndpoint epBulkIn;
    private UsbEndpoint epBulkOut;
    /**
     * Set true only after an interface is claimed; cleared on detach and destroy, and can be
     * overridden through setConnect.
     */
    private boolean connect = false;

    @Override
    public void onCreate() {
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction(ACTION_USB_PERMISSION);
        registerReceiver(mUsbReceiver, usbFilter);
        searchUsb();
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean flag) {
        connect = flag;
    }

    private void searchUsb() {
        myUsbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        enumerateDevice(myUsbManager);
        getDeviceInterface();
        assignEndpoint();
        openDevice(myUsbDevice);
    }

    protected void closeUsbService() {
        myUsbDevice = null;
        connect = false;
        // The unplugged device's connection is closed but kept until a new one replaces it, so a
        // send racing the unplug gets -1 from the closed connection rather than a null one.
        if (myDeviceConnection != null) {
            myDeviceConnection.close();
        }
    }

    /**
     * When several attached devices match, the last one iterated is kept. Permission is only
     * requested here; the reply arrives later through mUsbReceiver.
     */
    private void enumerateDevice(UsbManager mUsrManager) {
        if (mUsrManager != null) {
            HashMap<String, UsbDevice> deviceList = mUsrManager.getDeviceList();
            if (!deviceList.isEmpty()) {
                for (UsbDevice device : deviceList.values()) {
                    if ((VendorID == device.getVendorId()) && (ProductID == device.getProductId())) {
                        myUsbDevice = device;
                        if (!myUsbManager.hasPermission(myUsbDevice)) {
                            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0,
                                    new Intent(ACTION_USB_PERMISSION), 0);
                            myUsbManager.requestPermission(myUsbDevice, mPermissionIntent);
                        }
                    }
                }
            }
        }
    }

    private void getDeviceInterface() {
        if (myUsbDevice == null)
            return;
        for (int i = 0; i < myUsbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = myUsbDevice.getInterface(i);
            // Takes the first HID interface with subclass and protocol 0; if none matches,
            // myInterface keeps whatever value it had before.
            if ((UsbConstants.USB_CLASS_HID == usbInterface.getInterfaceClass()) && (0 == usbInterface.getInterfaceSubclass()) && (0 == usbInterface
                    .getInterfaceProtocol())) {
                myInterface = usbInterface;
                break;
            }
        }
    }

    public void openDevice(UsbDevice device) {
        // Without permission nothing happens here, leaving the later permission broadcast to open
        // the device.
        if ((device != null) && (myUsbManager.hasPermission(device))) {
            UsbDeviceConnection usbDeviceConnection = myUsbManager.openDevice(device);
            if ((usbDeviceConnection != null) && (usbDeviceConnection.claimInterface(myInterface, true))) {
                myDeviceConnection = usbDeviceConnection;
                connect = true;
            } else if (usbDeviceConnection != null) {
                usbDeviceConnection.close();
            }
        }
    }

    private void assignEndpoint() {
        if (myInterface == null)
            return;
        // Endpoints are chosen by index, not by direction: index 1 is used for output and index 0
        // for input.
        if ((myInterface.getEndpoint(1)) != null) {
            epBulkOut = myInterface.getEndpoint(1);
        }

        if ((myInterface.getEndpoint(0)) != null) {
            epBulkIn = myInterface.getEndpoint(0);
        }
    }

    public int sendToPoint(byte[] data) {
        int len = -1;
        // Only exact 64-byte packets, as UsbComm builds them, are sent; anything else returns -1
        // without touching the device. Otherwise the result is bulkTransfer's byte count, or a
        // negative value on failure or after the 200 ms timeout.
        if (myDeviceConnection != null && data != null && data.length == UsbComm.MAX_DATA_LENGTH) {
            lock.lock();
            len = myDeviceConnection.bulkTransfer(epBulkOut, data, data.length, 200);
            lock.unlock();
        }
        return len;
    }

    public byte[] receiveFromPoint(int timeOutMillis) {
        byte[] receivedData;
        if ((myDeviceConnection != null) && (epBulkIn != null)) {
            // The returned array is 64 bytes even when fewer arrive, with unused bytes left zero.
            // No connection, no input endpoint or a negative transfer result all give null.
            receivedData = new byte[UsbComm.MAX_DATA_LENGTH];
            lock.lock();
            int resGetData = myDeviceConnection.bulkTransfer(epBulkIn, receivedData, receivedData.length,
                    timeOutMillis);
            lock.unlock();
            if (resGetData < 0)
                receivedData = null;
        } else {
            receivedData = null;
        }
        return receivedData;
    }

    public byte[] receiveFromPoint() {
        // Uses a default timeout of 500 ms.
        return receiveFromPoint(500);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                searchUsb();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                closeUsbService();
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                // The !connect check keeps a permission reply from reopening a device that
                // searchUsb already connected.
                synchronized (this) {
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if ((intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                            && (usbDevice != null) && !connect) {
                        openDevice(usbDevice);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        connect = false;
        epBulkOut = null;
        epBulkIn = null;
        if (myDeviceConnection != null) {
            myDeviceConnection.close();
            myDeviceConnection = null;
        }
        // Unregistering stops attach, detach and permission broadcasts from reaching this service
        // after teardown.
        this.unregisterReceiver(mUsbReceiver);
        mUsbReceiver = null;
    }

    public final class LocalBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }

}
