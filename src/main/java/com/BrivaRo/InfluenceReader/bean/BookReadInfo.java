/*
 * Records a book's reading progress and local file path, with its BookInfo loaded through an
 * xUtils Finder link.
 */
package com.BrivaRo.InfluenceReader.bean;

import com.lidroid.xutils.db.annotation.Finder;

public class BookReadInfo extends BaseEntity {
	//图书阅读状态(0:未阅读，1:阅读中，2:阅读完成)
	public static final int unRead = 0;
	public static final int isReading = 1;
	public static final int isComplete = 2;
	
	public int readingState;
	public String filePath;
	
	/**
	 * Finder matches BookInfo rows whose readId column equals this entity's id column.
	 */
	@Finder(targetColumn="readId", valueColumn="id")
	public BookInfo bookInfo;

	public int getReadingState() {
		return readingState;
	}
	public void setReadingState(int readingState) {
		this.readingState = readingState;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	
}
