/*
 * Holds one stream row as a plain bean with a default and a full constructor: id, status, text,
 * range, a numeric value and an int flag, each with a getter and setter. getFlag widens the int
 * flag to double.
 */
package com.quabetia.vpad;

public class StrTab
{
	private String id;
	private String statu;
	private String text;
	private String stand;
	private double val;
	private int flag;

	public StrTab()
	{

	}

	public StrTab(String id, String statu, String text, String stand,
			double val, int flag)
	{
		this.id = id;
		this.statu = statu;
		this.text = text;
		this.stand = stand;
		this.val = val;
		this.flag = flag;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getStatu()
	{
		return statu;
	}

	public void setStatu(String statu)
	{
		this.statu = statu;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getStand()
	{
		return stand;
	}

	public void setStand(String stand)
	{
		this.stand = stand;
	}

	public double getVal()
	{
		return val;
	}

	public void setVal(double val)
	{
		this.val = val;
	}

	public double getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

}
