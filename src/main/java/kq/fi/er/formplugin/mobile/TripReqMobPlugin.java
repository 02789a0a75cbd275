/*
 * Mobile trip-request entry form that edits trip rows and checks them against the parent bill
 * before saving. Date edits recompute the day count and copy the dates into the row's
 * startdate/enddate fields. Traveler edits are limited to one person when the parent bill's
 * istravelers flag is false. Pressing btn_save first checks that each current row is complete,
 * then merges these rows with the parent's rows by trip number. It then rejects a row whose period
 * overlaps a neighbouring trip that shares a traveler.
 */
package kq.fi.er.formplugin.mobile;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 移动端差旅申请单单据插件
 */
public class TripReqMobPlugin extends AbstractMobBillPlugIn implements ClickListener {

    public TripReqMobPlugin() {
        super();
    }

    /**
     * Only btn_save and btn_addsection are registered, so beforeClick and click ignore every other
     * control key.
     */
    @Override
    public void registerListener(EventObject e) {

        // 注册View控件事件监听
        addClickListeners("btn_save", "btn_addsection");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        IDataModel model = this.getModel();
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change record is used for both the row index and the new value, so a
        // batch change acts on its first row alone.
        int rowIndex = valueSet[0].getRowIndex();
        Object propValue = valueSet[0].getNewValue();
        switch (propName) {
            case "kq_busistarttime": {// 出差开始日期变更时
                Date startDate = (Date) propValue;
                // The other endpoint is read from the model; calcDays receives it as is, even
                // before the user has set it.
                Date endDate = (Date) model.getValue("kq_busiendtime");
                Long tripDays = CommonServiceHelper.calcDays(startDate, endDate);
                // The day count is written to the changed row, and the raw date is mirrored into
                // startdate so the bill-level field follows the row.
                model.setValue("tripday", tripDays, rowIndex);
                model.setValue("startdate", startDate, rowIndex);
                break;
            }
            case "kq_busiendtime": {// 出差结束日期变更时
                Date endDate = (Date) propValue;
                Date startDate = (Date) model.getValue("kq_busistarttime");
                Long tripDays = CommonServiceHelper.calcDays(startDate, endDate);
                model.setValue("tripday", tripDays, rowIndex);
                model.setValue("enddate", endDate, rowIndex);
                break;
            }
            // Time-of-day edits do not change tripday, which depends only on the two dates.
            case "kq_busistart": {// 出差开始时间变更时
                break;
            }
            case "kq_busiend": {// 出差结束时间变更时
                break;
            }
            case "travelers": {// 出差人变更时
                MulBasedataDynamicObjectCollection travelerColls = (MulBasedataDynamicObjectCollection) model.getValue("travelers");
                IFormView parentView = this.getView().getParentView();
                IDataModel parentModel = parentView.getModel();
                // 判断是否多出差人 如果多出差人 可以选多个人员
                if (!((Boolean) parentModel.getValue("istravelers")) && travelerColls.size() > 1) {// 出差人填写了多个
                    this.getView().showTipNotification("单出差人时，出差人只能选择一个，多出差人时，出差人可以选择多个");
                    // The whole selection is cleared rather than trimmed to one, so the user has
                    // to pick again.
                    model.setValue("travelers", null);
                    return;
                }
            }
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);

        Control source = (Control) evt.getSource();
        String key = source.getKey();
        IDataModel parentModel = this.getView().getParentView().getModel();
        switch (key) {
            case "btn_save": {
                DynamicObjectCollection curEntryEntity = this.getModel().getEntryEntity("tripentry");
                // Rows are checked in order and the first incomplete row stops the save, so only
                // one message is shown at a time.
                for (int i = 0; i < curEntryEntity.size(); i++) {
                    DynamicObject curTripEntry = curEntryEntity.get(i);
                    // 数据校验
                    String errorMsg = validateTripentryData(curTripEntry);
                    if (StringUtils.isNotEmpty(errorMsg)) {
                        this.getView().showTipNotification(errorMsg);
                        // Cancelling the before-click event stops the save from going ahead with
                        // invalid data.
                        evt.setCancel(true);
                        return;
                    }
                }
                // 程行程日期校验
                String error = validateTripDate(parentModel);
                if (StringUtils.isNotBlank(error)) {
                    this.getView().showErrorNotification(error);
                    evt.setCancel(true);
                }
                break;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        String key = source.getKey();
        IDataModel model = this.getModel();
        switch (key) {
            case "btn_addsection": {
                // The row index is the current row of tripentry on this form.
                int curIndex = model.getEntryCurrentRowIndex("tripentry");
                Date trastrattime = (Date) this.getModel().getValue("startdate");// 整单行程开始日期
                // With no overall start date on the bill, the travelers of the current row are
                // reset before a section is added.
                if (trastrattime == null) {
                    model.setValue("travelers", null, curIndex);
                }
            }
        }
    }

    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // startdate is the bill-level start that propertyChanged mirrors from the row start date;
        // if it is empty, the travelers selection is reset on load.
        Date trastrattime = (Date) this.getModel().getValue("startdate");// 整单行程开始日期

        // 显示出差人分组及字段
        this.getView().setVisible(true, new String[] { "cardentryflextravelers" });
        this.getView().setVisible(true, new String[] { "travelers" });
        if (trastrattime == null) {
            this.getModel().setValue("travelers", null);
        }
    }

    /**
     * 验证程行程日期开始、日期结束
     * 
     * @param parentModel
     * @return
     */
    private String validateTripDate(IDataModel parentModel) {
        // 父页面行程分录集合
        DynamicObjectCollection parentTripEntry = parentModel.getEntryEntity("tripentry");
        // The parent rows give the trips that this form does not hold, so neighbours that sit only
        // on the bill are checked too.
        int parentSize = parentTripEntry.size();
        // 当前页面行程分录合集
        DynamicObjectCollection curEntryEntity = this.getModel().getEntryEntity("tripentry");
        int curSize = curEntryEntity.size();
        // A TreeMap keyed by trip number holds one entry per number; current rows use their index
        // field, and parent rows use seq.
        Map<Integer, Object> sortMap = new TreeMap<Integer, Object>();
        if (curSize > 0) {
            // 按行程序号存储分录，当前页面分录优先
            curEntryEntity.forEach(entity -> sortMap.put(entity.getInt("index"), entity));
        }
        if (parentSize > 0) {
            parentTripEntry.forEach(entity -> {
                // Current rows win on a clash. For example, current index 2 with parent seq 1, 2
                // and 3 gives {1: parent, 2: current, 3: parent}.
                if (!sortMap.containsKey(entity.getInt("seq"))) {
                    sortMap.put(entity.getInt("seq"), entity);
                }
            });
        }
        // Only rows on this form are checked, each against trip number index-1 and index+1 in the
        // merged map. Gaps in numbering skip the check.
        for (int i = 0; i < curEntryEntity.size(); i++) {
            DynamicObject curTripEntry = curEntryEntity.get(i);
            int index = curTripEntry.getInt("index");
            DynamicObject lastTripEntry = (DynamicObject) sortMap.get(index - 1);
            if (lastTripEntry != null) {
                // The current row is the later trip here, so its start is compared with the end of
                // the trip before it.
                boolean overlaps = checkOverlap(curTripEntry, lastTripEntry);
                if (overlaps) {
                    // The localized template joins four parts: the trip number, the text, the
                    // neighbour's number and the closing text.
                    return String.format(ResManager.loadKDString("第%1$s%2$s%3$s%4$s", "TripReqMobPlugin_6",
                            "fi-er-formplugin", new Object[0]), index,
                            ResManager.loadKDString("程行程期间不能早于第", "TripReqMobPlugin_2", "fi-er-formplugin",
                                    new Object[0]),
                            index - 1,
                            ResManager.loadKDString("程行程期间。", "TripReqMobPlugin_3", "fi-er-formplugin",
                                    new Object[0]));
                }
            }
            DynamicObject nextTripEntry = (DynamicObject) sortMap.get(index + 1);
            if (nextTripEntry != null) {
                // Arguments are swapped for the next trip: its start is compared with the current
                // row's end.
                boolean overlaps = checkOverlap(nextTripEntry, curTripEntry);
                if (overlaps) {
                    return String.format(ResManager.loadKDString("第%1$s%2$s%3$s%4$s", "TripReqMobPlugin_6",
                            "fi-er-formplugin", new Object[0]), index,
                            ResManager.loadKDString("程行程期间不能晚于第", "TripReqMobPlugin_4", "fi-er-formplugin",
                                    new Object[0]),
                            index + 1,
                            ResManager.loadKDString("程行程期间。", "TripReqMobPlugin_3", "fi-er-formplugin",
                                    new Object[0]));
                }
            }
        }
        // Null means no adjacent pair shared a traveler with overlapping times.
        return null;
    }

    /**
     * 行程分录数据校验
     * 
     * @param curTripEntry
     * @return
     */
    private String validateTripentryData(DynamicObject curTripEntry) {
        int index = curTripEntry.getInt("index");
        Date startDate = curTripEntry.getDate("kq_busistarttime");
        // Time fields hold seconds since midnight, and -1 is treated as not filled in.
        Long startLong = curTripEntry.getLong("kq_busistart");
        Date endDate = curTripEntry.getDate("kq_busiendtime");
        Long endLong = curTripEntry.getLong("kq_busiend");
        MulBasedataDynamicObjectCollection travelers =
                (MulBasedataDynamicObjectCollection) curTripEntry.get("travelers");
        // Checks run in a fixed order: travelers, start date, start time, end date, end time. The
        // first missing item is reported with its trip number.
        if (travelers.size() <= 0) {
            return "请填写第" + index + "程行程出差人";
        }
        if (startDate == null) {
            return "请填写第" + index + "程行程出差开始日期";
        }
        if (startLong == -1) {
            return "请填写第" + index + "程行程出差开始时间";
        }
        if (endDate == null) {
            return "请填写第" + index + "程行程出差结束日期";
        }
        if (endLong == -1) {
            return "请填写第" + index + "程行程出差结束时间";
        }
        return null;
    }

    /**
     * 检验行程分录周期是否有重叠
     * 
     * @param firstTripEntry 后一个行程分录（取其开始时间）
     * @param lastTripEntry 前一个行程分录（取其结束时间）
     * @return true：重叠，不合法 false：不重叠，合法
     */
    public static boolean checkOverlap(DynamicObject firstTripEntry, DynamicObject lastTripEntry) {
        // The later trip's start instant is built as "yyyy-MM-dd HH:mm:ss" from its date and
        // seconds of day. For example, 32400 seconds becomes 09:00:00.
        Date startDate = firstTripEntry.getDate("kq_busistarttime");
        Long startLong = firstTripEntry.getLong("kq_busistart");
        String busiSendStartTime = formatSecondsAsTime(startLong);
        String startTime = formatDate(startDate) + " " + busiSendStartTime;
        Date starTimeD = strToDateLong(startTime);
        MulBasedataDynamicObjectCollection firstTraColl =
                (MulBasedataDynamicObjectCollection) firstTripEntry.get("travelers");
        Set<String> firstTravelerNumbers = new HashSet<String>();
        if (firstTraColl != null && firstTraColl.size() > 0) {
            for (int i = 0; i < firstTraColl.size(); i++) {
                DynamicObject tra = firstTraColl.get(i);
                // Each multi-select entry wraps the person under fbasedataid, and persons are
                // compared by their number, not by object identity.
                DynamicObject traveler = tra.getDynamicObject("fbasedataid");
                String number = (String) traveler.get("number");
                firstTravelerNumbers.add(number);
            }
        }

        Date endDate = lastTripEntry.getDate("kq_busiendtime");
        Long endLong = lastTripEntry.getLong("kq_busiend");
        String busiSendEndTime = formatSecondsAsTime(endLong);
        String endTime = formatDate(endDate) + " " + busiSendEndTime;
        // The earlier trip's end instant is built the same way. For example, 64800 seconds on the
        // same day becomes 18:00:00.
        Date endTimeD = strToDateLong(endTime);
        MulBasedataDynamicObjectCollection lastTraColl =
                (MulBasedataDynamicObjectCollection) lastTripEntry.get("travelers");
        Set<String> lastTravelerNumbers = new HashSet<String>();
        if (lastTraColl != null && lastTraColl.size() > 0) {
            for (int i = 0; i < lastTraColl.size(); i++) {
                DynamicObject tra = lastTraColl.get(i);
                DynamicObject traveler = tra.getDynamicObject("fbasedataid");
                String number = (String) traveler.get("number");
                lastTravelerNumbers.add(number);
            }
        }
        Set<String> intersection = new HashSet<>(firstTravelerNumbers);
        intersection.retainAll(lastTravelerNumbers);
        // An overlap needs both a shared traveler and a start strictly before the end. 09:00
        // against 18:00 the same day overlaps, while equal instants or disjoint traveler sets do
        // not.
        if (!intersection.isEmpty() && starTimeD.before(endTimeD)) {
            return true;
        }
        return false;
    }

    // Date 转化为 yyyy-MM-dd
    private static String formatDate(Date date) {
        // A new formatter is made on each call, and it uses the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    // Long秒数 转化为 HH:mm:ss
    private static String formatSecondsAsTime(Long seconds) {
        // Negative seconds, such as the -1 unset marker, map to midnight.
        if (seconds < 0) {
            return "00:00:00";
        }
        // Worked example: 3725 gives hour 1, remainder 125, minute 2 and second 5, printed as
        // "01:02:05" with zero padding.
        Long hour = seconds / 3600;
        Long other = seconds % 3600;
        Long minute = other / 60;
        Long second = other % 60;
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append(":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        sb.append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }

    // String 转化为 date
    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition overload of SimpleDateFormat.parse returns null instead of throwing
        // when the text does not match the pattern.
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
    }

}
