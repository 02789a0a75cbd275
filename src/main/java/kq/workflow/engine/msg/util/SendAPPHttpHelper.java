/*
 * Pushes an AES-encrypted payload to an employee-app HTTP API and returns the decrypted JSON
 * reply. sendAPP loads five common parameters: the base URL, the login payload, the AES key, the
 * token path, and a send path stored under the caller's number. It then fetches a token and posts
 * the encrypted data to the send path. getToken and the send step both go through doPost. The
 * caller encrypts the body, doPost sends it, decrypts the reply with the same key and checks its
 * numeric code before returning it.
 */
package kq.workflow.engine.msg.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.kscript.exception.BOSException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.drp.mem.yzj.config.SSLClient;

import kq.common.util.CommonParamUtil;
import kq.common.util.WGAESUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SendAPPHttpHelper {
    private static Log log = LogFactory.getLog(SendAPPHttpHelper.class);


    public static String sendAPP(String number, String data) {
        try {
            log.error("@@@@推送员工App:[number]" + number + "[data]" + data);


            // The caller's number serves as both a parameter code and the key for the send path,
            // so all five values come back from one lookup.
            String[] numberArr = {"APP_URL", "WG_LOGIN", "APP_AES_KEY", "WG_GETTOKEN", number};
            Map<String, String> paramMap = CommonParamUtil.getParamValue(numberArr);

            String url = paramMap.get("APP_URL");
            String loginValue = paramMap.get("WG_LOGIN");
            String aes_key = paramMap.get("APP_AES_KEY");
            String getTokenInterface = paramMap.get("WG_GETTOKEN");
            String sendInterface = paramMap.get(number);


            // All parameters are checked before any network call, so a missing setting fails
            // without contacting the server, and the first blank one in this order is the one
            // reported.
            if (StringUtils.isEmpty(url)) {
                throw new KDBizException("通用参数设置编码APP_URL未设置值!");
            }
            if (StringUtils.isEmpty(loginValue)) {
                throw new KDBizException("通用参数设置编码WG_LOGIN未设置值!");
            }
            if (StringUtils.isEmpty(aes_key)) {
                throw new KDBizException("通用参数设置编码APP_AES_KEY未设置值!");
            }
            if (StringUtils.isEmpty(getTokenInterface)) {
                throw new KDBizException("通用参数设置编码WG_GETTOKEN未设置值!");
            }
            if (StringUtils.isEmpty(sendInterface)) {
                throw new KDBizException("通用参数设置编码" + number + "未设置值!");
            }

            // A null token is possible here if the reply has no data object; doPost then sends the
            // request without the token header.
            String token = getToken(url + getTokenInterface, aes_key, loginValue);

            // The payload is encrypted with the same key that doPost later uses to decrypt the
            // reply.
            String sendData = WGAESUtil.encrypt(aes_key, data);

            String retJson = doPost(url + sendInterface, aes_key, token, sendData);


            return retJson;
        } catch (Exception e) {
            log.error("@@@@推送员工APP报错:" + ExceptionUtils.getStackTrace(e));
            // The original exception is logged and rethrown, not wrapped.
            throw e;
        }
    }


    /**
     * Encrypts the login value, posts it without a token, and reads data.accessToken from the
     * decrypted reply. It returns null when data is absent; a nonzero code has already thrown
     * inside doPost.
     */
    public static String getToken(String url, String aes_key, String data) {

        String accessToken = null;
        String sendData = WGAESUtil.encrypt(aes_key, data);
        String bodyJson = doPost(url, aes_key, null, sendData);
        JSONObject jsonObj = JSONObject.parseObject(bodyJson);
        JSONObject dataJson = jsonObj.getJSONObject("data");
        if (dataJson != null) {
            accessToken = dataJson.getString("accessToken");
        }

        return accessToken;
    }


    /**
     * post请求，返回解密后的报文
     *
     * @param url
     * @param aes_key
     * @param token
     * @param data
     * @return
     */
    public static String doPost(String url, String aes_key, String token, String data) {
        // The token is logged only as a mask, never in clear.
        log.error("@@@@1、调用接口[url]" + url + "[data]" + data + "[token]" + (token == null ? "" : "******"));
        HttpClient client = null;
        String body = null;
        String responseStr = "";
        try {
            // https地址使用SSLClient，否则使用default的httpClient实例.
            if (url.toLowerCase().startsWith("https://")) {
                client = new SSLClient();
            } else {
                client = new DefaultHttpClient();
            }
            // 创建httppost
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
            // The token header is added only for a non-empty token, which is how the token request
            // itself goes out without one.
            if (!StringUtils.isEmpty(token)) {
                httpPost.addHeader("kcloud-token", token);
            }
            // 设置参数
            StringEntity se = new StringEntity(data, "UTF-8");
            se.setContentType("text/json");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=UTF-8"));
            httpPost.setEntity(se);

            // Both the connect and read timeouts are 180000 ms, which is three minutes.
            client.getParams().setParameter("http.connection.timeout", 180000);
            client.getParams().setParameter("http.socket.timeout", 180000);
            // 获取响应对象
            HttpResponse response = client.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // throws.
            if (statusCode == 200) {

                log.error("@@@@2、调用接口结束................................");
                // 获取响应的实体内容
                body = EntityUtils.toString(response.getEntity(), "UTF-8");

                log.error("@@@@3、调用接口结束，返回参数body:" + body);
                if (null == body || body.trim().length() == 0) {
                    throw new BOSException("【调用接口返回数据为空！】");
                }

                String bodyJson = WGAESUtil.decrypt(aes_key, body);
                // The accessToken value is replaced by asterisks in the logged text, while the
                // returned JSON keeps it.
                log.error("@@@@4、接口返回数据bodyJson:" + bodyJson.replaceAll("(\"accessToken\"\\s*:\\s*\")[^\"]*", "$1******"));

                JSONObject jsonObj = JSONObject.parseObject(bodyJson);
                if (jsonObj == null || StringUtils.isEmpty(jsonObj.getString("code"))) {
                    throw new BOSException("【调用接口失败，失败原因】:返回数据中不包含code标志，请联系管理员");
                }

                // A code of 0 means success. A non-numeric code would fail here and be caught
                // below like any other error.
                int code = jsonObj.getInteger("code");
                String message = jsonObj.getString("message");

                if (code != 0) {
                    throw new KDBizException("【调用员工APP接口失败，失败原因】:" + message);
                }

                responseStr = bodyJson;
            } else {
                // 失败,抛出错误状态码
                throw new KDBizException("【连接发生错误,错误状态码】:" + statusCode);
            }
        } catch (Exception e) {
            log.error("@@@@调用员工APP接口发生异常,错误信息:" + ExceptionUtils.getStackTrace(e));
            // Every exception, including the KDBizException thrown above, is rewrapped, so callers
            // get a KDBizException whose message is the full stack trace.
            throw new KDBizException(ExceptionUtils.getStackTrace(e));
        } finally {
            // 关闭连接管理器
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        // This point is reached only on success, and the decrypted reply text is returned.
        return responseStr;
    }


}
