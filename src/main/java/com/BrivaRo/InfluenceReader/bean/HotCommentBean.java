/*
 * Holds one comment record, the details of the book it refers to, and a nested Customer object for
 * the related account. Accessors store and return values as given, with no checks, copying or
 * conversion. Getters on uppercase fields such as getTITLE map to bean property names that stay
 * uppercase ("TITLE"), because the JavaBeans rule keeps a name unchanged when its first two
 * letters are capitals.
 */
package com.BrivaRo.InfluenceReader.bean;

public class HotCommentBean {

	private String TITLE;
	private String SUMMARY;
	private String ID;
	/**
	 * The only numeric field here; it starts at 0 rather than null, so an unset rating cannot be
	 * told apart from a rating of zero.
	 */
	private int RATING;
	private String BOOKID;
	private String USERID;
	private String SHELFID;
	private String BOOKNAME;
	private String COVERURL;
	private String BOOKSUMMARY;
	private String BOOKAUTHOR;
	/**
	 * Counts are kept as strings, so a caller doing arithmetic must parse them and handle null or
	 * non-numeric text itself.
	 */
	private String COLLECTNUM;
	private String REPLYNUM;
	private String UPDATED;
	
	/**
	 * Null until setCUSTOMER is called, so callers reading customer fields through getCUSTOMER
	 * need a null check.
	 */
	private Customer CUSTOMER;

	public String getUPDATED() {
		return UPDATED;
	}

	public void setUPDATED(String uPDATED) {
		UPDATED = uPDATED;
	}

	public Customer getCUSTOMER() {
		return CUSTOMER;
	}

	public void setCUSTOMER(Customer cUSTOMER) {
		CUSTOMER = cUSTOMER;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getSUMMARY() {
		return SUMMARY;
	}

	public void setSUMMARY(String sUMMARY) {
		SUMMARY = sUMMARY;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	

	public int getRATING() {
		return RATING;
	}

	public void setRATING(int rATING) {
		RATING = rATING;
	}

	public String getBOOKID() {
		return BOOKID;
	}

	public void setBOOKID(String bOOKID) {
		BOOKID = bOOKID;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public String getSHELFID() {
		return SHELFID;
	}

	public void setSHELFID(String sHELFID) {
		SHELFID = sHELFID;
	}

	public String getBOOKNAME() {
		return BOOKNAME;
	}

	public void setBOOKNAME(String bOOKNAME) {
		BOOKNAME = bOOKNAME;
	}

	public String getCOVERURL() {
		return COVERURL;
	}

	public void setCOVERURL(String cOVERURL) {
		COVERURL = cOVERURL;
	}

	public String getBOOKSUMMARY() {
		return BOOKSUMMARY;
	}

	public void setBOOKSUMMARY(String bOOKSUMMARY) {
		BOOKSUMMARY = bOOKSUMMARY;
	}

	public String getBOOKAUTHOR() {
		return BOOKAUTHOR;
	}

	public void setBOOKAUTHOR(String bOOKAUTHOR) {
		BOOKAUTHOR = bOOKAUTHOR;
	}

	public String getCOLLECTNUM() {
		return COLLECTNUM;
	}

	public void setCOLLECTNUM(String cOLLECTNUM) {
		COLLECTNUM = cOLLECTNUM;
	}

	public String getREPLYNUM() {
		return REPLYNUM;
	}

	public void setREPLYNUM(String rEPLYNUM) {
		REPLYNUM = rEPLYNUM;
	}


	/**
	 * A non-static inner class, so a Customer can only be created through an existing
	 * HotCommentBean (outer.new Customer()) and keeps a hidden reference to that instance.
	 */
	public class Customer {
		private String id;
		/**
		 * Public, unlike the other fields, so it can be assigned directly as well as through
		 * setUserName; both routes change the same value.
		 */
		public String userName;
		private String password;
		private String nickName;
		private String lastlogintime;
		private String userStatus;
		private String registerTime;
		/**
		 * start and pageSize are plain strings; nothing here converts or range-checks them.
		 */
		private String start;
		private String pageSize;
		private String loginType;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getLastlogintime() {
			return lastlogintime;
		}

		public void setLastlogintime(String lastlogintime) {
			this.lastlogintime = lastlogintime;
		}

		public String getUserStatus() {
			return userStatus;
		}

		public void setUserStatus(String userStatus) {
			this.userStatus = userStatus;
		}

		public String getRegisterTime() {
			return registerTime;
		}

		public void setRegisterTime(String registerTime) {
			this.registerTime = registerTime;
		}

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getPageSize() {
			return pageSize;
		}

		public void setPageSize(String pageSize) {
			this.pageSize = pageSize;
		}

		public String getLoginType() {
			return loginType;
		}

		public void setLoginType(String loginType) {
			this.loginType = loginType;
		}

	}

}
