// Stand-in for the Kingdee platform's OSFWSClient (s-HR web-service client): posts an OSF call (service name, parameters, login) as JSON to the address it is given and returns the answer.
package com.kingdee.shr.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.shr.osf.webservice.client.UserInfo;

public class OSFWSClient {

    /** 调 s-HR 的 OSF 服务：{serviceName, params, user}；答复的报文原样返回，调不通时抛出异常 */
    public String proceedOSF(String address, String serviceName, Map<String, Object> params, UserInfo user) {
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("userName", user.getUserName());
        login.put("password", user.getPassword());
        login.put("dcName", user.getDcName());
        login.put("slnName", user.getSlnName());
        login.put("language", user.getLanguage());
        login.put("dbType", user.getDbType());
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("serviceName", serviceName);
        call.put("params", params);
        call.put("user", login);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSONObject.toJSONString(call).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if (status >= 400) {
                throw new IllegalStateException("OSF " + serviceName + " failed: HTTP " + status + " " + body.toString("UTF-8"));
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("OSF " + serviceName + " failed: " + e.getMessage(), e);
        }
    }
}
