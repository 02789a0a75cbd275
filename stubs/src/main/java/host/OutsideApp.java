// The stand-in host's employee APP (员工APP) to-do service: AES bodies (key APP_AES_KEY); /app/login answers a token, other paths take a push checked by its kcloud-token header.
package host;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

final class OutsideApp {
    /** 已发放的 token */
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private OutsideApp() {
    }

    static Outside.Answer handle(Outside.Request request) throws Exception {
        String key = key();
        String text = cipher(Cipher.DECRYPT_MODE, key, request.body.trim());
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
        return Outside.Answer.text(cipher(Cipher.ENCRYPT_MODE, key, answer.toJSONString()));
    }

    private static String key() {
        for (DynamicObject param : Store.records("kq_commonparam")) {
            if ("APP_AES_KEY".equals(param.getString("number"))) {
                return param.getString("kq_value");
            }
        }
        throw new IllegalStateException("no APP_AES_KEY");
    }

    /** AES/ECB/PKCS5，密文为 Base64 文本 */
    private static String cipher(int mode, String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
