// The stand-in host's `op` run kind: plays an operation (save, submit, audit ...) on stored bills through an operation plug-in.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class OpRun {
    private OpRun() {
    }

    /** run: plugin, operation, entity, ids。校验或取消或异常即止，否则执行操作并调 afterExecuteOperationTransaction */
    public static Object run(Class<?> type, JSONObject run) throws Exception {
        String operation = run.getString("operation");
        String entity = run.getString("entity");
        AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) type.getDeclaredConstructor().newInstance();
        OperationResult result = new OperationResult();
        plugin.setOperationResult(result);
        plugin.onPreparePropertys(new PreparePropertysEventArgs());

        List<DynamicObject> bills = new ArrayList<>();
        for (Object id : run.getJSONArray("ids")) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(id, entity);
            if (bill == null) {
                throw new IllegalArgumentException("no " + entity + " with id " + id);
            }
            bills.add(bill);
        }
        DynamicObject[] dataEntities = bills.toArray(new DynamicObject[0]);

        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugin.onAddValidators(validators);
        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i], i);
        }
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setContext(operation, extended);
            validator.validate();
            for (ValidationErrorInfo error : validator.getErrors()) {
                result.addErrorInfo(error);
            }
        }
        if (!result.isSuccess()) {
            return summary(operation, result);
        }

        BeforeOperationArgs before = new BeforeOperationArgs(operation, dataEntities);
        plugin.beforeExecuteOperationTransaction(before);
        if (before.isCancel() && (result.isSuccess() || before.getCancelMessage() != null)) {
            result.addError(before.getCancelMessage() == null ? "操作已取消" : before.getCancelMessage());
        }
        if (!result.isSuccess()) {
            return summary(operation, result);
        }

        // Between the before and after calls, this stub never calls the plug-in's
        // beginOperationTransaction or endOperationTransaction. The platform calls both around the
        // operation's transaction.
        OperationResult done = OperationServiceHelper.executeOperate(operation, entity, dataEntities, OperateOption.create());
        result.getSuccessPkIds().addAll(done.getSuccessPkIds());
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operation, dataEntities));
        return summary(operation, result);
    }

    private static Map<String, Object> summary(String operation, OperationResult result) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("operation", operation);
        json.put("success", result.isSuccess());
        json.put("message", result.getMessage());
        json.put("errors", result.getAllErrorOrValidateInfo());
        json.put("successPkIds", result.getSuccessPkIds());
        return json;
    }
}
