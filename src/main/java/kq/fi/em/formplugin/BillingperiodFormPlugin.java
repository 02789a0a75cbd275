/*
 * When a new billing period bill is created, fills its header with the current calendar year's
 * span. It then adds one entry row per month, each spanning that month's first to last day, all in
 * the server's default time zone.
 */
package kq.fi.em.formplugin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BillingperiodFormPlugin extends AbstractBillPlugIn {
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		int year = LocalDate.now().getYear();

		Date firstDayOfYear = convertToDate(LocalDate.of(year, 1, 1).atStartOfDay());
		// LocalTime.MAX is the last nanosecond of the day, but Date keeps only milliseconds, so
		// each end value becomes the day's 23:59:59.999.
		Date lastDayOfYear = convertToDate(LocalDate.of(year, 12, 31).atTime(LocalTime.MAX));
		this.getModel().setValue("kq_begindate", firstDayOfYear);
		this.getModel().setValue("kq_enddate", lastDayOfYear);
		DynamicObjectCollection kq_entryentity = this.getModel().getEntryEntity("kq_entryentity");

		for (int i = 1; i <= 12; i++) {
			DynamicObject monthEntry = kq_entryentity.addNew();
			Date firstDayOfMonth = convertToDate(LocalDate.of(year, i, 1).atStartOfDay());
			// lengthOfMonth picks the month's last day, so month 2 gives 28, or 29 in a leap year.
			Date lastDayOfMonth = convertToDate(
					LocalDate.of(year, i, LocalDate.of(year, i, 1).lengthOfMonth()).atTime(LocalTime.MAX));
			monthEntry.set("kq_month", i);
			monthEntry.set("kq_entrybegondate", firstDayOfMonth);
			monthEntry.set("kq_entryenddate", lastDayOfMonth);
			monthEntry.set("kq_text", "不为空");
		}
		this.getView().updateView("kq_entryentity");
	}

	private static Date convertToDate(LocalDateTime localDateTime) {
		return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
	}
}
