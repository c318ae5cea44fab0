package com.lorvonex.banlance.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeDataBean implements Serializable {

    /**
     * 		authCount=2,
     * 		userBelongShop=1,
     * 		shopNum=1122323,
     * 		state=2,
     * 		shopState=-1,
     * 		predictionPermission=1,
     * 		userId=1,
     * 		area=浙江-杭州,
     * 		name=店铺名,也是用户名
     * 		intro=店铺简介,
     * 		up=0,
     * 		provinceId=3,
     * 		money=1110.0,
     * 		score=1000,
     * 		cityId=5,
     * 		userCount=6,
     */

    public int code;
    public String msg;
    public Result result;

/**
 * This is an inner class. Serializing it also writes the enclosing HomeDataBean, so both must stay
 * Serializable.
 */
public class Result implements Serializable{
    /**
     * 状态1 未实名认证     2实名认证中       3认证失败    4已实名认证
     */
    public int state;
    public String tel;
    public String area;
    public String idCardImg;
    public String provinceId;
    public String cityId;
    public int userCount;
    public int authCount;
    public String intro;
    public ArrayList<String> headImgList;
    public String idCard;
    /**
     * 店铺状态  -1无店铺 0待审核 1已通过 2未通过
     */
    public int shopState;
    /**
     * 是否预测：1是 0否
     */
    public String predictionPermission;
    /**
     * 是否店铺成员：1是 0否
     */
    public int userBelongShop;
    public String shopNum;
    /**
     * According to the sample, name is both the shop name and the user name.
     */
    public String name;
    public int userId;
    public String reason;
    public String shopImg;
    public String headImg;
    public String authNum;
    public String license;
    public String userName;
}
}
