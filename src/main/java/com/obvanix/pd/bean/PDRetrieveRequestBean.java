/*
 * Request payload holding a verification ticket, a random value and a data string. All three start
 * as empty strings, so the getters return "" rather than null until a value is set.
 */
package com.obvanix.pd.bean;

/**
 * 取回密码请求
 */
public class PDRetrieveRequestBean {
	private String vertifyTicket = "";
	private String vertifyRand = "";
	private String data = "";
	
	public String getVertifyTicket() {
		return vertifyTicket;
	}
	public void setVertifyTicket(String vertifyTicket) {
		this.vertifyTicket = vertifyTicket;
	}
	public String getVertifyRand() {
		return vertifyRand;
	}
	public void setVertifyRand(String vertifyRand) {
		this.vertifyRand = vertifyRand;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
