/*
 * Summarises a batch save of expense reimbursement bills: a count of failures, a count of
 * successes and one result entry per bill.
 */
package kq.di.webapi.v2.bd.model.dailyreimburse;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 费用报销单保存结果
 */
@ApiModel
public class DailyReimburseRespModel extends CustomApiBaseModel implements Serializable {

    /**
     * Both counters start at 0 and change only through their setters; nothing here keeps their sum
     * equal to the size of result.
     */
    @ApiParam("失败条数")
    private int failCount;

    @ApiParam("成功条数")
    private int successCount;

    /**
     * Stays null until set; per its description, each map pairs a bill number with that bill's
     * primary key or error text.
     */
    @ApiParam("每张费用报销单的结果：编码 -> 主键或错误信息")
    private List<Map<String, Object>> result;

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public List<Map<String, Object>> getResult() {
        return result;
    }

    public void setResult(List<Map<String, Object>> result) {
        this.result = result;
    }
}
