/*
 * id has no setter and keeps its constructed value. The other three fields can be updated in
 * place, so one object can stay in a list while its values change.
 */
package com.quabetia.vpad;

/**
 * 数据流项: 名称, 值, 单位, 范围("low~high", 无范围为" ")
 */
public class MyStr {
	private String id;
	private String statu;
	private String text;
	private String stand;

	public MyStr(String id, String statu, String text, String stand) {
		this.id = id;
		this.statu = statu;
		this.text = text;
		this.stand = stand;
	}

	public String getId() {
		return id;
	}

	public String getStatu() {
		return statu;
	}

	public void setStatu(String statu) {
		this.statu = statu;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStand() {
		return stand;
	}

	public void setStand(String stand) {
		this.stand = stand;
	}
}
