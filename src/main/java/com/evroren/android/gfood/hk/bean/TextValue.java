/*
 * Pairs an integer text id with its string value.
 */
package com.evroren.android.gfood.hk.bean;

public class TextValue {

	public int textId;//文本ID
	
	public String textValue;//文本值
	
}
