/*
 * Pairs a region name with a list of Area entries, empty by default.
 */
package com.evroren.android.gfood.hk.bean;

import java.util.ArrayList;

public class RigisterArea {

	public String areaName;
	
	public ArrayList<Area> areaNameList = new ArrayList<Area>();

}
