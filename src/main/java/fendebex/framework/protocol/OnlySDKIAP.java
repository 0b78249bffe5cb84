/*
 * Abstract payment plugin that keeps one pay-result listener for its subclasses and defines the
 * key names used in payment parameter maps. Subclasses must implement payForProduct, which
 * receives a string map. FendeBexAgent calls releaseData on it during release, and the default
 * here does nothing. The plugin name is fixed as "IAPPlugin", and the extension and
 * server-completion hooks default to no support and no action.
 */
package fendebex.framework.protocol;

import java.util.HashMap;

import fendebex.framework.listener.PayResultListener;

public abstract class OnlySDKIAP extends FendeBexProtocol {
    
    /**
     * Starts as null; setResultListener replaces it and getPayResultListener returns whatever was
     * last set, so subclasses should check it for null before reporting a result.
     */
    protected PayResultListener 				_listenerPayResult = null;							// 支付结果 回调监听器

    
    /**
     * String constants naming the entries of payment parameter maps; each value equals the word
     * after the _paykey_ prefix.
     */
    public static final String                  _paykey_appName = "appName";
    public static final String                  _paykey_serverName = "serverName";
    public static final String                  _paykey_userID = "userID";
    public static final String                  _paykey_itemKind = "itemKind";
    public static final String                  _paykey_itemName = "itemName";
    public static final String                  _paykey_itemId = "itemId";
    public static final String                  _paykey_itemNum = "itemNum";
    public static final String                  _paykey_orderNo = "orderNo";
    public static final String                  _paykey_price = "price";
    public static final String                  _paykey_money = "money";
    public static final String                  _paykey_currencyName = "currencyName";
    public static final String                  _paykey_rate = "rate";
    public static final String                  _paykey_roleID = "roleID";
    public static final String                  _paykey_roleName = "roleName";
    public static final String                  _paykey_roleLevel = "roleLevel";
    public static final String                  _paykey_vipLevel = "vipLevel";
    public static final String                  _paykey_factionName = "factionName";
    public static final String                  _paykey_serviceName = "serviceName";
    public static final String                  _paykey_serviceID = "serviceID";
    public static final String                  _paykey_payType = "payType";
    public static final String                  _paykey_payTime = "payTime";
    public static final String                  _paykey_payCallbackURL = "payCallbackURL";
    public static final String                  _paykey_guid = "guid";
    public static final String                  _paykey_totalGoods = "totalGoods";
    public static final String                  _paykey_remainGoods = "remainGoods";
    public static final String                  _paykey_extraGoods = "extraGoods";
    public static final String                  _paykey_roleCreateTime = "roleCreateTime";
    public static final String 					_paykey_openID = "openID";
    public static final String 					_paykey_accessToken = "accessToken";
    public static final String 					_paykey_authToken = "authToken";
    public static final String 					_paykey_wechatId = "wechatId";
    
    /**
     * PayResult Listener : 设置、获取 支付数据监听器。
     */
    public final void setResultListener(PayResultListener sdkLisener) {
        _listenerPayResult = sdkLisener;
    }
    
    public final PayResultListener getPayResultListener() {
    	return _listenerPayResult;
    }
    
    
    /** 接口 ：支付
    */
	public abstract void payForProduct(HashMap<String,String> people);
	
	
    // 支付 插件 释放
    public void releaseData() {
    	
    }
    
	/**
	 * Returns a fixed name that does not depend on the subclass unless the subclass overrides it.
	 */
	@Override
	public String getPluginName() {
		return "IAPPlugin";
	}
	
	/**
	 * Takes no argument, unlike the agent's isSupportFunction, and reports no support by default.
	 */
	public boolean isSupportFunction() {
		return false;
	}
	
	
	/**
	 * An empty default that ignores the map it is given; subclasses override it to act once the
	 * server side has finished.
	 */
	public void OnServerDealComplet(HashMap<String, String> people) {
		
	}
	
}
