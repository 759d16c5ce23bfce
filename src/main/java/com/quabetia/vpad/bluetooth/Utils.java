/*
 * Converts the byte data sent over Bluetooth: hex text to and from byte arrays, and ints and
 * floats to and from 4 little-endian bytes. A private pair turns an int bit mask into the names of
 * its set bits, looked up in a map.
 */
package com.quabetia.vpad.bluetooth;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class Utils 
{
	/**
	 * Uses the direct entry when it is non-empty; otherwise joins the names of each set bit, each
	 * followed by "|". For example b = 5 with no entry for 5 gives map(1) + "|" + map(4) + "|"; a
	 * bit with no entry adds the text null.
	 */
	private static String getHashMapValue(HashMap<Integer, String> hashmap, int b)
	{
		String na = hashmap.get(b);
		if ( TextUtils.isEmpty(na) )
		{
			List<Integer> list = getElement(b);
			na = "";
			for(int i = 0; i < list.size(); i++)
			{
				na += hashmap.get(list.get(i));
				na += "|";
			}
		}
		return na;
	}
	
	private static List<Integer> getElement(int a) 
	{
		List<Integer> list = new ArrayList<Integer>();
		// Lists set bits from lowest to highest; for bit 31 the AND result is negative, so that
		// bit is never listed.
		for (int i = 0; i < 32; i++) 
		{
			int it = 1 << i;
			if ((a & it ) > 0) {
				list.add(it );
			}
		}
		return list;
	}
	
	
	//将数组转换成string
	public static String bytesToHexString(byte[] src)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        // Lower-case, two digits per byte, no separator: {0x0A, 0xFF} gives "0aff". Null or empty
        // input gives null.
        if (src == null || src.length <= 0)
        {
            return null;
        }
        for (int i = 0; i < src.length; i++)
        {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2)
            {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
	//将数组转换成string,带空格
	public static String bytesToHexString1(byte[] src)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0)
        {
            return null;
        }
        for (int i = 0; i < src.length; i++)
        {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2)
            {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            // Every byte, the last included, is followed by a space: {0x0A, 0xFF} gives "0a ff ".
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }
	//将字符串转换成2进制数组
	public static byte[] HexStringTobytes(String str)
	{
		// Pairs hex digits into bytes, mid holding the high nibble and count the digits seen so
		// far; any other character is a separator. A lone digit before a separator becomes one
		// byte, so "A,1B" gives {0x0A, 0x1B}. A lone digit at the end of the string is dropped, so
		// "123" gives {0x12}.
		byte mid = 0;
		int count = 0;
		
		ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
		
		// Null or empty input gives null, while a string with no hex digits gives an empty array.
		if(str != null && str.length() > 0)
		{
			char[] vArray = str.toCharArray();
			for(char v : vArray)
			{
				byte value = 0;
				//0-9
				if(v >= 0x30 && v <= 0x39)
				{
					++count;
					value = (byte)(v - 0x30);
				}
				//a-f
				else if(v >= 0x61 && v <= 0x66)
				{
					++count;
					value = (byte)(v - 0x61 + 10);
				}
				//A-F
				else if(v >= 0x41 && v <= 0x46)
				{
					++count;
					value = (byte)(v - 0x41 + 10);
				}
				//单个数字后跟分隔符时按一个字节处理
				else if(count == 1)
				{
					value = mid;
					mid = 0;
					count = 2;
				}
				else
				{
					// A separator with count 0 just keeps mid, so runs of separators change
					// nothing.
					value = mid;
				}
				
				if(count == 2)
				{
					count = 0;
					value = (byte) ((mid << 4) + value);
					buffer.append(value);
				}
				else
				{
					mid = value;
				}
			}
		}
		else
		{
			return null;
		}
		return buffer.toByteArray();
	}
	//四个八位数组成一个整数
	public static int byte2int(byte[] b)   
	{    
		// Little-endian, b[0] being the lowest byte: {0x01, 0x02, 0, 0} gives 513. Needs at least
		// 4 bytes.
		return b[0] & 0xFF |    
		(b[1] & 0xFF) << 8 |    
		(b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;    
    }  
	//将一个浮点数转换成数组并反转
	public static byte[] float2byte(float f)
	{
        int fbit = Float.floatToIntBits(f);
		
		byte[] b = new byte[4];  
		for (int i = 0; i < 4; i++) 
		{  
			// The loop stores the bits big-endian (shifts 24, 16, 8, 0), and the swap below
			// reverses them to little-endian, the order byte2float reads: 1.0f, bits 0x3F800000,
			// ends as {0x00, 0x00, 0x80, 0x3F}.
			byte offset = (byte) (32 - (i + 1) * 8);
		    b[i] = (byte) (fbit >> offset); 
		}

		byte[] b1 = new byte[4];   
		System.arraycopy(b, 0, b1, 0, 4);   
		for(int i = 0; i < 2; i ++)
		{
			byte b2 = b1[i];   
			b1[i] = b1[b.length - i - 1];   
			b1[b.length - i - 1] = b2;
		}
		return b1;
	}
	//从8位数组的某一位往后4个8位数组合成一个4字节浮点数
	public static float byte2float(byte[] b,int a) 
	{   
		// Reads b[a] to b[a+3] as little-endian bits, so a must leave 4 bytes in the array.
		long aa = (b[0 + a] & 0xff) | (b[1 + a] & 0xff) << 8 | (b[2 + a] & 0xff) << 16 | (b[3 + a] & 0xff) << 24;
		return Float.intBitsToFloat((int) aa);   
		
	} 
	//将一个整数转换成数组
	public static byte[] int2byte(int res) 
	{
		// Little-endian, the inverse of byte2int: 513 gives {1, 2, 0, 0}.
		byte[] targets = new byte[4];
		 
		targets[0] = (byte) (res & 0xff);// 最低位   
		targets[1] = (byte) ((res >> 8) & 0xff);// 次低位   
		targets[2] = (byte) ((res >> 16) & 0xff);// 次高位   
		targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。   
		return targets;   
	} 
}
