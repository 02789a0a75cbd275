// Stand-in for the Kingdee platform's ConvertOperationResult: the outcome of a push and the target bills it made.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConvertOperationResult {
    private boolean success = true;
    private String message;
    private boolean saved;
    private final List<DynamicObject> targets = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void fail(String message) {
        this.success = false;
        this.message = message;
    }

    public void addTarget(DynamicObject target, boolean saved) {
        this.saved = saved;
        targets.add(target);
    }

    /** 目标单：已自动保存的从存储重新读取，否则为下推生成的单据；再由 provider 补齐引用数据 */
    public <T> List<DynamicObject> loadTargetDataObjects(BiConsumer<Object[], T> provider, T targetType) {
        List<DynamicObject> loaded = new ArrayList<>();
        for (DynamicObject target : targets) {
            DynamicObject bill = saved ? BusinessDataServiceHelper.loadSingle(target.getPkValue(), target.getEntityName()) : target;
            if (bill != null) {
                loaded.add(bill);
            }
        }
        provider.accept(loaded.toArray(), targetType);
        return loaded;
    }
}
