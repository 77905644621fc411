package com.evroren.android.gfood.hk.bean;

/**
 * One points redemption record; every field is kept as text, not as a number.
 */
public class GetPoint {

    public String gift;//礼品名称
    public String integral;//消耗积分
    public String integralMoney;//消耗积分对应的现金
    public String integralTime;//消耗积分的时间
    public String transForm;//礼品是否兑现

}
