// Stand-in for the Kingdee platform's FormOperate: an operation of a form (key and type), the source of the do-operation events.
package kd.bos.form.operate;

public class FormOperate {
    private final String operateKey;
    private final String type;

    public FormOperate(String operateKey, String type) {
        this.operateKey = operateKey;
        this.type = type;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }
}
