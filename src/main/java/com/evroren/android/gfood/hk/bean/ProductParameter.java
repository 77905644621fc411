/*
 * Holds one entry of a product's parameter list: string id and name.
 */
package com.evroren.android.gfood.hk.bean;

public class ProductParameter {

	public String productParameterId;//产品参数id

	public String productParameterName;//产品参数名称
	
}
