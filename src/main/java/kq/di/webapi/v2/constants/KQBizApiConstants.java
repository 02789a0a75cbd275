/*
 * Shared constant codes; the supplier, customer and material classification standards all hold the
 * same code value.
 */
package kq.di.webapi.v2.constants;

public class KQBizApiConstants {

	/**
	 * 000核心管理组织
	 */
	public static final String CU = "900000";

	/**
	 * 供应商分类标准
	 */
	public static final String Supplier_Standard = "JBFLBZ";

	/**
	 * 客户分类标准
	 */
	public static final String Customer_Standard = "JBFLBZ";

	/**
	 * 物料分类标准
	 */
	public static final String Material_Standard = "JBFLBZ";

}
