/*
 * Collects the per-bill outcomes of a cash flow rule run into a success list and a failure list,
 * and keeps their counts in step. A caller creates a DataItem from a bill number and passes it to
 * an add, update or delete success method or a failure method. That method stamps the item with
 * the operation key from OperateType, sets its status, appends it and rebuilds the summary. The
 * summary stays null until the first item is recorded.
 */
package kq.webapi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kq.webapi.enums.OperateType;

/**
 * 现金流量规则处理结果
 */
public class CashFlowResultData implements Serializable {

    /**
     * 汇总信息
     */
    private Summary summary;

    /**
     * 成功信息
     */
    private List<DataItem> successItems = new ArrayList<DataItem>();

    /**
     * 失败信息
     */
    private List<DataItem> failureItems = new ArrayList<DataItem>();


    /**
     * 汇总信息
     */
    public static class Summary implements Serializable {

        /**
         * 总数量
         */
        private int total;
        /**
         * 成功数量
         */
        private int successCount;
        /**
         * 失败数量
         */
        private int failureCount;

        public int getTotal() {
            return total;
        }

        /**
         * updateSummary replaces the whole Summary, so counts set here from outside are dropped
         * when the next item is recorded.
         */
        public void setTotal(int total) {
            this.total = total;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }

        public int getFailureCount() {
            return failureCount;
        }

        public void setFailureCount(int failureCount) {
            this.failureCount = failureCount;
        }

    }

    /**
     * 数据信息
     */
    public static class DataItem implements Serializable {
        /**
         * 现金流量计划单据编码
         */
        private String billno;
        /**
         * 操作结果状态
         */
        private Boolean status;
        /**
         * 操作提示信息
         */
        private String message;

        /**
         * 操作类型：新增，更新，删除
         */
        private String operate;

        /**
         * Status, message and operate stay null until a recording method fills status and operate;
         * message is set only by callers.
         */
        public DataItem(String billno) {
            this.billno = billno;
        }

        public String getBillno() {
            return billno;
        }

        public void setBillno(String billno) {
            this.billno = billno;
        }

        public Boolean getStatus() {
            return status;
        }

        public void setStatus(Boolean status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getOperate() {
            return operate;
        }

        public void setOperate(String operate) {
            this.operate = operate;
        }
    }

    /**
     * Returns null until an item is recorded, because the summary is only built inside
     * updateSummary.
     */
    public Summary getSummary() {
        return summary;
    }

    /**
     * Returns the live list, so changes made through it are not counted until the next recording
     * call rebuilds the summary.
     */
    public List<DataItem> getSuccessItems() {
        return successItems;
    }

    public List<DataItem> getFailureItems() {
        return failureItems;
    }

    public void addSuccessItem(DataItem dataItem) {
        // Overwrites any operate value the item already had with "add".
        dataItem.setOperate(OperateType.ADD.getEnumName());
        successItem(dataItem);
    }

    public void updateSuccessItem(DataItem dataItem) {
        dataItem.setOperate(OperateType.UPDATE.getEnumName());
        successItem(dataItem);
    }

    public void deleteSuccessItem(DataItem dataItem) {
        dataItem.setOperate(OperateType.DELETE.getEnumName());
        successItem(dataItem);
    }

    /**
     * When called directly, this keeps whatever operate value the caller set, which may be null.
     */
    public void successItem(DataItem dataItem) {
        dataItem.setStatus(true);
        successItems.add(dataItem);
        // Recounting after every append keeps the total equal to the success count plus the
        // failure count.
        updateSummary();
    }

    public void addFailureItem(DataItem dataItem) {
        dataItem.setOperate(OperateType.ADD.getEnumName());
        failureItem(dataItem);
    }

    public void deleteFailureItem(DataItem dataItem) {
        dataItem.setOperate(OperateType.DELETE.getEnumName());
        failureItem(dataItem);
    }

    public void failureItem(DataItem dataItem) {
        dataItem.setStatus(false);
        failureItems.add(dataItem);
        updateSummary();
    }

    private void updateSummary() {
        // A new Summary is built each time instead of changing the old one, so a Summary read
        // earlier keeps its old counts. Example: two successes and then one failure give total 3,
        // success 2 and failure 1.
        this.summary = new Summary();
        summary.setTotal(successItems.size() + failureItems.size());
        summary.setSuccessCount(successItems.size());
        summary.setFailureCount(failureItems.size());
    }


}
