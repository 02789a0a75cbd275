/*
 * Exposes an OpenAPI POST endpoint that creates or updates a cash payment bill (cas_paybill) from
 * a request model and reports the outcome in a response model. The save method first looks for a
 * bill whose kq_xscnum equals the request number. If one is found it is updated in place;
 * otherwise a new bill is built with fixed defaults such as CNY currency, payment identity,
 * settlement type, status A and the current user as creator. Request fields, the payer org's
 * default bank account, the payee bank and the entry rows are then copied onto the bill. The bill
 * is saved, and any attachments are stored against the saved id. Every path, including validation
 * errors, save errors and exceptions, returns CustomApiResult.success, and the real outcome is
 * carried in the response model's status and message.
 */
package kq.di.webapi.v2.bd.service;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

import kq.di.webapi.v2.wf.util.AttachmentUtil;
import kq.di.webapi.v2.bd.model.caspaybill.CasPayEntryModel;
import kq.di.webapi.v2.bd.model.caspaybill.CasPaybillReqModel;
import kq.di.webapi.v2.bd.model.caspaybill.CasPaybillResqModel;
import kq.di.webapi.v2.er.model.dailyapply.AttachmentModel;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;

@ApiController(desc = "KQ_生成付款处理", value = "kq_caspaybill")
public class CasPaybillApiService{

