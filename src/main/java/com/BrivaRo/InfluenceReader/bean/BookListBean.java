/*
 * Adds promotion data to a BaseEntity: an activity id, its start and end times and its old and new
 * prices, all stored as unchecked strings.
 */
package com.BrivaRo.InfluenceReader.bean;

/**
 * 图书列表实体
 */
public class BookListBean extends BaseEntity {
	private String activityId;		//活动编号
	private String  END;	//结束时间
	private String activityOldPrice;	//活动原价
	private String  START;			//开始时间
	/**
	 * Both prices are strings, so a discount such as 15.00 down to 10.00 must be parsed before
	 * subtracting.
	 */
	private String activityPrice;		//活动价格
	
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getEND() {
		return END;
	}
	public void setEND(String eND) {
		this.END = eND;
	}
	public String getActivityOldPrice() {
		return activityOldPrice;
	}
	public void setActivityOldPrice(String activityOldPrice) {
		this.activityOldPrice = activityOldPrice;
	}
	public String getSTART() {
		return START;
	}
	public void setSTART(String sTART) {
		this.START = sTART;
	}
	public String getActivityPrice() {
		return activityPrice;
	}
	public void setActivityPrice(String activityPrice) {
		this.activityPrice = activityPrice;
	}
	/**
	 * Prints only the five fields declared here; anything held by BaseEntity does not appear.
	 */
	@Override
	public String toString() {
		return "BookListBean [activityId=" + activityId + ", END=" + END
				+ ", activityOldPrice=" + activityOldPrice + ", START="
				+ START + ", activityPrice=" + activityPrice + "]";
	}
	
}
