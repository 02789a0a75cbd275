/*
 * Drives a trip-entry sub-form opened from a parent bill (a trip request er_tripreqbill or a
 * reimbursement er_tripreimbursebill), keeping its date fields and time-of-day fields in step and
 * guarding the OK button. Start and end times are held as seconds after midnight in kq_busistart
 * and kq_busiend, turned into HH:mm:ss text and joined to yyyy-MM-dd dates, so one string format
 * is shared by every check and setter. On load, afterCreateNewData and afterBindData fill
 * defaults, hide or lock fields by parent bill type and may bar days before the month's first day.
 * propertyChanged then maps edits across the paired fields, and on OK for a trip request
 * beforeClick rejects entries whose travelers overlap in time with another row of the parent or
 * with other saved trip requests.
 */
package kq.fi.em.formplugin;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.sdk.plugin.Plugin;

import kq.common.util.CommonParamUtil;

import org.apache.commons.lang.StringUtils;

//申请单
@SuppressWarnings("rawtypes")
public class TripEntryEditFormPlugin extends AbstractFormPlugin implements Plugin {

	/**
	 * 注册事件
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only btnok gets handling in beforeClick; the other two keys are registered but do not
		// pass its key check.
		this.addClickListeners(new String[] { "er_tripentryedit","btnok","er_tripreimbursebill" });
	}
	 
	/**
	 * Checks run only when the parent view holds a trip request; a failing check shows a message
	 * and cancels the click so the entry is not accepted. The traveler set and both full start and
	 * end strings are built first because both conflict checks and the final date-order check
	 * reuse them.
	 */
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		if (evt.getSource()instanceof Button) {
			Button bt = (Button)evt.getSource();
			String key = bt.getKey();
			if ("btnok".equals(key)) {
				IFormView parentView = this.getView().getParentView();
				DynamicObject parentEntity = parentView.getModel().getDataEntity();
				String billName = parentEntity.getDataEntityType().getName();
				if ("er_tripreqbill".equals(billName)) {
					String billno = (String) parentView.getModel().getValue("billno");
					//本次订单所有的报销人签库结果
					MulBasedataDynamicObjectCollection travelersColl = (MulBasedataDynamicObjectCollection)getView().getModel().getValue("travelers");
					Set<String>traSet1=new HashSet<>();
					if (travelersColl!=null&&travelersColl.size()>0) {
						for (int i = 0; i < travelersColl.size(); i++) {
							DynamicObject tra=travelersColl.get(i);
							DynamicObject travelers =tra.getDynamicObject("fbasedataid");
							String number=(String) travelers.get("number");
							traSet1.add(number);
						}
					}
					//本次出差的起始时间
					Integer busistart=(Integer)getModel().getValue("kq_busistart");
					// kq_busistart holds seconds after midnight, so 30600 becomes 08:30:00 here.
					String busiSendStartTime=getForMatDateByTimeStamp((long)busistart);
					Integer busiend =(Integer) getModel().getValue("kq_busiend");
					String busiSendEndTime=getForMatDateByTimeStamp((long)busiend);
					// Checked before the dates are formatted, since getForMatDate needs real dates
					// to format.
					if (getModel().getValue("startdate") == null || getModel().getValue("enddate") == null) {
						this.getView().showMessage("出差开始日期和结束日期不能为空！！！请确认后填写");
						evt.setCancel(true);
						return;
					}
					//本次出差预计起始日期
					Date trastrattime=(Date)getModel().getValue("startdate");
					// Joins day and time into yyyy-MM-dd HH:mm:ss, the pattern strToDateLong and
					// checkOverlap parse; a start day with 30600 seconds yields that day plus
					// 08:30:00.
					String startTime=getForMatDate(trastrattime)+" "+busiSendStartTime;
					Date starTimeD=strToDateLong(startTime);
					//本次出差预计结束时间
					Date traendtime=(Date) getModel().getValue("enddate");
					String endTime=getForMatDate(traendtime)+" "+busiSendEndTime;
					Date endTimeD=strToDateLong(endTime);
					//校验本次时间段出差人员是否存在行程时间上的交叉
					boolean isRepetitionFlag=false;
					DynamicObjectCollection cardDycList = parentView.getModel().getEntryEntity("tripentry");
					// Index of the parent row being edited, which whoever opens this form must put
					// in the page cache; that row is skipped so the entry is not compared with its
					// own saved copy. A missing key makes parseInt throw.
					int tripEntryRowIndex= Integer.parseInt(this.getPageCache().get("tripEntryRowIndex"));
					if(null!=cardDycList&&cardDycList.size()>0){
						for(int i=0;i<cardDycList.size();i++){
							if(i!=tripEntryRowIndex){	
								DynamicObject cardDyc=cardDycList.get(i);								
								MulBasedataDynamicObjectCollection traColl=(MulBasedataDynamicObjectCollection) cardDyc.get("travelers");
								Set<String>traSet2=new HashSet<>();
								if(traColl!=null&&traColl.size()>0) {
									for(int j=0;j<traColl.size();j++) {
										DynamicObject tra=traColl.get(j);
										DynamicObject travelers =tra.getDynamicObject("fbasedataid");
										String number=(String) travelers.get("number");
										traSet2.add(number);
										}
									}
								// Rows are compared in time only when they share at least one
								// traveler number with this entry.
								HashSet<String> intersection =new HashSet<>(traSet1);
								intersection.retainAll(traSet2);
								//查询map中的人员子还有相同的值
								if(!intersection.isEmpty()) {
									//开始时间
									Integer cardDycbusistart=cardDyc.getInt("kq_busistart");
									String cardDycbusiSendStartTime=getForMatDateByTimeStamp((long)cardDycbusistart);
									//结束时间
									Integer cardDycbusiend =cardDyc.getInt("kq_busiend");
									String cardDycbusiSendEndTime=getForMatDateByTimeStamp((long)cardDycbusiend);
									//开始时间
									Date cardDyctrastrattime=cardDyc.getDate("startdate");
									//开始时间
									String cardDycstartTime=getForMatDate(cardDyctrastrattime)+" "+cardDycbusiSendStartTime;				
									//该行出差预计结束时间
									Date cardDyctraendtime=cardDyc.getDate("enddate");
									// A row with no end date is not compared.
									if(null!=cardDyctraendtime) {
										//结束时间
										String  cardDycendTime=getForMatDate(cardDyctraendtime)+" "+cardDycbusiSendEndTime;
										// The first overlapping row sets the flag and leaves the
										// row loop; otherwise the flag is rewritten by each
										// compared row and ends false when none overlaps.
										isRepetitionFlag=checkOverlap(startTime,endTime,cardDycstartTime,cardDycendTime);
										if(isRepetitionFlag) {
											break;
										}
										
									}
								}
							}
						}
					}
					if(isRepetitionFlag) {
						this.getView().showMessage("当前申请单行程日期存在冲突，请检查核对后再新增");
						evt.setCancel(true);
					}else {
						// Searches other saved trip requests that share a traveler, matching three
						// OR-ed cases: a stored start inside [start, end], a stored entry
						// enclosing the span, or a stored end inside it. For this span day 2 08:30
						// to day 4 17:30, a stored entry from day 3 to day 6 matches the first
						// case. The current bill is left out by billno.
						QFilter startQfilter = new QFilter("tripentry.startdate",">=",starTimeD);
						startQfilter.and(new QFilter("tripentry.startdate","<=",endTimeD));
						QFilter busiQfilter = new QFilter("tripentry.startdate","<=",starTimeD);
						busiQfilter.and(new QFilter("tripentry.enddate",">=",endTimeD));
						QFilter endQfilter = new QFilter("tripentry.enddate",">=",starTimeD);
						endQfilter.and(new QFilter("tripentry.enddate","<=",endTimeD));
						QFilter traverQfilter = new QFilter("tripentry.travelers.fbasedataid.number","in",traSet1);
						QFilter billnoQfilter= new QFilter("billno","!=",billno);
						DynamicObject[] dycList = BusinessDataServiceHelper.load("er_tripreqbill","tripentry.travelers.number,tripentry.startdate,tripentry.enddate,billstatus",new QFilter[] {traverQfilter,startQfilter.or(busiQfilter).or(endQfilter),billnoQfilter});
						if(null!=dycList&&dycList.length>0) {
							boolean isHaveFlag=false;
							for(DynamicObject dyc:dycList) {
								String status=dyc.getString("billstatus");
								if(!"I".equals(status)) {
									isHaveFlag=true;
									break;
								}else {
									Map<String, HashSet<Long>> tarBills = BFTrackerServiceHelper.findTargetBills("er_tripreqbill",new Long[] {(Long)dyc.getPkValue()});
									if(null!=tarBills&&tarBills.size()>0) {
										isHaveFlag=true;
										break;
									}
								}
							}
							if(isHaveFlag) {
								this.getView().showMessage("行程日期存在冲突，请检查核对后再新增");
								evt.setCancel(true);
							}
						}
					}
					// Runs after both conflict checks whatever their outcome and compares full
					// timestamps, so the same day with an end time earlier than the start time is
					// also rejected.
					Date startCheckDate=strToDateLong(startTime);
					Date endCheckDate=strToDateLong(endTime);
					if (endCheckDate.compareTo(startCheckDate) < 0) {
						this.getView().showMessage("结束日期不得早于开始日期！！！请确认后填写");
						evt.setCancel(true);
					}
				}
			}
		}
	}
	/**
	 * 校验是否可以修改审批通过的数据
	 */
	private Boolean getDateFlag() {
		// Returns false once now is past the day-of-month given by the TRIP_DATE common parameter
		// in the current month, keeping the current time of day on that cutoff day. With TRIP_DATE
		// 5, a call on the 10th returns false and one on the 2nd returns true.
		Boolean editFlag =true;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.MONTH, 0);
		String[]numberArr= {"TRIP_DATE"};
		Map<String, String> paramMap = CommonParamUtil.getParamValue(numberArr);
		String date=paramMap.get("TRIP_DATE");
		// A missing parameter shows a warning and still allows editing by returning true.
		if (StringUtils.isEmpty(date)) {
			this.getView().showMessage("通用参数设置编码STRIP_DATE未设置值!");
			return editFlag;
		}
		// A non-numeric parameter makes parseInt throw. Calendar is lenient by default, so a day
		// past the month's end rolls over, e.g. 31 in a 30-day month lands on the 1st of the next
		// month.
		int day=Integer.parseInt(date);
		calendar.set(Calendar.DATE,day);
		Date nextMonthDate = calendar.getTime();
		Date nowDate = new Date();
		if(nowDate.getTime()>nextMonthDate.getTime()) {
			editFlag=false;
		}
		return editFlag;
	}
	/**
	 * 校验是否可以修改审批通过的数据
	 * @param createTime
	 */
	private Boolean getEditFlag(Date createTime) {
		// Cutoff is the 3rd of the month after createTime, at createTime's time of day; from that
		// instant on the result is false. A record created on any day of one month stays editable
		// until the 3rd of the next.
		Boolean editFlag =true;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(createTime);
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DATE, 3);
		Date nextMonthDate = calendar.getTime();
		Date nowDate = new Date();
		if(nowDate.getTime()>=nextMonthDate.getTime()) {
			editFlag=false;
		}
		return editFlag;
	}
	
	
	/**
	 * 获取当前月份的第一天
	 */
	private Date getFisrtDayOfMonth() {
		// Keeps now's time of day, so the result is the 1st of this month at the current clock
		// time, not midnight; it serves as the minimum selectable day of both date editors.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.MONTH, 0);
		calendar.set(Calendar.DATE, 1);
		return calendar.getTime();
	}
	
	  
	/**
	 * Keeps only the calendar day as yyyy-MM-dd, dropping the time; a new formatter per call
	 * avoids sharing SimpleDateFormat, which is not thread-safe.
	 */
	private String getForMatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
	/**
	 * Returns the day at 00:00:00 so two dates can be compared by day alone; null in gives null
	 * out, which strToDateLong passes on as null.
	 */
	private String getCheckForMatDate(Date date) {
		SimpleDateFormat  format=new SimpleDateFormat("yyyy-MM-dd");
		return date==null?null:format.format(date)+" 00:00:00";
	}
	/**
	 * Parses yyyy-MM-dd HH:mm:ss; null in returns null, and because a ParsePosition is used an
	 * unparseable string also returns null instead of throwing. Text after the seconds is ignored.
	 */
	public static Date strToDateLong(String strDate) {
		if (strDate == null) {//日期已清空
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}
	/**
	 * Turns seconds after midnight into zero-padded HH:mm:ss; negative input gives 00:00:00.
	 * Example: 63000 = 17·3600 + 1800, so hour 17, minute 30, second 0, giving 17:30:00. A day or
	 * more is not wrapped, so 90000 gives 25:00:00.
	 */
	private String getForMatDateByTimeStamp(Long seconds) {
		if (seconds < 0L) {
			return "00:00:00";
		}
		Long hour = seconds / 3600L;
		Long other = seconds % 3600L;
		Long minute = other / 60L;
		Long second = other % 60L;
		StringBuilder sb = new StringBuilder();
		if (hour < 10L) {
			sb.append("0");
		}
		sb.append(hour);
		sb.append(":");
		if (minute < 10L) {
			sb.append("0");
		}
		sb.append(minute);
		sb.append(":");
		if (second < 10L) {
			sb.append("0");
		}
		sb.append(second);
		return sb.toString();
	}
	
	  /**
	   * Treats both ranges as closed intervals: they overlap unless one starts strictly after the
	   * other ends, so a range ending at 17:30:00 and another starting at that same instant count
	   * as overlapping. All four strings must match yyyy-MM-dd HH:mm:ss or LocalDateTime.parse
	   * throws.
	   */
	  public static boolean checkOverlap(String startStr1, String endStr1, String startStr2, String endStr2) {
	        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	        LocalDateTime startTime1 = LocalDateTime.parse(startStr1, formatter);
	        LocalDateTime endTime1 = LocalDateTime.parse(endStr1, formatter);

	        LocalDateTime startTime2 = LocalDateTime.parse(startStr2, formatter);
	        LocalDateTime endTime2 = LocalDateTime.parse(endStr2, formatter);

	        if (startTime1.isAfter(endTime2) || endTime1.isBefore(startTime2)) {
	            return false;
	        } else {
	            return true;
	        }
	    }
	
	  /**
	   * Keeps paired fields in step: the seconds in kq_busistart and kq_busiend combine with dates
	   * into kq_busistarttime and kq_busiendtime, which feed kq_trastrattime and kq_traendtime,
	   * which feed startdate and enddate. Each branch writes a field that a later branch matches
	   * on, and only the first entry of the change set is read.
	   */
	  @Override
		public void propertyChanged(PropertyChangedArgs e) {
			super.propertyChanged(e);
			IFormView parentView = this.getView().getParentView();
			IDataModel parentModel = parentView.getModel();
			if ("kq_busistarttime".equals(e.getProperty().getName())) {
				//开始日期
				ChangeData changeData = e.getChangeSet()[0];
				Date startDate =(Date)changeData.getNewValue();
				//开始时间
				Integer busistart=(Integer)getModel().getValue("kq_busistart");
				String busiSendStartTime=getForMatDateByTimeStamp((long)busistart);
				// A cleared date gives a null string, so kq_trastrattime is cleared too.
				String startTime=startDate==null?null:getForMatDate(startDate)+" "+busiSendStartTime;
				getModel().setValue("kq_trastrattime", strToDateLong(startTime));
			}
			if ("kq_busiendtime".equals(e.getProperty().getName())) {
				ChangeData changeData = e.getChangeSet()[0];
				Date enddate = (Date) changeData.getNewValue();
				Date trastrattime=(Date)getModel().getValue("startdate");
				// Both sides are cut to midnight so the warning compares days only; unlike
				// beforeClick it only notifies and leaves the value in place.
				String startcheckTime=getCheckForMatDate(trastrattime);
				String endcheckTime=getCheckForMatDate(enddate);
				if(enddate!=null&&trastrattime!=null&&strToDateLong(endcheckTime).compareTo(strToDateLong(startcheckTime))<0) {
					this.getView().showErrorNotification("结束日期不得早于开始日期！！！请确认后填写");
				}
				//结束时间
				Integer  endlong =(Integer) getModel().getValue("kq_busiend");
				String busiSendEndTime=getForMatDateByTimeStamp((long)endlong);
				String endTime=enddate==null?null:getForMatDate(enddate)+" "+busiSendEndTime;
				getModel().setValue("kq_traendtime", strToDateLong(endTime));
			}
			if ("kq_busiend".equals(e.getProperty().getName())) {
				ChangeData changeData = e.getChangeSet()[0];
				Integer endlong = (Integer) changeData.getNewValue();
				Integer  trastratlong=(Integer)getModel().getValue("kq_busistart");
				// Compares raw seconds: an end of 61200 (17:00:00) against a start of 63000
				// (17:30:00) warns, and the new end is still applied below.
				if(endlong.compareTo(trastratlong)<0) {
					   this.getView().showErrorNotification("结束时间不得早于开始时间！！！请确认后填写");
					}
				String busiSendEndTime=getForMatDateByTimeStamp((long)endlong );
				//本次出差结束时间
				Date traendtime=(Date) getModel().getValue("enddate");
				// With no end date there is nothing to combine, so kq_busiendtime is left
				// unchanged.
				if(null!=traendtime) {
					String endTime=getForMatDate(traendtime)+" "+busiSendEndTime;
					getModel().setValue("kq_busiendtime", strToDateLong(endTime));
					}		
			}
			if ("kq_busistart".equals(e.getProperty().getName())) {
				ChangeData changeData = e.getChangeSet()[0];
				Integer busistart = (Integer) changeData.getNewValue();
				String busiSendStartTime=getForMatDateByTimeStamp((long)busistart );
				//本次出差预计起始时间
				Date trastrattime= (Date)getModel().getValue("startdate");
				// Unlike the end-time branch, a missing start date clears kq_busistarttime.
				String startTime=trastrattime==null?null:getForMatDate(trastrattime)+" "+busiSendStartTime;
				getModel().setValue("kq_busistarttime", strToDateLong(startTime));
				
			}
			if ("kq_trastrattime".equals(e.getProperty().getName())) {
				//开始日期
				ChangeData changeData = e.getChangeSet()[0];
				Date startDate =(Date)changeData.getNewValue();
				//开始时间
				Integer  busistart=(Integer)getModel().getValue("kq_busistart");
				String busiSendStartTime=getForMatDateByTimeStamp((long)busistart);
				String startTime=startDate==null?null:getForMatDate(startDate)+" "+busiSendStartTime;
				// startdate receives the full timestamp, so it carries the kq_busistart time of
				// day rather than midnight.
				getModel().setValue("startdate", strToDateLong(startTime));
			}
			if ("kq_traendtime".equals(e.getProperty().getName())) {
				ChangeData changeData = e.getChangeSet()[0];
				Date enddate = (Date) changeData.getNewValue();
				// Copied unchanged; its time of day was already applied when kq_traendtime was
				// built.
				getModel().setValue("enddate", enddate);
			}
			Date startDate = (Date)getModel().getValue("startdate");
			Date enddate   = (Date)getModel().getValue("enddate");
			DynamicObjectCollection tripEntrys = new DynamicObjectCollection();
			if(null != startDate && null != enddate) {
				List<Date> startdateList = new ArrayList<>();
				List<Date> enddateList = new ArrayList<>();
				tripEntrys.add(getModel().getDataEntity());
				for(DynamicObject tripEntry : tripEntrys) {
					tripEntry.getDate("startdate");
					tripEntry.getDate("enddate");
				}
				startdateList.add(startDate);
				enddateList.add(enddate);
			}
		}
	 
	/**
	 * For any parent other than the reimbursement bill, reimbursement-only fields are hidden,
	 * tirpdate is locked, and start and end default to 08:30:00 and 17:30:00 on their days, with
	 * today used when no start exists. For the reimbursement bill only the time fields are hidden.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IFormView parentView = this.getView().getParentView();
		DynamicObject parentEntity = parentView.getModel().getDataEntity();
		String billName = parentEntity.getDataEntityType().getName();
		if(!"er_tripreimbursebill".equals(billName)) {
			this.getView().setVisible(false,new String[] {"kq_adduce"});
			this.getView().setVisible(false,new String[] {"kq_areainout"});
			this.getView().setVisible(false,new String[] {"kq_marketnum"});
			this.getView().setEnable(false, new String[]{"tirpdate"});
		}
		DynamicObject tripTimeObj = this.getModel().getDataEntity();
		if(!"er_tripreimbursebill".equals(billName)) {
			if(null==tripTimeObj.get( "startdate")) {
				String bxstartDate =getCheckStartDate(new Date());
				getModel().setValue("startdate",strToDateLong(bxstartDate));
				getModel().setValue("kq_busistarttime", strToDateLong(bxstartDate));
				getModel().setValue("kq_trastrattime", strToDateLong(bxstartDate));
				// A new entry without a start date begins with no travelers.
				getModel().setValue("travelers",null);
			}else if(null!=tripTimeObj.get( "startdate")){
				String bxstartDate =getCheckStartDate((Date)tripTimeObj.get( "startdate"));
				getModel().setValue("kq_busistarttime", strToDateLong(bxstartDate));
				getModel().setValue("kq_trastrattime", strToDateLong(bxstartDate));
				getModel().setValue("travelers",tripTimeObj.get("travelers"));
			}
			if(null!=tripTimeObj.get( "enddate")) {
				String bxendDate =getCheckEndDate((Date)tripTimeObj.get( "enddate"));
				getModel().setValue("kq_busiendtime", strToDateLong(bxendDate));
				getModel().setValue("kq_traendtime", strToDateLong(bxendDate));
			}
			// Once the TRIP_DATE cutoff has passed, both date editors refuse days before the 1st
			// of the current month.
			Boolean editFlag=getDateFlag();
			if(!editFlag) {
				DateEdit startEdit=getView().getControl("kq_busistarttime");
				Date firstDate=getFisrtDayOfMonth();
				startEdit.setMinDate(firstDate);
				DateEdit endEdit=getView().getControl("kq_busiendtime");
				endEdit.setMinDate(firstDate);
			}		 
		}else if("er_tripreimbursebill".equals(billName)) {
			this.getView().setVisible(false,new String[] {"kq_travltime"});
			this.getView().setVisible(false,new String[] {"kq_busistarttime"});
			this.getView().setVisible(false,new String[] {"kq_busiendtime"});
			this.getView().setVisible(false,new String[] {"kq_busistart"});
			this.getView().setVisible(false,new String[] {"kq_busiend"});
		}	
	}
		
	/**
	 * Start of a working day: the date's day at 08:30:00, the same time that 30600 seconds formats
	 * to.
	 */
	private String getCheckStartDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date)+" 08:30:00";
		}
	
	/**
	 * End counterpart: the date's day at 17:30:00, matching 63000 seconds.
	 */
	private String getCheckEndDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date)+" 17:30:00";
		}
	
	/**
	 * Only a trip request parent gets field changes here; every parent type gets the kq_travltime
	 * mask at the end. Here kq_busistarttime takes startdate unchanged, while afterCreateNewData
	 * sets it to 08:30:00 on that day.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView parentView = this.getView().getParentView();
		IDataModel parentModel = parentView.getModel();
		String billNum = parentView.getEntityId();
		if ("er_tripreimbursebill".equals(billNum)) {
		}else if("er_tripreqbill".equals(billNum)) {
			this.getView().setEnable(false, new String[]{"tirpdate"});
			String billstatus =(String) parentModel.getValue("billstatus");
			// The four time fields stay editable only while the parent bill status is A.
			if(!"A".equals(billstatus)) {
				this.getView().setEnable(false, new String[]{"kq_busistarttime"});
				this.getView().setEnable(false, new String[]{"kq_busiendtime"});
				this.getView().setEnable(false, new String[]{"kq_busistart"});
				this.getView().setEnable(false, new String[]{"kq_busiend"});
			}
			DynamicObject tripTimeObj = this.getModel().getDataEntity();
			// A value of -1 is replaced with 30600 seconds, shown as 08:30:00; kq_busiend likewise
			// gets 63000, shown as 17:30:00, matching getCheckStartDate and getCheckEndDate.
			if(tripTimeObj.getLong("kq_busistart")==-1) {	
						int starts=30600;			 
						getModel().setValue("kq_busistart",starts);
					}
			if(tripTimeObj.getLong("kq_busiend")==-1) {	
				int ends=63000;			 
				getModel().setValue("kq_busiend",ends);
					}
			if (null==tripTimeObj.get("startdate")) {
				// startdate defaults to now, and the next two lines read it back from the entity
				// into kq_busistarttime and kq_trastrattime.
				getModel().setValue("startdate",new Date());
				getModel().setValue("kq_busistarttime",tripTimeObj.get("startdate"));
				getModel().setValue("kq_trastrattime", tripTimeObj.get( "startdate"));
				getModel().setValue("travelers",null);
			}else if(null!=tripTimeObj.get( "startdate")){
				getModel().setValue("kq_busistarttime", tripTimeObj.get( "startdate"));
				getModel().setValue("kq_trastrattime", tripTimeObj.get( "startdate"));
				getModel().setValue("travelers",tripTimeObj.get("travelers"));
			}
			if(null!=tripTimeObj.get( "enddate")) {
				String bxendDate =getCheckEndDate((Date)tripTimeObj.get( "enddate"));
				getModel().setValue("kq_busiendtime", strToDateLong(bxendDate));
				getModel().setValue("kq_traendtime", strToDateLong(bxendDate));
				}
			Boolean editFlag=getDateFlag();
			if(!editFlag) {
				DateEdit startEdit=this.getView().getControl("kq_busistarttime");
				Date firstDate=getFisrtDayOfMonth();
				startEdit.setMinDate(firstDate);
				DateEdit endEdit=this.getView().getControl("kq_busiendtime");
				endEdit.setMinDate(firstDate);
			}
		}
		// Switches the kq_travltime display mask to minute precision by sending an item map
		// holding the mask yyyy-MM-dd HH:mm as control metadata.
		Map map=new HashMap<>();
		map.put("mask","yyyy-MM-dd HH:mm");
		Map itemMap=new HashMap<>();
		itemMap.put("item",map);
		this.getView().updateControlMetadata("kq_travltime",itemMap);
	}
	/**
	 * Sets or clears the mandatory flag of the control with the given key, which must be a
	 * FieldEdit control.
	 */
	private void changeMustInput(String fieldKey,Boolean flag) {
		FieldEdit fieldEdit=this.getView().getControl(fieldKey);
		fieldEdit.setMustInput(flag);
	}
	
}
