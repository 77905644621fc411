/*
 * Plain data holder for one part in a product's productDetailList: id, number, name, two image
 * paths and a quantity held as text.
 */
package com.evroren.android.gfood.hk.bean;

public class ProductDetail {

    public int productDetailId;//零件编号

    public String productDetailNo;//零件号

    public String productDetailName;//零件名称

    public String productDetailImage;//零件图片

    public String productDetailBigImage;//零件大图片

    public String productDetailQuantity;//零件数量

    public String productDetailParamterName;

}
