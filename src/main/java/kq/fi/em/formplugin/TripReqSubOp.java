package kq.fi.em.formplugin;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class TripReqSubOp extends AbstractOperationServicePlugIn{
private static Log logger = LogFactory.getLog(TripReqSubOp.class);
    
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        super.onPreparePropertys(e);
        e.getFieldKeys().add("triptype");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("bizdate");
        e.getFieldKeys().add("description");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("tripentry.travelers");
        e.getFieldKeys().add("tripentry.kq_status");//费控推单状态
        e.getFieldKeys().add("tripentry.kq_outid");//SHRID
        e.getFieldKeys().add("tripentry.kq_busistart");
        e.getFieldKeys().add("tripentry.kq_busiend");
        e.getFieldKeys().add("tripentry.from");
        e.getFieldKeys().add("tripentry.to");
        e.getFieldKeys().add("tripentry.startdate");
        e.getFieldKeys().add("tripentry.enddate");
        e.getFieldKeys().add("tripentry.tripday");
    }
    
    
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e){
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        List<DynamicObject> successObj = new ArrayList<DynamicObject>();
        for (DynamicObject tripreqbill : dataEntities) {
            String billno = tripreqbill.getString("billno");//处理头信息
            DynamicObjectCollection tripenrtys = tripreqbill.getDynamicObjectCollection("tripentry");
            Iterator<DynamicObject> tripEntryIt = tripenrtys.iterator();
            while (tripEntryIt.hasNext()) {
                DynamicObject tripenrty = tripEntryIt.next();
                MulBasedataDynamicObjectCollection travelersColl = (MulBasedataDynamicObjectCollection)tripenrty.get("travelers");
                // Traveler numbers are collected per entry, so each entry is checked only against
                // its own travelers; an entry with none gives an empty set for the "in" filter.
                Set<String> traSet = new HashSet<String>();
                if (travelersColl != null && travelersColl.size() > 0) {
                    for (int i = 0; i < travelersColl.size(); i++) {
                        DynamicObject tra = travelersColl.get(i);
                        DynamicObject travelers = tra.getDynamicObject("fbasedataid");
                        String number = (String)travelers.get("number");
                        traSet.add(number);
                    }
                }
                    // The seconds-of-day values become the time part of each bound, e.g. 64800
                    // gives "18:00:00".
                    Integer busistart = tripenrty.getInt("kq_busistart");
                    String busiSendStartTime = getForMatDateByTimeStamp(busistart.longValue());
                    Integer busiend = tripenrty.getInt("kq_busiend");
                    String busiSendEndTime = getForMatDateByTimeStamp(busiend.longValue());
                    Date trastrattime = tripenrty.getDate("startdate");
                    String startTime = this.getForMatDate(trastrattime) + " " ;
                    startTime = startTime + busiSendStartTime;
                    // strToDateLong returns null when the text does not parse, and that null then
                    // goes into the filters.
                    Date starTimeD = this.strToDateLong(startTime);
                    Date traendtime = tripenrty.getDate("enddate");
                    String endTime = this.getForMatDate(traendtime) + " ";
                    endTime = endTime + busiSendEndTime;
                    Date endTimeD = this.strToDateLong(endTime);
                    //行程开始日期在区间内、行程覆盖整个区间或行程结束日期在区间内
                    QFilter startQfilter = new QFilter("tripentry.startdate",">=",starTimeD);
                    startQfilter.and(new QFilter("tripentry.startdate","<=",endTimeD));
                    QFilter busiQfilter = new QFilter("tripentry.startdate","<=",starTimeD);
                    busiQfilter.and(new QFilter("tripentry.enddate",">=",endTimeD));
                    QFilter endQfilter = new QFilter("tripentry.enddate",">=",starTimeD);
                    endQfilter.and(new QFilter("tripentry.enddate","<=",endTimeD));
                    QFilter traverQfilter = new QFilter("tripentry.travelers.fbasedataid.number","in",traSet);
                    // Excludes the bill's own number, so the bill being processed never matches
                    // itself.
                    QFilter billnoQfilter = new QFilter("billno","!=",billno);
                    
                    // The three date filters are ORed, then ANDed with the traveler and
                    // bill-number filters. For example, a new trip from the 5th to the 7th matches
                    // an existing entry from the 6th to the 9th through the start-in-range filter.
                    DynamicObject[] dycList = BusinessDataServiceHelper.load("er_tripreqbill","id,billno,tripentry.travelers.number,tripentry.startdate,tripentry.enddate,billstatus",new QFilter[]{
                            traverQfilter,
                            startQfilter.or(busiQfilter).or(endQfilter),
                            billnoQfilter
                    });
                    
                    if(null !=dycList && dycList.length > 0){
                        boolean isHaveFlag = false;
                        StringBuilder sbStr = new StringBuilder();
                        for(DynamicObject dyc : dycList){
                            String status = dyc.getString("billstatus");
                            
                            if(!"I".equals(status)){
                                isHaveFlag = true;
                                sbStr.append(dyc.getString("billno")).append(",");
                                break;
                            }else{
                                Map<String, HashSet<Long>> tarBills = BFTrackerServiceHelper.findTargetBills("er_tripreqbill", new Long[]{(Long) dyc.getPkValue()});
                                if(null!=tarBills&&tarBills.size()>0){
                                    isHaveFlag = true;
                                    sbStr.append(dyc.getString("billno")).append(",");
                                    break;
                                }
                            }                            
                        }
                        if(isHaveFlag){
                             // setCancel stops the operation, and the break below leaves the entry
                             // loop, so each bill adds at most one error, but later bills in the
                             // batch are still checked.
                             e.setCancel(true);
                             String str = sbStr.substring(0,sbStr.length()-1);
                             ValidationErrorInfo validation = new ValidationErrorInfo("",tripreqbill.getPkValue(),0,0,"err","操作失败",
                                     "当前出差申请单行程日期与单号为["+str+"]存在冲突，请检查核对后再新增",ErrorLevel.Error);
                             operationResult.addErrorInfo(validation);
                             break;
                        }
                    }
           
            }
            successObj.add(tripreqbill);
        }
    }
    
    private String getForMatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" through a ParsePosition, so bad input yields null instead of a
     * ParseException.
     */
    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
        }
    
    /**
     * Same seconds-to-HH:mm:ss conversion as in the send plugin: 3661 gives "01:01:01", negative
     * input gives "00:00:00", and hours above 23 are not wrapped.
     */
    private String getForMatDateByTimeStamp(Long seconds) {
        if (seconds < 0) {
            return "00:00:00";
        }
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
}
