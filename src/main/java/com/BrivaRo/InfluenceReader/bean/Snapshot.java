/*
 * Adds a snapshot identifier, the identifier of the page it belongs to, and that page's title on
 * top of BaseEntity.
 */
package com.BrivaRo.InfluenceReader.bean;

public class Snapshot extends BaseEntity {

	private String SnapshotId; /* 快照标识 */

	private String PageId; /* 所属页标识 */

	private String PageTitle; /* 页名称 */

	public String getPageId() {
		return PageId;
	}

	public void setPageId(String pageId) {
		PageId = pageId;
	}

	public String getSnapshotId() {
		return SnapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		SnapshotId = snapshotId;
	}

	public String getPageTitle() {
		return PageTitle;
	}

	public void setPageTitle(String pageTitle) {
		PageTitle = pageTitle;
	}

	@Override
	public String toString() {
		// Prints only the three fields declared here; nothing inherited from BaseEntity appears,
		// because super.toString() is not called.
		return "Snapshot [SnapshotId=" + SnapshotId + ", PageId=" + PageId
				+ ", PageTitle=" + PageTitle + "]";
	}
}
