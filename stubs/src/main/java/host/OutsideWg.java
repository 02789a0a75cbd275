// The stand-in host's WG gateway: AES bodies (key from the common parameter APP_AES_KEY); the WG_GETTOKEN path checks WG_LOGIN and gives a token, other paths need the token and record the decrypted body in the report's "wg" section.
package host;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kq.common.util.CommonParamUtil;
import kq.common.util.WGAESUtil;

final class OutsideWg {
    private static final Set<String> TOKENS = new HashSet<>();

    private OutsideWg() {
    }

    static synchronized Outside.Answer handle(Outside.Request request) {
        String key = CommonParamUtil.getParamValue("APP_AES_KEY");
        String data = WGAESUtil.decrypt(key, request.body);
        Map<String, Object> answer = new LinkedHashMap<>();
        String tokenPath = CommonParamUtil.getParamValue("WG_GETTOKEN");
        if (tokenPath != null && request.path.endsWith(tokenPath)) {
            if (data.equals(CommonParamUtil.getParamValue("WG_LOGIN"))) {
                String token = UUID.randomUUID().toString();
                TOKENS.add(token);
                answer.put("code", 0);
                answer.put("data", Collections.singletonMap("accessToken", token));
            } else {
                answer.put("code", 1);
                answer.put("message", "登录信息错误");
            }
        } else if (TOKENS.contains(request.headers.get("kcloud-token"))) {
            Map<String, Object> received = new LinkedHashMap<>();
            received.put("path", request.path);
            received.put("data", JSON.parse(data));
            Report.add("wg", received);
            answer.put("code", 0);
            answer.put("message", "成功");
        } else {
            answer.put("code", 401);
            answer.put("message", "token无效");
        }
        return Outside.Answer.text(WGAESUtil.encrypt(key, JSON.toJSONString(answer)));
    }
}
