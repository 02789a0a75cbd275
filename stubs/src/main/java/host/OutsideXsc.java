// The stand-in host's 新视窗 (XSC): takes the pay bills' status callbacks (number, billId, status) and answers success when the bill is named.
package host;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

final class OutsideXsc {
    private OutsideXsc() {
    }

    static Outside.Answer handle(Outside.Request request) {
        JSONObject callback = JSONObject.parseObject(request.body);
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean named = callback != null && callback.getString("number") != null && callback.getString("billId") != null;
        answer.put("success", named && callback.getString("status") != null);
        answer.put("message", named ? "回写成功" : "新视窗单据号或单据id为空");
        return Outside.Answer.json(answer);
    }
}
