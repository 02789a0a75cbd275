// Stand-in for the Kingdee platform's Submit: the submit operation of a form.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Submit extends FormOperate {
    public Submit(String operateKey) {
        super(operateKey, "submit");
    }
}
