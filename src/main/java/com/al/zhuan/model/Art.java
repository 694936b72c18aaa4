/*
 * Serializable value object for one shared item, holding its id, cover, title, tip, page URL and a
 * Cid that stays 0 unless set; ArtActivity reads one from the Intent extra "art". Equality and
 * hashing look only at Id and Title, so two instances that differ only in other fields count as
 * equal.
 */
package com.al.zhuan.model;

import java.io.Serializable;

public class Art implements Serializable {
	private int Id;
	private String Cover;
	private String Title;
	private String Tip;
	private String Url;
	private int Cid = 0;

	public String toString() {
		return "Art [Id=" + Id + ", Title=" + Title + "]";
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: Id 2 and a null Title give 31*1+2 = 33, then 31*33+0 = 1023; it uses the same
		// two fields as equals, which keeps the hash contract.
		result = prime * result + Id;
		result = prime * result + ((Title == null) ? 0 : Title.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Art other = (Art) obj;
		if (Id != other.Id)
			return false;
		if (Title == null) {
			if (other.Title != null)
				return false;
		} else if (!Title.equals(other.Title))
			return false;
		return true;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getId() {
		return Id;
	}

	public void setCover(String cover) {
		this.Cover = cover;
	}

	public String getCover() {
		return Cover;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getTitle() {
		return Title;
	}

	public void setTip(String tip) {
		this.Tip = tip;
	}

	public String getTip() {
		return Tip;
	}

	public void setUrl(String url) {
		this.Url = url;
	}

	public String getUrl() {
		return Url;
	}

	public void setCid(int cid) {
		this.Cid = cid;
	}

	public int getCid() {
		return Cid;
	}

}
