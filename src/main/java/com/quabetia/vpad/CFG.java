/*
 * A plain holder filled through setters. subId is an index into cfgItem. getCfgItem returns the
 * live list, so items added through it or through addCfgItem end up in the same list.
 */
package com.quabetia.vpad;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置项: 名称, 可选值列表, 当前选中值的序号
 */
public class CFG {
	private int id;
	private String itemName;
	private List<String> cfgItem = new ArrayList<String>();
	private int subId;

	public CFG() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void addCfgItem(String item) {
		cfgItem.add(item);
	}

	public List<String> getCfgItem() {
		return cfgItem;
	}

	public int getSubId() {
		return subId;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}
}
