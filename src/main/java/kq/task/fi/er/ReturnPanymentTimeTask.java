/*
 * Scheduled task that sends the payment date of er_publicreimbursebill records from source system
 * KQ_KYWG to an external service through SendWGHttpHelper, then flags each record so it is not
 * sent again. It loads records with status G, kq_ispushpaidstatus false and a non-null
 * kq_sourcesysbillid. For each one it finds the cas_paybill whose sourcebillid is the record id
 * and sends that paybill's paydate. A failure on one record is logged and the loop moves on,
 * leaving the flag false so a later run retries it.
 */
package kq.task.fi.er;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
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

import kq.common.util.SendWGHttpHelper;

import org.apache.commons.lang.exception.ExceptionUtils;

/*
 * 功能说明: 回写付款时间
 */
public class ReturnPanymentTimeTask extends AbstractTask {

	private static Log log = LogFactory.getLog(ReturnPanymentTimeTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		QFilter[] qFilters = new QFilter[4];
		qFilters[0] = new QFilter("kq_ispushpaidstatus", QCP.equals, false);
		qFilters[1] = new QFilter("billstatus", QCP.equals, "G");
		qFilters[2] = new QFilter("kq_sourcesystem", QCP.equals, "KQ_KYWG");
		qFilters[3] = new QFilter("kq_sourcesysbillid", QCP.not_equals, null);
		DynamicObject[] bills = BusinessDataServiceHelper.load("er_publicreimbursebill",
				"id,kq_sourcesysbillid,kq_ispushpaidstatus", qFilters);
		for (DynamicObject bill : bills) {
			Long id = bill.getLong("id");
			String sourceSysBillId = bill.getString("kq_sourcesysbillid");
			try {
				QFilter[] paybillFilters = new QFilter[1];
				paybillFilters[0] = new QFilter("sourcebillid", QCP.equals, id);
				// Only the first paybill returned is used. If no paybill references the id, the
				// record is skipped with the flag unset, so it is checked again on the next run.
				DynamicObject[] paybills = BusinessDataServiceHelper.load("cas_paybill", "paydate",
						paybillFilters);
				if (paybills != null && paybills.length > 0) {
					Date paydate = paybills[0].getDate("paydate");
					// A null paydate is sent as an empty payTime string rather than leaving the
					// key out.
					String paydateStr = "";
					if (paydate != null) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						paydateStr = df.format(paydate);
					}
					JSONObject data = new JSONObject();
					data.put("purchaseBillId", sourceSysBillId);
					data.put("payTime", paydateStr);
					SendWGHttpHelper.sendWG("WG_DGBX_UPDATEPAYTIME", data.toString());
					// The flag is set only after sendWG returns without throwing. If the update
					// then fails, the same date is sent again on the next run.
					bill.set("kq_ispushpaidstatus", true);
					SaveServiceHelper.update(new DynamicObject[] { bill });
				}
			} catch (Throwable e) {
				log.error("@@@@ReturnPanymentTimeTask Exception,外部系统id：" + sourceSysBillId
						+ ExceptionUtils.getStackTrace(e));
			}
		}

	}
}
