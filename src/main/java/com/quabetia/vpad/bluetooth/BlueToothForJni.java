package com.quabetia.vpad.bluetooth;

import android.util.Log;

public class BlueToothForJni 
{
	private static BlueToothConnection BlueToothConnection = com.quabetia.vpad.bluetooth.BlueToothConnection.instance();
	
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
		return BlueToothConnection.close();
	}
	//连接已打开
	public static boolean isConnected()
	{
		return BlueToothConnection.isConnected();
	}
	//打开蓝牙连接
	public static boolean openBlueTooth1(final String name)
	{
		return BlueToothConnection.open1(name);
	}
	//打开蓝牙链接2
	public static boolean openBlueTooth() 
	{
		// Opens by the address in bladdr.txt, not by bonded device name.
		return BlueToothConnection.open2();
	}
	//读取蓝牙数据
	public static byte[] receiveFromBlueTooth()
	{
		return BlueToothConnection.receive();
	}
	//通过蓝牙发送数据
	public static int sendToBlueTooth(byte[] data)
	{
		return BlueToothConnection.send(data);
	}
}
