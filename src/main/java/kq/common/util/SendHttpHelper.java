/*
 * Sends a JSON string as an HTTP POST with a new Apache HttpClient per call and returns the
 * response body as UTF-8 text. Request and response are logged, and a non-200 status or an I/O
 * failure becomes a KDBizException carrying the status code or the error message.
 */
package kq.common.util;

import java.io.IOException;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 调用：POST JSON 报文，返回响应报文
 */
public class SendHttpHelper {

    private static Log log = LogFactory.getLog(SendHttpHelper.class);

    /**
     * POST 报文，状态码非 200 时报错
     */
    public static String doPost(String url, String json) {
        log.info("@@@@调用接口[url]" + url + "[data]" + json);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        // The client and the response are both closed when the block exits, whether by return or
        // by exception.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(httpPost)) {
            // The body is read before the status check, so error responses are logged too.
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            int statusCode = response.getStatusLine().getStatusCode();
            log.info("@@@@调用接口结束[状态码]" + statusCode + "[返回]" + body);
            // Only exactly 200 counts as success; 201 or 204, for example, also throw.
            if (statusCode != 200) {
                throw new KDBizException("【连接发生错误,错误状态码】:" + statusCode);
            }
            return body;
        } catch (IOException e) {
            throw new KDBizException("【调用接口发生异常】:" + e.getMessage());
        }
    }
}
