/*
 * Wraps one RFCOMM socket to a remote Bluetooth device: connect opens it, sendData and receiveData
 * move raw bytes over its streams, and disconnect closes and drops it. The socket field is set
 * only by a successful connect and cleared only by a successful disconnect. Every data method
 * checks it for null first. Failures come back as return codes rather than exceptions.
 */
package com.quabetia.vpad.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BlueToothClient
{
	/**
	 * Static, so all clients share one device, and each new client replaces it for any existing
	 * client as well.
	 */
	private static BluetoothDevice mBluetoothDevice;
	private BluetoothSocket mBluetoothSocket = null;
	/**
	 * Service record UUID passed when creating the insecure RFCOMM socket in connect.
	 */
	private static final String MY_UUID="00001101-0000-1000-8000-00805F9B34FB";    

	
	public BlueToothClient(BluetoothDevice _device)
	{
		mBluetoothDevice = _device;
	}
	
	public boolean connect()
	{
		BluetoothSocket socket = null;
        boolean success = false;
        try {
        		socket =  mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
        		socket.connect();
        		Log.v("Blue", "Success");
                success = true;
        } catch (IOException e) {
                try {
                	Log.e("Blue", "filed");
                	// the socket is null when creating it failed
                	if (socket != null)
                		socket.close();
                } catch (IOException e2) {
                        Log.e("Blue1", "filed");
                }
        }
        // The field is assigned only after connect returned, so a failed attempt leaves any
        // earlier socket in place.
        if(success){
                mBluetoothSocket=socket;
				return true;
        }else{
                return false;
        }
	}
	
	/**
	 * Returns false both when there is no socket and when closing throws; in the second case the
	 * field keeps the socket.
	 */
	public boolean disconnect()
	{
		if(mBluetoothSocket!=null)
		{
			try 
			{
				mBluetoothSocket.close();
				mBluetoothSocket=null;
				return true;
			} catch (IOException e) 
			{
				Log.e("Blue", "closeerr");
				return false;
			}
		}
		return false;
	}
	
	public boolean isConnected()
	{
		if(mBluetoothSocket==null)
		{
			return false;
		}
		
		// BluetoothSocket.isConnected exists only from API level 14; on older systems any stored
		// socket counts as connected.
		if(Build.VERSION.SDK_INT>=14)
		{
			return mBluetoothSocket.isConnected();
		}
		return true;
	}
	
	public int receiveData(byte[] _data)
	{
		int len = -1;
		InputStream inStream;
		// A client whose connect failed has no socket: nothing to read.
		if (mBluetoothSocket == null)
			return -1;
		try 
		{
			inStream = mBluetoothSocket.getInputStream();
			// Returns -1 instead of blocking when no bytes are waiting, so callers can poll; -1
			// therefore means both "nothing yet" and an error.
			if (inStream.available() == 0)
				return -1;
			
			// Reads at most _data.length bytes, possibly fewer than are available.
			len = inStream.read(_data);
			Log.v("Bluetoothdebug", String.valueOf(len));
			return len;
		} catch (IOException e) 
		{
			e.printStackTrace();
			return -1;
		}
	}
		
	/**
	 * Returns 0 on success and 1 on any failure, the reverse of the usual boolean sense.
	 */
	public int sendData(byte[] _data)
	{
		OutputStream outStream;
		// A client whose connect failed has no socket: the send fails.
		if (mBluetoothSocket == null)
			return 1;
		try 
		{
			outStream = mBluetoothSocket.getOutputStream();
			outStream.write(_data);
			return 0;
		} catch (IOException e) 
		{
			e.printStackTrace();
			return 1;
		}
	}
	
}
