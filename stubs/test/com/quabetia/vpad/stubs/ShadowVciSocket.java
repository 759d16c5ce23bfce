// Stand-in for the RFCOMM socket's link to the VCI: connects only to Vci.ADDRESS and serves Vci.BOX's streams.
package com.quabetia.vpad.stubs;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowVciSocket extends ShadowBluetoothSocket {
    @RealObject private BluetoothSocket socket;

    @Implementation @Override
    protected void connect() throws IOException {
        // Unlike a real socket, any device but Vci.ADDRESS fails to connect, and each connect
        // clears the box's unread replies.
        if (!Vci.ADDRESS.equals(socket.getRemoteDevice().getAddress())) throw new IOException("no such device");
        super.connect();
        Vci.BOX.link();
    }

    @Implementation @Override
    protected InputStream getInputStream() { return Vci.BOX.in; }

    @Implementation @Override
    protected OutputStream getOutputStream() { return Vci.BOX.out; }
}
