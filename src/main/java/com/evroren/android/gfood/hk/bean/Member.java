/*
 * Serializable holder of ten public string fields covering a member's name, company, area, address
 * and contact details.
 */
package com.evroren.android.gfood.hk.bean;

import java.io.Serializable;

public class Member implements Serializable {

	public String lastName;
	public String firstName;

	public String call;
	public String company;

	public String area;
	public String address;

	public String email;
	public String telPhone;
	public String fax;
	public String mobilePhone;

}
