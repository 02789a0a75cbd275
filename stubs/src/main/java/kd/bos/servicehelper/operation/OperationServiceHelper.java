// Stand-in for the Kingdee platform's OperationServiceHelper: save, submit, audit, unaudit and delete on the in-memory store; other operations succeed unchanged.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject object : objects) {
            switch (operation) {
                case "save":
                    Store.save(object);
                    break;
                case "submit":
                    object.set("billstatus", "B");
                    Store.save(object);
                    break;
                case "audit":
                    object.set("billstatus", "C");
                    Store.save(object);
                    break;
                case "unaudit":
                    object.set("billstatus", "A");
                    Store.save(object);
                    break;
                case "delete":
                    Store.delete(entity, object.getPkValue());
                    break;
                default:
                    break;
            }
            // Every object counts as a success here, since no validators or plug-ins run, unlike
            // the platform, where a failed check leaves that pk out of the success list.
            result.getSuccessPkIds().add(object.getPkValue());
        }
        host.Report.add("operations", operation + " " + entity + " " + result.getSuccessPkIds());
        return result;
    }

    public static OperationResult executeOperate(String operation, String entity, Object[] pks, OperateOption option) {
        java.util.List<DynamicObject> objects = new java.util.ArrayList<>();
        for (Object pk : pks) {
            DynamicObject object = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(pk, entity);
            if (object != null) {
                objects.add(object);
            }
        }
        return executeOperate(operation, entity, objects.toArray(new DynamicObject[0]), option);
    }
}
