/*
 * Serializable holder for one content column, with the cid and name parsed from the server's list
 * in QuickEarnActivity, plus an int Checked flag.
 */
package com.al.zhuan.model;

import java.io.Serializable;

public class Interest implements Serializable {
	private int Cid;
	private String Name;
	private int Checked;

	public void setCid(int cid) {
		Cid = cid;
	}

	public int getCid() {
		return Cid;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getName() {
		return Name;
	}

	public void setChecked(int checked) {
		Checked = checked;
	}

	public int getChecked() {
		return Checked;
	}

}
