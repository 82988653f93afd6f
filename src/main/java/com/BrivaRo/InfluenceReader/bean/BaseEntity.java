/*
 * Holds only an integer id, which is 0 until set, for the classes that extend it.
 */
package com.BrivaRo.InfluenceReader.bean;

/**
 * 实体基类：数据库主键 id
 */
public class BaseEntity {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
