/*
 * Loads named addresses from native code: the first entry is a header returned to the caller, and
 * each later entry holds a name and a number.
 */
package com.quabetia.vpad;

public class Act {
	private int actItemNum;
	private String[] actItemListName;
	private long[] actItemListAddr;
	
	public String init(long actAdr)
	{
		String[] tmpStr = jniGetActItemInfo(actAdr);
		actItemListName = new String[tmpStr.length];
		actItemListAddr = new long[tmpStr.length];
		String head = tmpStr[0];
		if(tmpStr.length>1)
		{
			int i = 1;
			for(i=1; i<tmpStr.length; i++)
			{
				// Entries split at the first two double quotes, e.g. Fan""4096 gives name Fan and
				// address 4096.
				actItemListName[i-1] = tmpStr[i].substring(0, 
						tmpStr[i].indexOf("\"\""));
				actItemListAddr[i-1] = Long.parseLong(tmpStr[i].substring(
						tmpStr[i].indexOf("\"\"")+2, tmpStr[i].length()));
			}
			actItemNum = tmpStr.length-1; 
		}
		else
		{
			actItemNum = 0;
		}
		return head;
	}
	
	public int getItemNum()
	{
		return actItemNum;
	}
	
	public String[] getItemListName()
	{
		return actItemListName;
	}
	
	public long getItemAddr(int index)
	{
		return actItemListAddr[index];
	}
	private native String[] jniGetActItemInfo(long addr);
}
