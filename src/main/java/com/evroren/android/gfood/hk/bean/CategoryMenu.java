/*
 * Plain data holder for one category menu entry: numeric id, name and kind.
 */
package com.evroren.android.gfood.hk.bean;

public class CategoryMenu {

	public int categoryMenuId;

	public String categoryMenuName;

	public String categoryMenuKind;

}
