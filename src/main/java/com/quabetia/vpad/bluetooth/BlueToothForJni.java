/*
 * Exposes the shared connection through static methods, each passing straight to the singleton
 * captured when the class is initialised.
 */
package com.quabetia.vpad.bluetooth;

import android.util.Log;

public class BlueToothForJni 
{
	private static BlueToothConnection connection = BlueToothConnection.instance();
	
	//蓝牙请求成功
	public static final int SEND_RECEIVE_SUCCESS = 0;
	//蓝牙请求失败
	public static final int SEND_RECEIVE_FAILED = -1;
	//蓝牙请求断开连接
	public static final int DISCONNECTED = 1;
	//蓝牙关闭
	public static boolean closeBlueTooth()
	{
		Log.e("Blue", "closeetr");
		return connection.close();
	}
	//连接已打开
	public static boolean isConnected()
	{
		return connection.isConnected();
	}
	//打开蓝牙连接
	public static boolean openBlueTooth1(final String address)
	{
		// Opens by the given MAC address, while openBlueTooth uses the address saved in the file.
		return connection.openByAddress(address);
	}
	//打开蓝牙链接2
	public static boolean openBlueTooth() 
	{
		return connection.openSavedAddress();
	}
	//读取蓝牙数据
	public static byte[] receiveFromBlueTooth()
	{
		return connection.receive();
	}
	//通过蓝牙发送数据
	public static int sendToBlueTooth(byte[] data)
	{
		return connection.send(data);
	}
}
