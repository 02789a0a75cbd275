// The stand-in host's s-HR: the OSF web service's saveTripBill (keeps a trip in the store as host_shr_trip and answers its fid) and deleteTripBill (removes the ids, answers msg and idList).
package host;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

final class OutsideShr {
    /** s-HR 里的出差单：fid、personNum、number、tripStartTime、tripEndTime 及地点、类型、事由 */
    static final String TRIP = "host_shr_trip";

    private OutsideShr() {
    }

    static Outside.Answer handle(Outside.Request request) {
        JSONObject call = JSONObject.parseObject(request.body);
        JSONObject user = call.getJSONObject("user");
        JSONObject params = call.getJSONObject("params");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (user == null || user.getString("userName") == null || user.getString("dcName") == null) {
            answer.put("msg", "登录失败：用户或数据中心为空");
            return Outside.Answer.json(answer);
        }
        synchronized (Store.class) {
            if ("saveTripBill".equals(call.getString("serviceName"))) {
                return Outside.Answer.json(save(params));
            }
            if ("deleteTripBill".equals(call.getString("serviceName"))) {
                return Outside.Answer.json(delete(params.getString("id")));
            }
        }
        answer.put("msg", "没有服务 " + call.getString("serviceName"));
        return Outside.Answer.json(answer);
    }

    /** 新增出差单：人员、起止时间必填，结束不早于开始，与此人已有的出差单时间不交叉 */
    private static Map<String, Object> save(JSONObject params) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String person = params.getString("personNum");
        Date start = Store.toDate(params.getString("tripStartTime"));
        Date end = Store.toDate(params.getString("tripEndTime"));
        String error = person == null || start == null || end == null ? "人员编码、出差开始时间、结束时间不能为空"
                : end.before(start) ? "出差结束时间早于开始时间" : null;
        for (DynamicObject trip : Store.records(TRIP)) {
            if (error == null && person.equals(trip.getString("personNum"))
                    && !start.after(trip.getDate("tripEndTime")) && !end.before(trip.getDate("tripStartTime"))) {
                error = person + " 在 " + trip.getString("number") + " 已有此期间的出差";
            }
        }
        if (error != null) {
            answer.put("fid", "");
            answer.put("msg", error);
            return answer;
        }
        DynamicObject trip = new DynamicObject(TRIP);
        for (String key : params.keySet()) {
            trip.put(key, Store.plain(params.get(key)));
        }
        trip.set("id", Store.newId());
        trip.set("fid", "shrtrip" + trip.getPkValue());
        Store.save(trip);
        answer.put("fid", trip.getString("fid"));
        answer.put("msg", "成功");
        return answer;
    }

    /** 删除出差单：id 为逗号分隔的 fid，答复删掉的 fid */
    private static Map<String, Object> delete(String ids) {
        List<String> deleted = new ArrayList<>();
        for (String fid : ids == null ? new String[0] : ids.split(",")) {
            for (DynamicObject trip : new ArrayList<>(Store.records(TRIP))) {
                if (fid.trim().equals(trip.getString("fid")) && Store.delete(TRIP, trip.getPkValue())) {
                    deleted.add(fid.trim());
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("msg", "成功");
        answer.put("idList", deleted);
        return answer;
    }
}
