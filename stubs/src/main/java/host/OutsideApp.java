// The stand-in host's employee APP (员工APP) to-do service: AES bodies (key APP_AES_KEY); /app/login answers a token, other paths take a push checked by its kcloud-token header.
package host;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kq.common.util.CommonParamUtil;
import kq.common.util.WGAESUtil;

final class OutsideApp {
    /** 已发放的 token */
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private OutsideApp() {
    }

    static Outside.Answer handle(Outside.Request request) throws Exception {
        String key = CommonParamUtil.getParamValue("APP_AES_KEY");
        String text = WGAESUtil.decrypt(key, request.body);
        // 报告里记解密后的报文
        request.body = text;
        JSONObject body = JSON.parseObject(text);
        JSONObject answer = new JSONObject();
        if (request.path.endsWith("/login")) {
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            answer.put("code", 0);
            answer.put("data", new JSONObject().fluentPut("accessToken", token));
        } else if (!TOKENS.contains(String.valueOf(request.headers.get("kcloud-token")))) {
            answer.put("code", 401);
            answer.put("message", "token无效");
        } else if (body.getString("billNo") == null || body.getString("billNo").isEmpty()) {
            answer.put("code", 1);
            answer.put("message", "billNo不能为空");
        } else if (!(body.get("staffNumbers") instanceof JSONArray) || body.getJSONArray("staffNumbers").isEmpty()) {
            answer.put("code", 1);
            answer.put("message", "staffNumbers不能为空");
        } else {
            answer.put("code", 0);
            answer.put("message", "成功");
        }
        return Outside.Answer.text(WGAESUtil.encrypt(key, answer.toJSONString()));
    }
}
