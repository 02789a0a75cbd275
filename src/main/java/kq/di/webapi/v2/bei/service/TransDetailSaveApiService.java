/*
 * Receives a list of transaction detail records through an open API and saves each as a
 * "bei_transdetail" bill, updating the stored bill with the same billno or creating a new one.
 * save first collects the distinct billnos and loads all matching bills in one query into a map,
 * then walks the list in order: required-field checks, fillBill to resolve referenced
 * organisation, currency and bank data and copy fields, then the platform "save" operation for
 * that one bill. Each record normally adds one entry to a shared result list, keyed by billno and
 * holding either the saved primary key or an error text, and raises successCount or failCount.
 * fillBill reports failure only by appending to that list and returning a higher count, which save
 * detects by comparing counts.
 */
package kq.di.webapi.v2.bei.service;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;

import kq.di.webapi.v2.bei.model.transdetail.TransDetailReqModel;
import kq.di.webapi.v2.bei.model.transdetail.TransDetailRespModel;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;

/**
 * kq_交易明细保存API入口
 * 
 */
@ApiController(value = "kq_transDetail", desc = "KQ_生成交易明细")
public class TransDetailSaveApiService implements Serializable {
	
	//日志对象
	private static Log logger = LogFactory.getLog(TransDetailSaveApiService.class);