	private static Log logger = LogFactory.getLog(CasPaybillApiService.class);
	
	
	/**
	 * Callers must read status and message inside the response model to learn whether the bill was
	 * saved, because the API result itself is a success on every path.
	 */
	@ApiPostMapping(value = "/saveCaspaybill")
	public CustomApiResult<CasPaybillResqModel> save(
			@ApiParam(value = "付款单参数，CasPaybillReqModel代表一个付款单") CasPaybillReqModel caspaybill) {
		CustomApiResult<CasPaybillResqModel> apiResult = null;
		CasPaybillResqModel respModel = new CasPaybillResqModel();
		logger.info("@@@@CasPaybillApiService.save()");
		logger.info("@@@@付款单请求参数："+caspaybill.toString());
		
		String number = caspaybill.getNumber();
		try {
			//默认参数
			DynamicObject currencyDyc =DynamicObjectUtil.getDynamicObjectByNumber("bd_currency", "CNY");//币别
			Date date = new Date();//业务日期
			boolean isAddNew = true;
			DynamicObject dyo = getDynamicObjectByBillno(getFormBillId(),number);
			if(dyo==null){
				isAddNew =true;
			}else{
				isAddNew =false;
			}
			
			try {
				// Validation runs inside the inner try. A KDBizException thrown here becomes a
				// status-false response carrying its message, and only the first missing field is
				// reported.
				validateNotNull(caspaybill);
				// These defaults apply to new bills only. An update keeps its existing business
				// date, creator, status and currency fields.
				if(isAddNew){// 如果是新增
					dyo = BusinessDataServiceHelper.newDynamicObject(getFormBillId());
					dyo.set("bizdate",date);
					dyo.set("expectdate",null);
					DynamicObject paymentDyc =DynamicObjectUtil.getDynamicObjectByNumber("cas_paymentidentify", "FKBS01");//付款标识
					dyo.set("paymentidentify",paymentDyc);
					dyo.set("payeetype","other");//收款人类型
					DynamicObject settletypeDyc =DynamicObjectUtil.getDynamicObjectByNumber("bd_settlementtype", "JSFS04");//结算方式
					dyo.set("settletype",settletypeDyc);
					dyo.set("billstatus","A");
					// creator_id is written even when the bos_user lookup returns null; the
					// creator reference is set only when the user is found.
					Long currUserId = RequestContext.get().getCurrUserId();
					DynamicObject currUser = DynamicObjectUtil.getDynamicObjectById("bos_user", currUserId);
					dyo.set("creator_id", currUserId);
					if (currUser != null) {
						dyo.set("creator", currUser);
					}
					dyo.set("priority","public");
					dyo.set("ispersonpay",true);
					dyo.set("currency",currencyDyc);
					dyo.set("basecurrency",currencyDyc);
					// payeecurrency receives the currency id as a long, unlike currency and
					// basecurrency, which receive the object.
					dyo.set("payeecurrency",currencyDyc.getLong("id"));
				}
				
				String typeStr = caspaybill.getPaymenttype();
				// Only the exact text 押金退款 maps to payment bill type 01; any other non-empty value
				// maps to 02.
				if ("押金退款".equals(typeStr)) {//判断付款类型
					DynamicObject yjpaymentDyc =DynamicObjectUtil.getDynamicObjectByNumber("cas_paymentbilltype", "01");//付款单类型
					dyo.set("paymenttype",yjpaymentDyc);
					
				}else {
					DynamicObject fyjpaymentDyc =DynamicObjectUtil.getDynamicObjectByNumber("cas_paymentbilltype", "02");//付款单类型
					dyo.set("paymenttype",fyjpaymentDyc);
				}
				
				//摘要
				dyo.set("description",caspaybill.getDescription());
				
				//付款组织
				String org = caspaybill.getOrg();
				// The default account is looked up by the payment org number. If no account is
				// found, the payer account, payer bank and payment channel are left untouched.
				DynamicObject accountDyc = getDefaultAccount(org);//付款银行账户
				DynamicObject orgDyc = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", org);
				dyo.set("org",orgDyc);
				dyo.set("openorg",DynamicObjectUtil.getDynamicObjectByNumber("bos_org", caspaybill.getOpenorg()));//核算组织
				//单据类型
				DynamicObject billType = BusinessDataServiceHelper.loadSingle("bos_billtype", "id,number",
					new QFilter[] { new QFilter("number", "=","cas_paybill_other_BT_S")});
				// If bill type cas_paybill_other_BT_S is not found, the bill keeps whatever bill
				// type it already had.
				if(billType!=null) {
					dyo.set("billtype",billType);
				}

				dyo.set("exchangerate",1);
				if(accountDyc!=null) {
					dyo.set("payeracctbank",accountDyc);
					dyo.set("payerbank",accountDyc.getDynamicObject("bank"));
					boolean issetbankinterface = accountDyc.getBoolean("issetbankinterface");//银企直连
					// Accounts with bank-enterprise direct connection pay through channel bei; all
					// other accounts pay through counter.
					if(issetbankinterface) {
						dyo.set("paymentchannel","bei");					
					}else {
						dyo.set("paymentchannel","counter");					
					}
				}
				if(orgDyc!=null) {
					dyo.set("payernumber",orgDyc.getString("number"));					
				}
						
				
				//收款单位银行账户
				dyo.set("payeename",caspaybill.getPayeename());
				dyo.set("payeebanknum",caspaybill.getPayeebanknum());
				String payeebank = caspaybill.getPayeebank();
				DynamicObject bankDyc = DynamicObjectUtil.getDynamicObjectByNumber("bd_bebank", payeebank);
				// The payee bank number was checked as non-empty, but if it matches no bd_bebank
				// record, payeebank and payeebankname are simply not set.
				if(bankDyc!=null) {
					dyo.set("payeebank",bankDyc);
					dyo.set("payeebankname",bankDyc.getString("name"));
				}
				
				//KDO 自定字段
				String billId = caspaybill.getBillId();
				dyo.set("kq_billId",billId);
				dyo.set("kq_sourcesystem", "KQ_KYXSC");//来源系统
				dyo.set("kq_xscnum", number);//来源系统单据编码
				dyo.set("sourcebillid", caspaybill.getSourcebillid());//来源单据id

				//付款单分录
				List<CasPayEntryModel> entrys = caspaybill.getEntrys();
				DynamicObjectCollection entrysColl = dyo.getDynamicObjectCollection("entry");
				// On an update the old entry rows are cleared, so the request's entries fully
				// replace them. For example, a bill with three rows re-sent with two entries ends
				// up with two rows.
				if(!isAddNew) {
					entrysColl.clear();
				}
				// Each request entry becomes one row holding e_payableamt from actamt and
				// e_remark. A null entry list throws here and is answered through the exception
				// handler with status false.
				int len = entrys.size();
				for (int j = 0; j < len; j++) {
					CasPayEntryModel casPayEntryModel = entrys.get(j);
					DynamicObject item = entrysColl.addNew();
					item.set("e_payableamt",casPayEntryModel.getActamt());
					item.set("e_remark",casPayEntryModel.getRemark());
				}
				
				OperateOption operateOption = OperateOption.create();
				operateOption.setVariableValue("customsign", "XSC_cas_paybill");
				OperationResult saveResult = SaveServiceHelper.saveOperate(getFormBillId(), new DynamicObject[] {dyo},operateOption);
				String message="";
				if (!saveResult.isSuccess()) {
					StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
					if(saveResult.getMessage()!=null) {
						saveErrorMsg.append(saveResult.getMessage());
					}
					if (!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())) {
						saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo());
					}
					message=saveErrorMsg.toString();
					logger.info("@@@@CasPaybillApiService.false 付款单生成失败 单据编码[" + number + "], 失败原因："+message);
				}
				
				String casBillId ="";
				if (saveResult.isSuccess()) {
					List<AttachmentModel> attachment = caspaybill.getAttachment();
						if (attachment != null && attachment.size() > 0) {
							// Attachments are saved only after a successful save, against the
							// first successful primary key, with isAddNew passed on to the
							// attachment helper.
							AttachmentUtil.saveUrlFile2Attchment(isAddNew,getFormBillId(), (Long) saveResult.getSuccessPkIds().get(0), attachment, "attachmentpanel");
						}
						List<Object> successPkIds = saveResult.getSuccessPkIds();
						casBillId = successPkIds.get(0).toString(); //表头内码id
				}				
				// message stays empty only when the save succeeded, so this branch matches
				// saveResult.isSuccess().
				if (StringUtils.isEmpty(message)) {
					respModel.setNumber(number);
					respModel.setBillId(casBillId);
					respModel.setStatus(true);
					respModel.setMessage("");
					logger.info("@@@@CasPaybillApiService.true 付款单生成成功 单据编码[" + number +"],单据id["+casBillId+"]");
				}else {
					respModel.setNumber(number);
					respModel.setBillId(casBillId);
					respModel.setStatus(false);
					respModel.setMessage(message);
				}
				
				apiResult = CustomApiResult.success(respModel);
				
			}catch(Exception e) {
				logger.error("@@@@CasPaybillApiService exception:", e);
				respModel.setNumber(number);
				respModel.setBillId("");
				respModel.setStatus(false);
				respModel.setMessage(e.getMessage());
				apiResult = CustomApiResult.success(respModel);
			}
		}catch (Throwable e) {
			logger.error("@@@@CasPaybillApiService exception:", e);
			respModel.setNumber(number);
			respModel.setBillId("");
			respModel.setStatus(false);
			respModel.setMessage(e.getMessage());
			apiResult = CustomApiResult.success(respModel);
		}
		return apiResult;
	}

	
	private String getFormBillId() {
		return "cas_paybill";
	}
	
	/**
	 * Fields are checked in a fixed order and the method throws on the first blank one. actpayamt
	 * is checked only for null, since it is not a string.
	 */
	private void validateNotNull(CasPaybillReqModel casPaybill) {
		if(StringUtils.isEmpty(casPaybill.getPaymenttype())) {
			throw new KDBizException("参数paymenttype不能为空!!");
		}else if(StringUtils.isEmpty(casPaybill.getOrg())) {
			throw new KDBizException("参数org不能为空!");
		}else if(casPaybill.getActpayamt()==null) {
			throw new KDBizException("参数actpayamt不能为空!");
		}else if(StringUtils.isEmpty(casPaybill.getOpenorg())) {
			throw new KDBizException("参数openorg不能为空!");
		}else if(StringUtils.isEmpty(casPaybill.getPayeename())) {
			throw new KDBizException("参数payeename不能为空!");
		}else if(StringUtils.isEmpty(casPaybill.getPayeebanknum())) {
			throw new KDBizException("参数payeebanknum不能为空!");
		}else if(StringUtils.isEmpty(casPaybill.getPayeebank())) {
			throw new KDBizException("参数payeebank不能为空!");
		}
		 
	}
	
	/**
	 * 获取默认付款账户
	 * @param openorg
	 * @return
	 */
	private DynamicObject getDefaultAccount(String openorg) {
		String selectProperties =ObjectValueUtil.getAllFields("am_accountbank");
		QFilter[] qFilters = new QFilter[2];
		qFilters[0] = new QFilter("openorg.number", "=", openorg);
		// isdefaultpay is compared with the string "1". When several accounts match, the first
		// element of the loaded array is returned.
		qFilters[1] = new QFilter("isdefaultpay", "=","1");
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("am_accountbank", selectProperties, qFilters);
		if(dynamicObjects!=null && dynamicObjects.length >0) {
			return dynamicObjects[0];
		}
		return null;
	}
	
	/**
	 * Loads all fields of the given form where name equals the argument, and returns the first
	 * match or null when nothing matches.
	 */
	public static  DynamicObject getDynamicObjectByName(String formId, String name) {
    	//查询单个元数据
    	String selectProperties =ObjectValueUtil.getAllFields(formId);
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(formId, selectProperties,
			new QFilter[] { new QFilter("name", "=", name)});
    	DynamicObject bill = null;
		if(dynamicObjects!=null && dynamicObjects.length >0) {
			bill = dynamicObjects[0];
		}
		
        return bill;
	}
	/**
	 * Same lookup pattern as getDynamicObjectByName, but filtered on kq_xscnum, the source-system
	 * bill number that save writes.
	 */
	public static  DynamicObject getDynamicObjectByBillno(String formId, String number) {
    	//查询单个元数据
    	String selectProperties =ObjectValueUtil.getAllFields(formId);
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(formId, selectProperties,
			new QFilter[] { new QFilter("kq_xscnum", "=", number)});
    	DynamicObject bill = null;
		if(dynamicObjects!=null && dynamicObjects.length >0) {
			bill = dynamicObjects[0];
		}
		
        return bill;
	}
	
		
}
