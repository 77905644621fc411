/*
 * Describes one product, either as catalogue data or as a shopping-cart line, and carries the
 * table and column names of the local cart table. MySQLite creates that table from these
 * constants. ShopCartMgr.getAllShopCart fills only the stored fields (sqlId, id, name, image,
 * number, price, selection, buy count), so stock, unit price, big image, kind, person count and
 * both lists keep their defaults on objects read from the cart.
 */
package com.evroren.android.gfood.hk.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {

    public int productId;//产品编号

    public String productName;//产品名称

    public String productNo;//产品NO

    public String productImage;//产品图片

    public String productBigImage;//产品大图片

    public int stocks;//产品库存

    public double productPrice;//产品金额

    public double unitPrice;//产品单价

    public ArrayList<ProductParameter> productParameterList = new ArrayList<ProductParameter>();//产品参数

    public ArrayList<ProductDetail> productDetailList = new ArrayList<ProductDetail>();//RECIPE包含的零件

    public int productPersonNum = 1;// 套餐人数 默认 1人

    /**
     * In ShopCartMgr.getDinnerNum, kind 0 counts three meals per unit and kind 1 counts persons
     * times quantity times 1.1. Any other value counts zero.
     */
    public int productKind;//套餐类型 0:单品、1:套餐

    public int productBuyNum;//产品购买数量

    public String propertySelect;

    /**
     * Row _id of table_shopcart, set by getAllShopCart. ShopCartMgr.delete takes it as shopCartId
     * to remove one line.
     */
    public int sqlId;//产品在本地数据库中的ID

    @Override
    public String toString() {
        return "Product{" +
                "productId=" + productId +
                ", productName='" + productName + '\'' +
                ", productNo='" + productNo + '\'' +
                ", productImage='" + productImage + '\'' +
                ", productBigImage='" + productBigImage + '\'' +
                ", stocks=" + stocks +
                ", productPrice=" + productPrice +
                ", unitPrice=" + unitPrice +
                ", productParameterList=" + productParameterList +
                ", productDetailList=" + productDetailList +
                ", productPersonNum=" + productPersonNum +
                ", productKind=" + productKind +
                ", productBuyNum=" + productBuyNum +
                ", propertySelect='" + propertySelect + '\'' +
                ", sqlId=" + sqlId +
                '}';
    }

    /////////////////////dbhelper 所用常量///////////////////////////////
    // 表名
    public static final String TABLE = "table_shopcart";

    public static final String ID = "_id";

    public static final String PRODUCT_ID = "product_id";

    public static final String PRODUCT_NAME = "product_name";

    public static final String PRODUCT_NO = "product_no";

    public static final String PRODUCT_IMAGE = "product_image";

    public static final String PRODUCT_PRICE = "product_price";

    /**
     * With user id and product id, this identifies a cart line in update and findProduct. The same
     * product with a different selection is therefore a separate row.
     */
    public static final String PROPERTY_SELECT = "property_select";

    public static final String PRODUCT_PERSON_NUM = "product_person_num";

    /**
     * Owner of a cart row, stored as text. Every ShopCartMgr query filters on it, which keeps the
     * carts of different users apart.
     */
    public static final String PRODUCT_OF_USERID = "product_of_userid";

    public static final String PRODUCT_BUYNUM = "product_buynum";

    public static final String PRODUCT_KIND = "product_kind";
}
