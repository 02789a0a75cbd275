// Stand-in for the Kingdee platform's ConvertServiceHelper: a plain push, one target bill per source bill with the selected entry rows.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Report;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConvertServiceHelper {
    /** 不从源单带到目标单的表头字段 */
    private static final String[] OWN_FIELDS = {"id", "billno", "billstatus"};

    /**
     * 下推：每张源单生成一张目标单，复制同名表头字段；每个选中的源单分录行成为目标单同名分录的一行，
     * 并在 writeoffapply 记一行，sourceapplyentryid 为源单分录 id。要求自动保存时存入存储。
     */
    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        Map<String, DynamicObject> targets = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject source = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), args.getSourceEntityNumber());
            if (source == null) {
                result.fail("源单[" + row.getPrimaryKeyValue() + "]不存在");
                return result;
            }
            DynamicObject target = targets.get(String.valueOf(source.getPkValue()));
            if (target == null) {
                target = newTarget(source, args.getTargetEntityNumber());
                targets.put(String.valueOf(source.getPkValue()), target);
            }
            if (row.getEntryEntityKey() == null) {
                continue;
            }
            DynamicObject sourceRow = null;
            for (DynamicObject candidate : source.getDynamicObjectCollection(row.getEntryEntityKey())) {
                if (Store.same(candidate.getPkValue(), row.getEntryPrimaryKeyValue())) {
                    sourceRow = candidate;
                }
            }
            if (sourceRow == null) {
                result.fail("源单[" + source.getString("billno") + "]的分录[" + row.getEntryPrimaryKeyValue() + "]不存在");
                return result;
            }
            DynamicObject targetRow = target.getDynamicObjectCollection(row.getEntryEntityKey()).addNew();
            for (String name : sourceRow.names()) {
                if (!"id".equalsIgnoreCase(name) && !"seq".equalsIgnoreCase(name)) {
                    targetRow.set(name, sourceRow.get(name));
                }
            }
            target.getDynamicObjectCollection("writeoffapply").addNew().set("sourceapplyentryid", sourceRow.getPkValue());
        }
        if (targets.isEmpty()) {
            result.fail("没有选中的源单");
            return result;
        }
        for (Map.Entry<String, DynamicObject> e : targets.entrySet()) {
            DynamicObject target = e.getValue();
            if (args.isAutoSave()) {
                Store.save(target);
                link(args, Long.valueOf(e.getKey()), target);
            }
            result.addTarget(target, args.isAutoSave());
            // The rule id only shows up in this report line: no conversion rule is applied and
            // fields are copied by name, unlike the platform's push, which maps fields as the
            // chosen rule defines.
            Report.add("convert", "push " + args.getSourceEntityNumber() + " -> " + args.getTargetEntityNumber()
                    + " rule " + args.getRuleId() + ": " + target.getPkValue());
        }
        return result;
    }

    /** 记下关联：源单 -> 保存的目标单（BFTrackerServiceHelper 据此找下游单据） */
    private static void link(PushArgs args, Object sourceId, DynamicObject target) {
        DynamicObject link = new DynamicObject(BFTrackerServiceHelper.LINK);
        link.set("sourceentity", args.getSourceEntityNumber());
        link.set("sourceid", sourceId);
        link.set("targetentity", args.getTargetEntityNumber());
        link.set("targetid", target.getPkValue());
        Store.save(link);
    }

    private static DynamicObject newTarget(DynamicObject source, String targetEntity) {
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject(targetEntity);
        for (String name : source.names()) {
            Object value = source.get(name);
            if (!(value instanceof DynamicObjectCollection) && !Arrays.asList(OWN_FIELDS).contains(name.toLowerCase())) {
                target.set(name, value);
            }
        }
        target.set("billstatus", "A");
        return target;
    }
}
