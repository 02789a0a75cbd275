/*
 * Scheduled task that reports approval of cas_paybill records from source system KQ_KYXSC back to
 * an external endpoint. It loads paybills with status D, kq_issendxsc false and a non-null
 * kq_billid. For each one it posts a fixed JSON payload carrying the external bill number and id
 * to the URL held in the XSC_RETURNURL common parameter. kq_issendxsc is set only when the reply's
 * success field is true, and errors for one paybill are logged without stopping the others.
 */
package kq.task.fi.er;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import kq.common.util.CommonParamUtil;
import kq.common.util.SendHttpHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/*
 * 功能说明: 回写新视窗：付款单审核状态
 */
public class ReturnPaymentStatusTask extends AbstractTask {

	private static Log logger = LogFactory.getLog(ReturnPanymentTimeTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		QFilter[] qFilters = new QFilter[4];
		qFilters[0] = new QFilter("kq_issendxsc", QCP.equals, false);
		qFilters[1] = new QFilter("billstatus", QCP.equals, "D");
		qFilters[2] = new QFilter("kq_sourcesystem", QCP.equals, "KQ_KYXSC");
		qFilters[3] = new QFilter("kq_billid", QCP.not_equals, null);
		DynamicObject[] paybills = BusinessDataServiceHelper.load("cas_paybill",
				"id,kq_billid,kq_issendxsc,kq_xscnum,billno", qFilters);
		for (DynamicObject paybill : paybills) {
			String xscBillId = paybill.getString("kq_billid");
			String xscBillno = paybill.getString("kq_xscnum");
			String[] numberArr = new String[] {"XSC_RETURNURL"};
			// The parameter is read again for every paybill inside the loop, not once before it.
			Map<String, String> paramMap = CommonParamUtil.getParamValue(numberArr);
			String url=paramMap.get("XSC_RETURNURL");
			// An empty URL is only logged. The post is still attempted, and whatever it throws is
			// caught and logged below.
			if(StringUtils.isEmpty(url)) {
				logger.info("ReturnPaymentStatusTask-- messageinfo is :"+"通用参数设置编码XSC_RETURNURL未设置值!");
			}
			try {
				JSONObject data = new JSONObject();
				data.put("number", xscBillno);
				data.put("billId", xscBillId);
				data.put("billType", "付款申请单");
				data.put("status", "已审批");
				logger.info("@@@@ReturnPaymentStatusTask 回调新视窗入参【新视窗单据号】" + xscBillno + "【新视窗单据id】" + xscBillId);
				String retString=SendHttpHelper.doPost(url, data.toString());
				logger.info("@@@@ReturnPaymentStatusTask返回信息" + retString);
				JSONObject result =JSONObject.parseObject(retString);
				// If the reply is empty, not a JSON object, or has no success field, the resulting
				// exception is caught and the flag stays false. The paybill is then retried on the
				// next run.
				if (result.getBoolean("success")) {
					paybill.set("kq_issendxsc", true);
					SaveServiceHelper.update(new DynamicObject[] { paybill });
				}
			} catch (Throwable e) {
				logger.error("@@@@ReturnPaymentStatusTask Exception,外部系统id：" + xscBillId
						+ ExceptionUtils.getStackTrace(e));
			}
		}

	}
}
