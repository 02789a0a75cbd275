/*
 * Pushes one payload to a gateway endpoint. It loads the base URL, login data, AES key, token path
 * and the caller's endpoint path from common parameters in one query. It then fetches a token and
 * posts the AES-encrypted payload to the base URL plus the endpoint path.
 */
package kq.common.util;

import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import kq.workflow.engine.msg.util.SendAPPHttpHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 推送网关：与推送员工APP相同，先取 token，再把 AES 加密的报文发到通用参数 number 指定的接口，返回解密后的报文（code 须为 0）
 */
public class SendWGHttpHelper {

    private static Log log = LogFactory.getLog(SendWGHttpHelper.class);

    public static String sendWG(String number, String data) {
        log.info("@@@@推送网关:[number]" + number + "[data]" + data);
        // The caller's number names the parameter that holds the endpoint path, so it must be set
        // along with the four fixed codes.
        String[] numberArr = {"WG_URL", "WG_LOGIN", "APP_AES_KEY", "WG_GETTOKEN", number};
        Map<String, String> paramMap = CommonParamUtil.getParamValue(numberArr);
        // Checked in array order, so the error names the first code that is missing or empty.
        for (String param : numberArr) {
            if (StringUtils.isEmpty(paramMap.get(param))) {
                throw new KDBizException("通用参数设置编码" + param + "未设置值!");
            }
        }
        String url = paramMap.get("WG_URL");
        String aesKey = paramMap.get("APP_AES_KEY");
        // Each full URL is the base followed directly by a path, e.g. base B and path P give B+P;
        // a token is fetched on every call.
        String token = SendAPPHttpHelper.getToken(url + paramMap.get("WG_GETTOKEN"), aesKey, paramMap.get("WG_LOGIN"));
        // The payload is encrypted with the same key text that is passed along for the token and
        // the post.
        return SendAPPHttpHelper.doPost(url + paramMap.get(number), aesKey, token, WGAESUtil.encrypt(aesKey, data));
    }
}
