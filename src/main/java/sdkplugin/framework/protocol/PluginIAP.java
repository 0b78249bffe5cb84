/*
 * Sends in-app purchases through the SDK handle that PluginAgent stores in its static mIGPApi.
 * payForProduct reads order, item, price, server and role fields from the caller's map and logs
 * them in debug mode. It then parses the numeric fields on the calling thread and builds a
 * GPSDKGamePayment on the UI thread, which it hands to buy together with mPayObsv. The observer
 * only logs one line per result code. A purchase therefore needs PluginAgent's init callback to
 * have set mIGPApi beforehand.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.IGPPayObsv;

import java.util.HashMap;

import fendebex.framework.protocol.OnlySDKIAP;

public final class PluginIAP extends OnlySDKIAP {
    
    public PluginIAP() {
        // The channel name serves as the log tag for every debug line written below.
        _channelName = "xxgp";
    }

    @Override
    public String getPluginVersion() {
        // The version comes from GPApiFactory.getGPApi(), not from PluginAgent.mIGPApi.
        return GPApiFactory.getGPApi().getVersion();
    }
    
    @Override
    public void releaseData() {
        super.releaseData();
    }
    
    /**
     * 游网支付接口订阅观察者
     */
    
    private IGPPayObsv mPayObsv = new IGPPayObsv() {

        // A null result is dropped without any log.
        @Override
        public void onPayFinish(GPPayResult payResult) {
            if (payResult == null) {
                return;
            }
            showPayResult(payResult);
        }
    };
    
    /**
     * Each known error code prints a fixed status line, and any other code prints the result's
     * toString. Nothing else happens here: no state changes and no listener is called.
     */
    void showPayResult(GPPayResult payResult) {
        switch (payResult.mErrCode) {
            case 1:
                System.out.println("支付回调:用户被限制");
                break;
            case 6:
                System.out.println("支付回调:后台正在轮循购买");
                break;
            case 2:
                System.out.println("支付回调:余额不足");
                break;
            case 1000:
                System.out.println("支付回调:其他错误");
                break;
            case -2:
                System.out.println("支付回调:参数错误");
                break;
			case 5:
			    System.out.println("支付回调:服务器错误");
			    break;
			case 0:
                System.out.println("支付回调:购买成功");
				break;
			case 3:
                System.out.println("支付回调:该订单已经完成");
				break;
			case 7:
                System.out.println("支付回调:后台购买成功");
				break;
			case 8:
                System.out.println("支付回调:后台购买超时");
				break;
			case -1:
                System.out.println("支付回调:无登陆");
				break;
			case 4:
                System.out.println("支付回调:用户取消");
				break;
			case 9:
                System.out.println("支付回调:登录态失效");
				break;

			default: {
                System.out.println("支付回调:未知错误 " + payResult.toString());
                break;
            }
        }
    }

    /**
     * @param productsInfo [required] product information
     */
    @Override
    public void payForProduct(HashMap<String, String> productsInfo) {
        // A null map returns at once, so nothing is sent and nothing is reported.
        if (productsInfo == null) {
            return;
        }

        // HashMap.get returns null for any missing key, and each branch below handles that null.
        String str_orderID  = productsInfo.get("orderNo"); 
        String str_itemId = productsInfo.get("itemId");
        String str_commodityName_orignal = productsInfo.get("itemName");
        String str_itemCnt = productsInfo.get("itemNum");
        String str_totalPay = productsInfo.get("price");
        
        String str_serviceId = productsInfo.get("serviceID");
        String str_serviceName = productsInfo.get("serviceName");
        
        String str_extra1 = productsInfo.get("payType");
        String str_roleName = productsInfo.get("roleName");
        String str_roleId = productsInfo.get("roleID");
        String str_rate = productsInfo.get("rate");
        String str_roleLevel = productsInfo.get("roleLevel");
        
        String userID = productsInfo.get("userID");
        String accessToken = productsInfo.get("accessToken");
        String str_payCBUrl = productsInfo.get("payCallbackURL");
        
        
        String str_extra3 = productsInfo.get("appName");

        String str_itemKind;
        try {
            str_itemKind = productsInfo.get("itemKind");
        } catch (Exception e) {
            e.printStackTrace();
            str_itemKind = "";
        }

        // In debug mode each field is logged either with its value or as "null", one line per key.
        if (_isDebugMode) {
            Log.d(_channelName,"payForProduct");
            if (str_orderID == null) {
                Log.d(_channelName, "orderNo: null");
            } else {
                Log.d(_channelName,"orderNo: " + str_orderID);
            }
            if (str_itemId == null) {
                Log.d(_channelName, "itemId: null");
            } else {
                Log.d(_channelName,"itemId: " + str_itemId);
            }
            if (str_commodityName_orignal == null) {
                Log.d(_channelName, "itemName: null");
            } else {
                Log.d(_channelName,"itemName: " + str_commodityName_orignal);
            }
            if (str_itemCnt == null) {
                Log.d(_channelName, "itemNum: null");
            } else {
                Log.d(_channelName,"itemNum: " + str_itemCnt);
            }
            if (str_totalPay == null) {
                Log.d(_channelName, "price: null");
            } else {
                Log.d(_channelName,"price: " + str_totalPay);
            }
            if (str_serviceId == null) {
                Log.d(_channelName, "serviceID: null");
            } else {
                Log.d(_channelName,"serviceID: " + str_serviceId);
            }
            if (str_extra1 == null) {
                Log.d(_channelName, "payType: null");
            } else {
                Log.d(_channelName,"payType: " + str_extra1);
            }
            if (str_roleName == null) {
                Log.d(_channelName, "roleName: null");
            } else {
                Log.d(_channelName,"roleName: " + str_roleName);
            }
            if (str_roleId == null) {
                Log.d(_channelName, "roleID: null");
            } else {
                Log.d(_channelName,"roleID: " + str_roleId);
            }
            if (str_rate == null) {
                Log.d(_channelName, "rate: null");
            } else {
                Log.d(_channelName,"rate: " + str_rate);
            }
            if (str_roleLevel == null) {
                Log.d(_channelName, "str_roleLevel: null");
            } else {
                Log.d(_channelName,"str_roleLevel: " + str_roleLevel);
            }
            if (userID == null) {
                Log.d(_channelName, "userID: null");
            } else {
                Log.d(_channelName,"userID: " + userID);
            }
            if (accessToken == null) {
                Log.d(_channelName, "accessToken: null");
            } else {
                // The token's value is never written to the log, only the fact that it is present.
                Log.d(_channelName,"accessToken: ***");
            }
            if (str_payCBUrl == null) {
                Log.d(_channelName, "payCallbackURL: null");
            } else {
                Log.d(_channelName,"payCallbackURL: " + str_payCBUrl);
            }
            if (str_extra3 == null) {
                Log.d(_channelName, "appName: null");
            } else {
                Log.d(_channelName,"appName: " + str_extra3);
            }
            if (str_itemKind == null) {
                Log.d(_channelName, "itemKind: null");
            } else {
                Log.d(_channelName,"itemKind: " + str_itemKind);
            }
            if (str_serviceName == null) {
                Log.d(_channelName, "str_serviceNameString: null");
            } else {
                Log.d(_channelName,"str_serviceNameString: " + str_serviceName);
            }
        }
        
        // Price and count are parsed here, on the caller's thread, so missing or malformed values
        // throw to the caller and nothing is sent.
        final int item_num_final = Integer.parseInt(str_itemCnt);
        // Example: a price of "6.50" becomes 6.5f, while an absent itemNum makes parseInt(null)
        // throw before any later step runs.
        final float price_final = Float.parseFloat(str_totalPay);
        final String item_id_final = str_itemId;
        final String server_id_final = str_serviceId;
        // A missing order number becomes "", and that empty string is sent as the serial number.
        final String order_no_final = str_orderID == null ? "" : str_orderID;

        // numeric fields must parse; malformed values throw NumberFormatException here
        if (str_itemId != null && !str_itemId.equals("")) {
            // The item ID must be numeric text: "1001" passes and "A1" throws here, even though
            // mItemId later receives the string unchanged.
            Integer.valueOf(str_itemId).intValue();
        }
        if (str_itemCnt != null && !str_itemCnt.equals("")) {
            Integer.valueOf(str_itemCnt).intValue();
        }
        if (str_totalPay != null && !str_totalPay.equals("")) {
            Float.valueOf(str_totalPay).floatValue();
        }
        if (str_serviceId != null && !str_serviceId.equals("")) {
            // serviceID is checked only when present. A null value stays null in mServerId and
            // mReserved, unlike the name fields below, which default to "".
            Integer.valueOf(str_serviceId).intValue();
        }

        // Missing item name, role name, server name and role ID are each replaced by "", so these
        // payment fields never receive null.
        final String item_name_final = str_commodityName_orignal == null ? "" : str_commodityName_orignal;
        final String role_name_final = str_roleName == null ? "" : str_roleName;
        final String str_powerName_name = str_serviceName == null ? "" : str_serviceName;
        final String str_roleId_id = str_roleId == null ? "" : str_roleId;

        // Like the other numeric fields, roleLevel must parse as an integer when it is present, or
        // the call throws before anything is sent.
        if (str_roleLevel != null && !str_roleLevel.equals("")) {
            Integer.valueOf(str_roleLevel).intValue();
        }
        
        // The payment is built and sent on the UI thread.
        _activity.runOnUiThread(new Runnable() {
            // Every value captured here is final and was prepared before posting.
            // PluginAgent.mIGPApi is read only when this runs, and it must be set by then.
            public void run() {
                GPSDKGamePayment payment = new GPSDKGamePayment();
                // The item name fills both the payment description and the item name.
                payment.mPaymentDes = item_name_final;
                payment.mItemName = item_name_final;
                payment.mItemPrice = price_final;
                payment.mItemCount = item_num_final;
                payment.mCurrentActivity = _activity;
                payment.mSerialNumber = order_no_final;
                //待支付的商品在游戏内的id
                payment.mItemId = item_id_final;
                // 游戏中划分的此区服对应的id
                payment.mServerId = server_id_final;
                payment.mServerName = str_powerName_name;
                // 当前角色id
                payment.mPlayerId = str_roleId_id;
                // 游戏内角色名称
                payment.mPlayerNickName = role_name_final;
                // mRate is the constant 10 for every payment.
                payment.mRate = 10;
                // The reserved field carries the same server ID as mServerId.
                payment.mReserved = server_id_final;
                // 支付观察者
                PluginAgent.mIGPApi.buy(payment, mPayObsv);

            }
        });
    }
    
    @Override
    public boolean isSupportFunction() { 
        // Reports payment as supported.
        return true;
    }
}
