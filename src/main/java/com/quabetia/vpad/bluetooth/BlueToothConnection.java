/*
 * Owns the single Bluetooth client and offers three ways to open it: by a given MAC address, by an
 * address read from a file, or by matching a bonded device's name against a prefix read from a
 * file. Each open method enables the adapter if needed, builds a new client and returns its
 * connect result. After that, receive and send pass through to that client until close drops it.
 * The instance comes lazily from instance() and is shared with all callers, together with its
 * receive buffer.
 */
package com.quabetia.vpad.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.quabetia.vpad.FileUtil;

import java.io.File;
import java.util.Set;

public class BlueToothConnection 
{
	//创建实例
	private static BlueToothConnection s_instance = null;
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static BlueToothConnection instance()
	{
		if(s_instance == null)
		{
			s_instance = new BlueToothConnection();
		}
		return s_instance;
	}

	/**
	 * Null until an open method runs and again after close; each open replaces it with a new
	 * client.
	 */
	private BlueToothClient mBlueToothClient = null;
	/**
	 * Reused by every receive call, which copies out only the bytes read, so one read returns at
	 * most 4096 bytes.
	 */
	private byte[] mReceiveBuffer = new byte[4096];
	
	//蓝牙是否已经连接上
	public boolean isConnected()
	{
		if(mBlueToothClient != null)
		{
			return mBlueToothClient.isConnected();
		}
		return false;
	}
	
	//关闭蓝牙
	public boolean close()
	{
		// The disconnect result is not passed on, so close returns true whether or not a client
		// existed.
		if(mBlueToothClient != null)
		{
			mBlueToothClient.disconnect();
			mBlueToothClient = null;
		}
		
		return true;
	}
	
	//打开蓝牙
	public boolean openByAddress(String address)
	{
		final BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
		
		if(mBluetooth == null){
			return false;
		}
		// Enabling the adapter is asynchronous, so the fixed 2 s pause gives it time to turn on
		// before discovery is tried.
		if(mBluetooth.isEnabled() == false){
			mBluetooth.enable();
			try {     
				Thread.sleep(2000);     
				} catch (InterruptedException e) {     
				e.printStackTrace();     
			} 
		}
		if(mBluetooth.isDiscovering()){   
	       mBluetooth.cancelDiscovery();
		}
		// Retries every 100 ms until discovery starts, then cancels it at once, because discovery
		// must not run during connect. An adapter that is still off ends the retries, and the
		// connect then fails.
		while(mBluetooth.startDiscovery() == false && mBluetooth.isEnabled())
		{
			Log.e("BlueTooth", "尝试失败");
			try 
			{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mBluetooth.cancelDiscovery();
		
		// address must be a MAC address in "AA:BB:CC:DD:EE:FF" form; getRemoteDevice throws
		// IllegalArgumentException otherwise.
		BluetoothDevice device = mBluetooth.getRemoteDevice(address);

		mBlueToothClient = new BlueToothClient(device);
		boolean ret = mBlueToothClient.connect();
		
		return ret;
	}
	//按文件中的地址打开蓝牙
	public boolean openSavedAddress()
	{
		String filename = "/sdcard/ZyDiagSys/bladdr.txt";
		String fileData = "00:11:22:33:44:55";
		// Falls back to the built-in address when the file is missing; the file's trimmed content
		// must be a MAC address, as getRemoteDevice requires.
		if(FileUtil.isFileExist(filename))
		{
			fileData = FileUtil.readFile(new File(filename));
			fileData =fileData.trim();
			Log.e("bluename=",fileData );
		}
		else{fileData = "00:11:22:33:44:55";}
		final BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
		
		if(mBluetooth == null){
			return false;
		}
		if(mBluetooth.isEnabled() == false){
			mBluetooth.enable();
			try {     
				Thread.sleep(2000);     
				} catch (InterruptedException e) {     
				e.printStackTrace();     
			} 
		}
		if(mBluetooth.isDiscovering()){   
	       mBluetooth.cancelDiscovery();
		}
		while(mBluetooth.startDiscovery() == false && mBluetooth.isEnabled())
		{
			Log.e("BlueTooth", "尝试失败");
			try 
			{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
		mBluetooth.cancelDiscovery();
		
		BluetoothDevice device = mBluetooth.getRemoteDevice(fileData);

		mBlueToothClient = new BlueToothClient(device);
		boolean ret = mBlueToothClient.connect();
		
		return ret;
	}
	/**
	 * Unlike the other open methods, skips discovery and picks only from bonded devices, so the
	 * device must already be paired.
	 */
	public boolean open()
	{
		String filename = "/sdcard/ZyDiagSys/seria.txt";
		String fileData = "VCI-000002";
		// The file holds a device name prefix, not an address; without the file the built-in
		// prefix is used.
		if(FileUtil.isFileExist(filename))
		{
			fileData = FileUtil.readFile(new File(filename));
			fileData =fileData.trim();
			Log.e("bluename=",fileData );
		}
		final BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
		
		if(mBluetooth == null){
			return false;
		}
		if(mBluetooth.isEnabled() == false){
			mBluetooth.enable();
			try {     
				Thread.sleep(2000);     
				} catch (InterruptedException e) {     
				e.printStackTrace();     
			} 
		}
		// 在已配对设备中查找名称以该前缀开头的设备
		Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		boolean ret;
		for (BluetoothDevice bt : devices) 
		{
			// The first bonded device in set order whose name starts with the prefix is connected;
			// no match returns false.
			if(bt.getName().startsWith(fileData))
			{
				mBlueToothClient = new BlueToothClient(bt);
				ret = mBlueToothClient.connect();
				return ret;
			}	
		}
		
		return false ;
	}
	
	//接收数据
	public byte[] receive()
	{
		if(mBlueToothClient != null)
		{
			int len = mBlueToothClient.receiveData(mReceiveBuffer);
			// A length of -1 (no client data or an error) gives null and 0 gives an empty array;
			// for example a read of 5 bytes returns a new 5-byte copy, leaving the shared buffer
			// free for the next call.
			if(len > -1)
			{
				byte[] data = new byte[len];
				for(int i=0; i<len; ++i)
				{
					data[i] = mReceiveBuffer[i];
				}
				return data;
			}
		}
		
		return null;
	}
	
	//发送
	public int send(byte[] data)
	{
		if(mBlueToothClient != null)
		{
			return mBlueToothClient.sendData(data);
		}
		
		// 1 matches the client's failure code when nothing is open.
		return 1;
	}
	
}
