/*
 * Builds the server calls. Most methods append an endpoint path to Basic_Url, put their arguments
 * into a HashMap and send it through CustomHttpClient.get, so every parameter travels in the query
 * string. Replies arrive on the given StringCallback, or on a FileCallBack for the APK download.
 * Basic_Url is a public, non-final static that is read at call time; it takes its default unless
 * the appserver.url system property is set. Some methods check connectivity first, and when
 * offline they dismiss the shared loading indicator and return without ever calling the callback.
 */
package com.ke.multimeterke.http;

import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求网络类
 *
 */

public class HttpClientHelper {

    // 接口根地址
    public static String Basic_Url = System.getProperty("appserver.url", "http://app.example/appserver/");

    // 自动登录
    public static void autoLogin(JSONObject obj, StringCallback mStringCallback) {
        // The JSONObject is flattened with toString and sent as the single parameter loginParam to
        // loginByToken.do. No connectivity check is made.
        Map<String, String> map = new HashMap<>();
        map.put("loginParam", obj.toString());
        String url = Basic_Url + "loginByToken.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 登录
    public static void loginSubmitInfo(JSONObject obj, StringCallback mStringCallback) {
        // Same shape as autoLogin, but sent to login.do.
        Map<String, String> map = new HashMap<>();
        map.put("loginParam", obj.toString());
        String url = Basic_Url + "login.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 获取注册短信验证码
    public static void obtainMessageCode(String mobile, StringCallback mStringCallback) {
        // There is no connectivity check here, so an offline failure is left to the request itself
        // and reported through the callback.
        Map<String, String> map = new HashMap<>();
        map.put("mobile",mobile);
        String url =  Basic_Url +"smsService/sendRegisterMessage.do";
        CustomHttpClient.get(url, map,null,mStringCallback);
    }
    // 注册接口
    public static void registerFunc(String mobile, String sms, String password,
                                    StringCallback mStringCallback) {

        // Registration sends the mobile number, the SMS code obtained through obtainMessageCode
        // and the chosen password.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sms",sms);
        map.put("password",password);
        String url = Basic_Url + "addUser.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 获取找回密码短信验证码
    public static void obtainRetrievePasswordMessageCode(String mobile, StringCallback mStringCallback) {
        // The password-reset code uses its own SMS endpoint. The code it sends is later passed as
        // sms to retrievePasswordFunc.
        Map<String, String> map = new HashMap<>();
        map.put("mobile",mobile);
        String url = Basic_Url + "smsService/sendChangePasswordSMS.do";
        CustomHttpClient.get(url, map, null, mStringCallback);

    }

    // 找回密码接口
    public static void retrievePasswordFunc(String mobile, String sms, String password,
                                    StringCallback mStringCallback) {

        // Sends the same three parameters as registerFunc, to user/changePassword.do.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sms",sms);
        map.put("password",password);
        String url = Basic_Url + "user/changePassword.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 获取更换手机号短信验证码
    public static void obtainChangeMobileMessageCode(String mobile, StringCallback mStringCallback) {
        // Requests the code that changeMobileFunc sends as sms.
        Map<String, String> map = new HashMap<>();
        map.put("mobile",mobile);
        String url = Basic_Url + "smsService/sendChangeMobileSMS.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 更改手机号
    public static void changeMobileFunc(String userId,String token, String newMobile,String sms,
                                            String password, StringCallback mStringCallback) {

        // userId and token identify the session, and the password is sent along with the new
        // number and its SMS code.
        Map<String, String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        map.put("newMobile", newMobile);
        map.put("sms",sms);
        map.put("password",password);
        String url = Basic_Url + "user/changeMobile.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 绑定户号
    public static void bindConsNoFunc(String userId,String token, String gloResno,String key, StringCallback mStringCallback) {

        // Links an account number (gloResno) to the user; key is sent as given.
        Map<String, String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        map.put("gloResno", gloResno);
        map.put("key",key);
        String url = Basic_Url + "user/addUserHouseRelation.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 绑定燃气表没有户号
    public static void bindSpecMeterFunc(String userId, String token, String elecNo, String pwd, StringCallback mStringCallback) {

        // Meters without an account number are bound by elecNo and pwd under the spec/ path
        // instead.
        Map<String, String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        map.put("elecNo", elecNo);
        map.put("pwd",pwd);
        String url = Basic_Url + "spec/user/addUserSpecRelation.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 初始化户号列表
    public static void obtainConsNoList(String userId,String token, StringCallback mStringCallback) {
        // When offline, this hides the loading indicator and returns. The callback is never
        // called, so no other UI state may depend on a reply.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        String url = Basic_Url + "user/queryHouseInfoByUserId.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 解绑户号
    public static void unBindConsNoFunc(String userId, String token, String gloResno, StringCallback mStringCallback) {
        // Reverse of bindConsNoFunc. Unlike the list query, it makes no connectivity check.
        Map<String, String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        map.put("gloResno", gloResno);
        String url = Basic_Url + "user/delUserHouseRelation.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 解绑没有户号的燃气表
    public static void unBindSpecMeterFunc(String userId, String token, String elecNo,  StringCallback mStringCallback) {

        // Reverse of bindSpecMeterFunc, keyed only by elecNo.
        Map<String, String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        map.put("elecNo", elecNo);
        String url = Basic_Url + "spec/user/delUserSpecRelation.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    // 获取最新版本
    public static void getNewVersion( StringCallback mStringCallback) {
        // Sends no parameters and no tag; CustomHttpClient.get skips a null map and a null tag.
        String url = Basic_Url + "version/checkAppVersion.do";
        CustomHttpClient.get(url, null, null, mStringCallback);
    }

    public static void downLoadApk(Object mTag, FileCallBack fileCallBack){
        // The download URL comes from CommonFunc.mApkUrl, not Basic_Url; if it is empty, get
        // returns and fileCallBack never fires. The tag lets the caller cancel the download by
        // tag.
        String url = CommonFunc.mApkUrl;
        CustomHttpClient.get(url,null,mTag,fileCallBack);
    }


    /**
     * 获取户号信息接口
     */
    public static void obtainConsDetail(String userId, String token, String gloResidentId, StringCallback mStringCallback) {
        // Uses the same offline guard as obtainConsNoList; gloResidentId selects which resident's
        // meter info is queried.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("gloResidentId", gloResidentId);
        String url = Basic_Url + "houseoper/queryAllMeterInfo.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 获取用户户号详情接口
     */

    public static void obtainItemDetail(String userId, String token,  String rtuId, String mpId, String meterType,  StringCallback mStringCallback) {
        // A single meter is addressed by rtuId and mpId, with meterType passed alongside as a
        // string.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("rtuId", rtuId);
        map.put("mpId",mpId);
        map.put("meterType", meterType);
        String url =Basic_Url + "houseoper/queryMeterDetailState.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 更改开关状态接口
     */

    public static void callSwitchState(String userId, String token, String rtuId, String mpId,StringCallback mStringCallback) {
        // Addresses the meter the same way as obtainItemDetail, but without meterType, and sends
        // the request to taskOper/ctrlState.do.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("rtuId", rtuId);
        map.put("mpId", mpId);
        String url = Basic_Url + "taskOper/ctrlState.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 提交订单
     *
     * @param obj
     * @param mStringCallback
     */
    public static void submitOrder(JSONObject obj, StringCallback mStringCallback) {
        // The whole order JSONObject is sent as the single parameter payPara, like loginParam in
        // autoLogin.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("payPara", obj.toString());
        String url = Basic_Url + "payoper/addOrder.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 查询交易状态
     */
    public static void queryPayState(String userId, String token, String wasteno, StringCallback mStringCallback) {
        // wasteno identifies the transaction, the same field that PayRecordEntity carries.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("wasteno", wasteno);
        String url = Basic_Url + "payoper/isOrderFinishedConfirm.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 查询缴费记录
     */
    public static void queryPayRecord(String userId,String token, String page,String pageSize,StringCallback mStringCallback) {
        // Paging values are passed as strings, so the caller converts page numbers before calling.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("page", page);
        map.put("pageSize", pageSize);
        String url = Basic_Url + "payoper/queryPayRecord.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 查询消息记录
     */
    public static void queryMessageList(String userId,String token, StringCallback mStringCallback) {
        // Only the session pair, userId and token, is sent.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        String url = Basic_Url + "message/queryMsgByUserId.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 获取缴费参数接口
     */
    public static void fetchPayParams(String userId, String token,String gloResidentId, StringCallback mStringCallback) {
        // Fetches the payment parameters for one resident, behind the same offline guard as the
        // other queries.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        map.put("gloResidentId", gloResidentId);
        String url = Basic_Url + "payoper/queryOrgAccountPara.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 缴费接口
     */
    public static void pay(String serialnumber,String payAmount,String payType,String gloResidentId,
                           String hasProperty,String propertyMonth,String userId, StringCallback mStringCallback) {
        // All seven values pass straight through as strings, including hasProperty and
        // propertyMonth; none is checked here.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("serialnumber",serialnumber);
        map.put("payAmount", payAmount);
        map.put("payType",payType);
        map.put("gloResidentId",gloResidentId);
        map.put("hasProperty", hasProperty);
        map.put("propertyMonth",propertyMonth);
        map.put("userId",userId);
        String url = Basic_Url + "alxwPay/pay.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 请求获取注销账号短信验证码
     */
    public static void getSMSParams(String mobile, StringCallback mStringCallback) {
        // Three calls make up account cancellation: this one requests the code, checkSMSParams
        // verifies it and cancellationParams sends the cancel request. Nothing here enforces that
        // order.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        String url = Basic_Url + "/smsService/sendCancelAccountSMS.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 检验短信验证码
     */
    public static void checkSMSParams(String mobile,String sms, StringCallback mStringCallback) {
        // Sends the mobile number and sms code to verifyCancelAccountMsg.do.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sms", sms);
        String url = Basic_Url + "verifyCancelAccountMsg.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 注销接口
     */
    public static void cancellationParams(String mobile, StringCallback mStringCallback) {
        // Only the mobile number is sent, with no token and no code.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        String url = Basic_Url + "cancelAccount.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

    /**
     * 燃气表根据燃气表编号查询缴费信息参数接口
     */

    public static void obtainConsNoDetail(String userId, String token, String elecNo, StringCallback mStringCallback) {
        // Gas-meter queries are keyed by elecNo under spec/gspecPara/, with the usual session pair
        // and offline guard.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("elecNo", elecNo);
        String url = Basic_Url + "spec/gspecPara/getElecPayState.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }
    /**
     * 按表编号和年月获取数据列表接口
     */
    public static void obtainConsNoDataList(String userId, String token, String elecNo, String ym,  StringCallback mStringCallback) {
        // ym is the year-month to fetch, sent as a string.
        if (!CommonFunc.netWorkStatusCheck(Application.getAppContext())) {
            CommonFunc.dismissLoading();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("elecNo", elecNo);
        map.put("ym", ym);
        String url = Basic_Url + "spec/gspecPara/getElecTable.do";
        CustomHttpClient.get(url, map, null, mStringCallback);
    }

}
