/*
 * Plain data holder pairing an area name with a double price.
 */
package com.evroren.android.gfood.hk.bean;

public class Area {

	public String areaName;

	public double areaPrice;//配送费

}
