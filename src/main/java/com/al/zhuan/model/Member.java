/*
 * Serializable bean for the signed-in account: id, user name, token, amount text, password,
 * account, Alipay name, two int flags and an app id, each with a setter and a getter. The
 * activities read getId and getToken to build request and share parameters.
 */
package com.al.zhuan.model;

import java.io.Serializable;

public class Member implements Serializable {
	private int Id;
	private String UserName;
	private String Token;
	/**
	 * Public, so it can be read or written directly as well as through getAmount and setAmount.
	 */
	public String Amount;
	private String Pwd;
	private String Account;
	private String AlipayName;
	private int Close;
	private int Freeze;
	private String AppID;

	public void setId(int id) {
		this.Id = id;
	}

	public int getId() {
		return Id;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getUserName() {
		return UserName;
	}

	public void setToken(String token) {
		this.Token = token;
	}

	public String getToken() {
		return Token;
	}

	public void setAmount(String amount) {
		this.Amount = amount;
	}

	public String getAmount() {
		return Amount;
	}

	public void setPwd(String pwd) {
		this.Pwd = pwd;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setAccount(String account) {
		this.Account = account;
	}

	public String getAccount() {
		return Account;
	}

	public void setAlipayName(String alipayName) {
		this.AlipayName = alipayName;
	}

	public String getAlipayName() {
		return AlipayName;
	}

	public void setClose(int close) {
		this.Close = close;
	}

	/**
	 * The getters for Close and Freeze are spelled GetClose and GetFreeze, so callers and any
	 * lookup by property name must use those exact names.
	 */
	public int GetClose() {
		return Close;
	}

	public void setFreeze(int freeze) {
		this.Freeze = freeze;
	}

	public int GetFreeze() {
		return Freeze;
	}

	public void setAppID(String appID) {
		this.AppID = appID;
	}

	public String getAppID() {
		return AppID;
	}

}
