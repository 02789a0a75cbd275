package kq.common.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang.StringUtils;

/**
 * 推送网关：先取 token，再把 AES 加密的报文发到通用参数 number 指定的接口，返回解密后的报文（code 须为 0）
 */
public class SendWGHttpHelper {

    private static Log log = LogFactory.getLog(SendWGHttpHelper.class);

    public static String sendWG(String number, String data) {
        log.info("@@@@推送网关:[number]" + number + "[data]" + data);
        String[] numberArr = {"WG_URL", "WG_LOGIN", "APP_AES_KEY", "WG_GETTOKEN", number};
        Map<String, String> paramMap = CommonParamUtil.getParamValue(numberArr);
        for (String param : numberArr) {
            if (StringUtils.isEmpty(paramMap.get(param))) {
                throw new KDBizException("通用参数设置编码" + param + "未设置值!");
            }
        }
        String url = paramMap.get("WG_URL");
        String aesKey = paramMap.get("APP_AES_KEY");
        JSONObject tokenJson = JSONObject.parseObject(post(url + paramMap.get("WG_GETTOKEN"), aesKey, null, paramMap.get("WG_LOGIN")));
        JSONObject tokenData = tokenJson.getJSONObject("data");
        String token = tokenData == null ? null : tokenData.getString("accessToken");
        return post(url + paramMap.get(number), aesKey, token, data);
    }

    /**
     * 加密报文发送，返回解密后的报文
     */
    private static String post(String url, String aesKey, String token, String data) {
        String body = SendHttpHelper.doPost(url, WGAESUtil.encrypt(aesKey, data), token);
        if (StringUtils.isBlank(body)) {
            throw new KDBizException("【调用接口返回数据为空！】");
        }
        String bodyJson = WGAESUtil.decrypt(aesKey, body);
        log.info("@@@@网关返回数据bodyJson:" + bodyJson);
        JSONObject jsonObj = JSONObject.parseObject(bodyJson);
        if (jsonObj == null || jsonObj.getInteger("code") == null) {
            throw new KDBizException("【调用网关接口失败，失败原因】:返回数据中不包含code标志，请联系管理员");
        }
        if (jsonObj.getIntValue("code") != 0) {
            throw new KDBizException("【调用网关接口失败，失败原因】:" + jsonObj.getString("message"));
        }
        return bodyJson;
    }
}
