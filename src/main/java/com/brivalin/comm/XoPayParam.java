/*
 * Holds payment parameters. The order id belongs to each instance, while account, role, test flag,
 * payment type and server id are static fields shared by every instance and every caller. Because
 * set_accountid also overwrites the role id, a distinct role id must be set after the account id.
 */
package com.brivalin.comm;

public class XoPayParam {
    private String _orderid;
    /**
     * Protected and static, so subclasses and classes in this package can write the shared role id
     * directly.
     */
    protected static String _roleid;
    private static String _accountid;
    private static String _testflag= "1";  //测试标志位
    private static String _payType;  //支付类型，1:支付宝支付  2：其他
    private static String _serverid = "1"; //服务器ID，默认为1

    /**
     * 设置支付时的服务器ID
     * @param serverid 服务器id
     */
    public static void set_serverid(String serverid){
        _serverid = serverid;
    }

    public static void set_testflag(String flag){
        _testflag = flag;
    }

    /**
     * Only the exact string compared here maps to "1", and anything else maps to "2". A null
     * paytype throws NullPointerException, and get_payType returns null until this has run once.
     */
    public static void set_payType(String paytype){
        if(paytype.equals("alipay")){
            _payType="1";
        }else{
            _payType="2";
        }
    }

    public static String get_accountid(){
        return _accountid;
    }

    public static String get_roleid(){
        return _roleid;
    }

    public static String get_testflag() { return _testflag; }

    public static String get_payType() { return _payType; }

    public String get_orderid(){
        return _orderid;
    }
    /**
     * An instance getter over a static field, so every instance returns the same server id.
     */
    public String get_serverid(){ return _serverid; }

    public void set_accountid(String accountid){
        _accountid = accountid;
        _roleid  = accountid; //默认角色id=账号id
    }

    public void set_orderid(String orderid){
        _orderid = orderid;
    }

    public void set_param_(String orderid, String roleid){
        set_orderid(orderid);
        _roleid = roleid;
    }


}
