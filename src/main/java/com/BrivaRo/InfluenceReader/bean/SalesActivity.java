/*
 * Plain serializable holder for one bundled book promotion. Ids, names, dates and the icon path
 * stay strings, while the two prices are doubles; nothing here checks that the dates are in order
 * or that the prices are non-negative.
 */
package com.BrivaRo.InfluenceReader.bean;

import java.io.Serializable;

/**
 * 促销活动（一组图书的打包价）。不是 Activity 界面。price 为 0 表示免费领取。
 */
public class SalesActivity implements Serializable {

	/**
	 * Kept fixed so that serialized instances still match after compatible field changes; changing
	 * this value makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 3150418839224867801L;

	private String actId;		// 活动编号
	private String actName;		// 活动名称
	private String startDate;	// 开始日期
	private String endDate;		// 结束日期
	private String icon;		// 图标（文件服务器上的相对路径）
	private double price;		// 活动价
	private double oldPrice;	// 原价，0 表示不显示

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}
}