	/**
	 * Each record is processed independently, so a bad record never blocks the others. The call as
	 * a whole still returns success even when every record fails, so callers must read failCount
	 * and the result list.
	 */
	@ApiPostMapping("/saveTransDetail")
	public CustomApiResult<TransDetailRespModel> save(
			@ApiParam("交易明细参数，List表示支持传入多条交易明细，TransDetailReqModel代表一条交易明细") @NotNull List<TransDetailReqModel> transDetailList) {

		CustomApiResult<TransDetailRespModel> apiResult = null;
		TransDetailRespModel respModel = new TransDetailRespModel();
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		int successCount = 0;
		int failCount = 0;
		// With an empty list the work below is skipped and the response is a success with both
		// counts at zero and an empty result list.
		int allSize = transDetailList.size();
		try {
			logger.info("@@@@TransDetailSaveApiService.save() incoming data record size:" + allSize);
			//用Set收集传入的单据编号，去除重复
			Set<String> numberSet = new HashSet<String>();
			// Blank billnos are left out of the set so the lookup query only matches real numbers.
			// Those records are rejected later in the main loop.
			for(int i=0,size=transDetailList.size();i<size;i++) {
				TransDetailReqModel reqModel = transDetailList.get(i);
				String number = reqModel.getBillno();
				if(!StringUtils.isEmpty(number)) {
					numberSet.add(number);
				}
			}
			if(allSize>0) {
				// All fields are selected so that a loaded bill can be overwritten and saved
				// without losing values that this request does not send.
				String selectProperties = ObjectValueUtil.getAllFields(getFormBillId());
				// An empty set skips the query entirely rather than running an "in" filter with no
				// values.
				DynamicObject[] dynamicObjects = numberSet.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(getFormBillId(), selectProperties, new QFilter[] {new QFilter("billno", "in", numberSet)});
				//将已存在的数据存入到Map中，传入的数据在Map中有记录，则覆写该记录，没有的话则执行新增动作
				Map<String,DynamicObject> dynMap = new HashMap<String,DynamicObject>();
				for(int i=0,size=dynamicObjects.length;i<size;i++) {
					DynamicObject dynObj = dynamicObjects[i];
					if(null != dynObj) {
						// Bills are keyed by billno. If the store held two bills with the same
						// number, the one loaded later would replace the earlier one here.
						dynMap.put(dynObj.getString("billno"), dynObj);
					}
				}
				// Each result entry is built in a fresh map. This variable is only reused as a
				// holder for the current one.
				Map<String, Object> retMap = null;
				//处理数据
				for(int i=0,size=transDetailList.size();i<size;i++) {
					TransDetailReqModel reqModel = transDetailList.get(i);
					String number = reqModel.getBillno();
					// This per-record try turns unexpected exceptions, including date
					// ParseExceptions raised inside fillBill, into a failure entry for this record
					// only.
					try {
						//必填参数判空
						if(StringUtils.isEmpty(number)) {
							retMap = new HashMap<String, Object>();
							// A record without a billno has nothing to key its entry by, so the
							// empty string is used as the key.
							retMap.put("", "参数number不能为空!");
							retList.add(retMap);
							failCount++;
						} else if(StringUtils.isEmpty(reqModel.getCompany())) {
							// The checks run in a fixed order (company, bizdate, currency,
							// transdate), and only the first missing field is reported.
							retMap = new HashMap<String, Object>();
							retMap.put(number, "参数company不能为空!");
							retList.add(retMap);
							failCount++;
						} else if(StringUtils.isEmpty(reqModel.getBizdate())) {
							retMap = new HashMap<String, Object>();
							retMap.put(number, "参数bizDate不能为空!");
							retList.add(retMap);
							failCount++;
						} else if(StringUtils.isEmpty(reqModel.getCurrency())) {
							retMap = new HashMap<String, Object>();
							retMap.put(number, "参数currency不能为空!");
							retList.add(retMap);
							failCount++;
						} else if(StringUtils.isEmpty(reqModel.getTransdate())) {
							retMap = new HashMap<String, Object>();
							retMap.put(number, "参数transdate不能为空!");
							retList.add(retMap);
							failCount++;
						} else {
							//boolean标记是否为新增，默认为true
							boolean isAddNew = true;
							DynamicObject bill = null;
							// Duplicates within one request are handled here. For example, if two
							// records both carry billno "A" and no stored bill has it, the first
							// creates a bill, is added to the map on success, and the second then
							// updates that same bill.
							if(dynMap.containsKey(number)) {
								bill = dynMap.get(number);
								isAddNew = false;
							} else {
								//新增动作
								bill = BusinessDataServiceHelper.newDynamicObject(this.getFormBillId());
							}
							// fillBill returns the count increased by one when it rejects the
							// record, so an unchanged count means the bill was filled completely.
							int failCountOld = failCount;
							//填充单据
							failCount = fillBill(reqModel,bill,isAddNew,number,failCount,retMap,retList);
							if(failCount == failCountOld) {
								String opNumber = "save";
								// Bills are saved one at a time, so a validation error from the
								// save operation affects only this record.
								OperationResult saveResult = OperationServiceHelper.executeOperate(opNumber,
										getFormBillId(), new DynamicObject[]{bill}, OperateOption.create());
								if (!saveResult.isSuccess()) {
									// The failure text joins the operation's message and its
									// detailed error or validation info, whichever are present.
									StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
									if (saveResult.getMessage() != null) {
										saveErrorMsg.append(saveResult.getMessage());
									}
									if (!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())) {
										saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo());
									}
									retMap = new HashMap<String, Object>();
									retMap.put(number, saveErrorMsg.toString());
									retList.add(retMap);
									failCount++;
								} else {
									List<Object> successPkIds = saveResult.getSuccessPkIds();
									retMap = new HashMap<String, Object>();
									// Only the first success id is reported, since exactly one
									// bill was submitted.
									retMap.put(number, successPkIds.get(0));
									retList.add(retMap);
									successCount++;
									//同一请求中再次出现该编号时按更新处理
									dynMap.put(number, bill);
								}
							}
						}
						//Exception一般属于非预期异常，正常的校验处理过程不会有抛出的Exception信息
					} catch (Exception e) {
						// The exception message may be null, in which case the entry value is
						// null.
						logger.error("@@@@TransDetailSaveApiService exception:", e);
						retMap = new HashMap<String, Object>();
						retMap.put(number, e.getMessage());
						retList.add(retMap);
						failCount++;
					}
				}
			}
		} catch (Throwable e) {
			logger.error("@@@@TransDetailSaveApiService exception:", e);
			// This is reached only by errors outside the per-record try, such as a failing load
			// query. Any counts and results gathered so far are discarded and the call fails with
			// code "6789".
			apiResult = CustomApiResult.fail("6789",e.getMessage());
			return apiResult;
		}
		// The counts are reported as collected in the loop above.
		respModel.setFailCount(failCount);
		respModel.setSuccessCount(successCount);
		respModel.setResult(retList);
		apiResult = CustomApiResult.success(respModel);
		return apiResult;
	}
	
	/** 
	* @desc :  校验参数并填充单据，校验失败时记录错误信息
	* @param reqModel
	* @param isAddNew 是否新增，更新时保留创建人、创建时间和单据状态
	* @param number
	* @return 更新后的失败数
	*/
	private static int fillBill(TransDetailReqModel reqModel,DynamicObject bill,boolean isAddNew,String number,int failCount,Map<String,Object> retMap,
			List<Map<String,Object>> retList) throws ParseException {
		//编号
		bill.set("billno",reqModel.getBillno());
		//所属组织
		String companyNumber=reqModel.getCompany();
		// Lookups go by number. A missing organisation, currency or bank is written to the shared
		// list and ends the fill early. The retMap parameter is only reassigned locally, so the
		// caller's variable never sees these maps, and retList is the only channel back to save.
		DynamicObject orgD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", companyNumber);
		if(null != orgD) {
			//公司
			bill.set("company", orgD);
			//结算业务单据号
			bill.set("businessbillnum",reqModel.getBusinessbillnum());
			//单据日期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// save has already checked that bizdate is non-empty. SimpleDateFormat is lenient by
			// default, so out-of-range day or month values roll over instead of failing, and a
			// badly formed text throws ParseException.
			String bizdate=reqModel.getBizdate();
			bill.set("bizDate", sdf.parse(bizdate));
			//币别
			String currency=reqModel.getCurrency();
			DynamicObject currencyD = DynamicObjectUtil.getDynamicObjectByNumber("bd_currency", currency);
			if(null != currencyD) {
				bill.set("currency", currencyD);
				//银行账号
				String accountbank=reqModel.getAccountbank();
				// The bank account is optional: an empty value leaves the field untouched, but a
				// value that cannot be found rejects the record.
				if(StringUtils.isNotEmpty(accountbank)) {
					DynamicObject accountbankD = DynamicObjectUtil.getDynamicObjectByNumber("bd_accountbanks", accountbank);
					if(null != accountbankD) {
						bill.set("accountbank", accountbankD);
					} else {
						retMap = new HashMap<String, Object>();
						retMap.put(number, "参数accountbank["+accountbank+"]在系统中不存在，请检查数据!");
						retList.add(retMap);
						failCount++;
						return failCount;
					}
				}
				//开户行
				String bank=reqModel.getBank();
				if(StringUtils.isNotEmpty(bank)) {
					// The opening bank is resolved against financial institution data and follows
					// the same optional-but-must-exist rule as the account.
					DynamicObject bankD = DynamicObjectUtil.getDynamicObjectByNumber("bd_finorginfo", bank);
					if(null != bankD) {
						bill.set("bank", bankD);
					} else {
						retMap = new HashMap<String, Object>();
						retMap.put(number, "参数bank["+bank+"]在系统中不存在，请检查数据!");
						retList.add(retMap);
						failCount++;
						return failCount;
					}
				}
				//摘要
				bill.set("description", reqModel.getDescription());
				//交易时间
				SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The trade time uses the full date-time pattern and is set only when supplied, so
				// an update without it keeps the stored value.
				String biztime=reqModel.getBiztime();
				if(StringUtils.isNotEmpty(biztime)) {
					bill.set("biztime", timeFormat.parse(biztime));
				}
				//交易类型[1:普通,2:上划,3:下拨]
				String biztype=reqModel.getBiztype();
				// An empty biztype is accepted and stored as sent. Any non-empty value outside
				// "1", "2" and "3" rejects the record.
				if(StringUtils.isNotEmpty(biztype) && !"1".equals(biztype) && !"2".equals(biztype) && !"3".equals(biztype)) {
					retMap = new HashMap<String, Object>();
					retMap.put(number, "参数biztype只能录入:1、2、3[1:普通,2:上划,3:下拨],请检查数据!");
					retList.add(retMap);
					failCount++;
					return failCount;
				}
				bill.set("biztype", biztype);
				//业务参考号
				bill.set("bizrefno", reqModel.getBizrefno());
				//收款
				bill.set("debitamount", reqModel.getDebitamount());
				//付款
				bill.set("creditamount", reqModel.getCreditamount());
				//交易后余额
				bill.set("transbalance", reqModel.getTransbalance());
				//手续费
				bill.set("transfercharge", reqModel.getTransfercharge());
				//对方单位户名
				bill.set("oppunit", reqModel.getOppunit());
				//对方银行账号
				bill.set("oppbanknumber", reqModel.getOppbanknumber());
				//对方银行
				bill.set("oppbank", reqModel.getOppbank());
				//是否可匹配电子回单
				bill.set("ismatchereceipt", reqModel.getIsmatchereceipt());
				//核对标志
				bill.set("bankcheckflag", reqModel.getBankcheckflag());
				//是否数据导入
				bill.set("isdataimport", true);
				//明细ID
				bill.set("detailid", reqModel.getDetailid());
				//是否已下载银行对账单
				bill.set("isdowntobankstate", reqModel.getIsdowntobankstate());
				//是否已下载银行日记账
				bill.set("isdownbankjournal", reqModel.getIsdownbankjournal());
				//是否可下载结算回单
				bill.set("isnoreceipt", reqModel.getIsnoreceipt());
				//回单号
				bill.set("receiptno", reqModel.getReceiptno());
				//原始核对标志
				bill.set("originalbankcheckflag", reqModel.getOriginalbankcheckflag());
				/*
				数据来源:
				[frombank:银企接口,
				import:模板引入,
				modify:系统修复,
				receiptgen:电子回单生成,
				fromifm:内部金融]
				*/
				String datasource=reqModel.getDatasource();
				// As with biztype, an empty datasource passes, and a non-empty value must be one
				// of the five listed codes.
				if(StringUtils.isNotEmpty(datasource) && !"frombank".equals(datasource) && !"import".equals(datasource)
						&& !"modify".equals(datasource) && !"receiptgen".equals(datasource) && !"fromifm".equals(datasource)) {
					retMap = new HashMap<String, Object>();
					retMap.put(number, "参数datasource只能录入:frombank、import、modify、receiptgen、fromifm"
							+ "[frombank:银企接口,import:模板引入,modify:系统修复,receiptgen:电子回单生成,fromifm:内部金融],"
							+ "请检查数据!");
					retList.add(retMap);
					failCount++;
					return failCount;
				}
				bill.set("datasource", datasource);
				//修改时间
				String modifytime=reqModel.getModifytime();
				if(StringUtils.isNotEmpty(modifytime)) {
					// Both modification timestamps use the date-time pattern and are written only
					// when given.
					bill.set("modifytime", timeFormat.parse(modifytime));
				}
				bill.set("iskdretflag", reqModel.getIskdretflag());
				//是否已生成上划单
				bill.set("istransup", reqModel.getIstransup());
				//是否已生成下拨单
				bill.set("istransdown", reqModel.getIstransdown());
				bill.set("isbankwithholding", reqModel.getIsbankwithholding());
				/*
				回写单据类型:
				[6E41E17C:结算单,
				cas_paybill:付款单,
				recbill:收款单,
				5E920865:下拨单,
				D125C4DE:上划单,
				other:其它单据]
				*/
				String recedbilltype=reqModel.getRecedbilltype();
				// The value is checked against exactly the six strings listed in the comment
				// above. An empty value is still written to the bill.
				if(StringUtils.isNotEmpty(recedbilltype) && !"6E41E17C".equals(recedbilltype) && !"cas_paybill".equals(recedbilltype)
						&& !"recbill".equals(recedbilltype) && !"5E920865".equals(recedbilltype) && !"D125C4DE".equals(recedbilltype)
						&& !"other".equals(recedbilltype)) {
					retMap = new HashMap<String, Object>();
					retMap.put(number, "参数recedbilltype只能录入:6E41E17C、cas_paybill、recbill、5E920865、D125C4DE、other"
							+ "[6E41E17C:结算单,cas_paybill:付款单,recbill:收款单,5E920865:下拨单,D125C4DE:上划单,other:其它单据],"
							+ "请检查数据!");
					retList.add(retMap);
					failCount++;
					return failCount;
				}
				bill.set("recedbilltype", recedbilltype);
				//回写单据号
				bill.set("recedbillnumber", reqModel.getRecedbillnumber());
				/*
				回写状态[3:已入账,0:待入账]
				*/
				String receredtype=reqModel.getReceredtype();
				// receredtype must be empty, "3" or "0".
				if(StringUtils.isNotEmpty(receredtype) && !"3".equals(receredtype) && !"0".equals(receredtype)) {
					retMap = new HashMap<String, Object>();
					retMap.put(number, "参数receredtype只能录入:3、0[3:已入账,0:待入账],请检查数据!");
					retList.add(retMap);
					failCount++;
					return failCount;
				}
				bill.set("receredtype", receredtype);
				//回单排序号
				bill.set("sortno", reqModel.getSortno());
				bill.set("rulename", reqModel.getRulename());
				bill.set("claimnoticebillno", reqModel.getClaimnoticebillno());
				//交易流水号
				bill.set("flowserialno", reqModel.getFlowserialno());
				//银行排序ID
				bill.set("sortid", reqModel.getSortid());
				//交易日期
				String transdate=reqModel.getTransdate();
				// transdate is required in save, so it is always parsed here, and a malformed
				// value throws.
				bill.set("transdate", sdf.parse(transdate));
				//请求流水号
				bill.set("requestserialno", reqModel.getRequestserialno());
				//响应流水号
				bill.set("responseserailno", reqModel.getResponseserailno());
				bill.set("kdretflag", reqModel.getKdretflag());
				//代理行账号
				bill.set("agentaccno", reqModel.getAgentaccno());
				//代理行户名
				bill.set("agentaccname", reqModel.getAgentaccname());
				//代理行行名
				bill.set("agentaccbankname", reqModel.getAgentaccbankname());
				//业务类型
				bill.set("busType", reqModel.getBusType());
				//批号
				bill.set("batchno", reqModel.getBatchno());
				bill.set("billnobillno", reqModel.getBillnobillno());
				//扩展数据 
				bill.set("extdata", reqModel.getExtdata());
				//最后修改时间
				String lastmodifytime=reqModel.getLastmodifytime();
				if(StringUtils.isNotEmpty(lastmodifytime)) {
					bill.set("lastmodifytime", timeFormat.parse(lastmodifytime));
				}
				//银行明细号
				bill.set("bankdetailno", reqModel.getBankdetailno());
				bill.set("uniqueseq", reqModel.getUniqueseq());
				// The creator is the user of the current request context, and new bills start in
				// status "A".
				if(isAddNew) {
					//创建人
					bill.set("creator", RequestContext.get().getCurrUserId());
					//创建时间
					bill.set("createtime", new Date());
					//单据状态
					bill.set("billstatus", "A");
				}
			} else {
				retMap = new HashMap<String, Object>();
				retMap.put(number, "参数currency["+currency+"]在系统中不存在，请检查数据!");
				retList.add(retMap);
				failCount++;
				return failCount;
			}
		} else {
			// An unknown company rejects the record before any other field is resolved, though
			// billno has already been written to the bill.
			retMap = new HashMap<String, Object>();
			retMap.put(number, "参数company["+companyNumber+"]在系统中不存在，请检查数据!");
			retList.add(retMap);
			failCount++;
			return failCount;
		}
		// Reaching this point means every check passed, so the count is returned unchanged and
		// save goes on to save the bill.
		return failCount;
	}
	
	/** 
	* @desc :  获取entityId
	* @return java.lang.String
	*/
	private String getFormBillId() {
		// The same entity id drives the lookup query, the creation of new bills and the save
		// operation.
		return "bei_transdetail";
	}
}
