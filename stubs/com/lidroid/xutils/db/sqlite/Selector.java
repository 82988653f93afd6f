package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in for xUtils 2's Selector (the library can't be had): which bean class, an optional
 * WhereBuilder and an optional ORDER BY, read by DbUtils.findFirst/findAll.
 */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.where = whereBuilder;
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		this.orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
