/*
 * Rebuilds every kq_orglevel record from the E001 view of eb_viewmember. execute first deletes all
 * existing levels, then creates one enabled record for each non-leaf member of that view. For each
 * record it gathers the member's descendants through collectLowerOrgs. Each descendant that has a
 * record of the same number in epm_entitymembertree becomes an entry row, which copies that
 * record's isleaf flag and two property values. All new records are saved together at the end, so
 * none is saved if building any of them throws.
 */
package kq.fi.em.formplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class UpdataOrgLovAbstractTask extends AbstractTask {


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {


        // The constant condition matches every row, so all existing kq_orglevel records are
        // removed before any new one is built.
        QFilter qFilter=new QFilter("1","=",1);
        DeleteServiceHelper.delete("kq_orglevel",qFilter.toArray());


        QFilter qFilter1=new QFilter("isleaf","=",false).and("view.number","=","E001");
        DynamicObject[] entitymembertrees = BusinessDataServiceHelper.load("eb_viewmember", "id,number,name,isleaf", qFilter1.toArray());

        List<DynamicObject> orglevels=new ArrayList<>();
        for (DynamicObject bill :
                entitymembertrees) {
            DynamicObject orglevel= BusinessDataServiceHelper.newDynamicObject("kq_orglevel");
            orglevel.set("name",bill.getString("name"));
            orglevel.set("number",bill.getString("number"));
            orglevel.set("enable","1");
            orglevel.set("status","C");
            DynamicObjectCollection kqEntryentity = orglevel.getDynamicObjectCollection("kq_entryentity");


            Set<String> orgnumbers=new HashSet<>();
            orgnumbers.add(bill.getString("number"));
            List<String> orgnumList=new ArrayList<>();
            // Sequence numbering starts at 1; collectLowerOrgs fills orgnumList and returns that
            // same list.
            int i=1;
            List<String> orgList = collectLowerOrgs(bill.getString("number"), orgnumList,i);



            for (String orgnumber :
                    orgList) {
                // A descendant with no epm_entitymembertree record of the same number is skipped
                // and gets no entry row.
                QFilter qFilters=new QFilter("number","in",orgnumber);
                DynamicObject accountmembertree = BusinessDataServiceHelper.loadSingle("epm_entitymembertree", qFilters.toArray());
                if (accountmembertree!=null){
                    Boolean isleaf = accountmembertree.getBoolean("isleaf");
                    String number = accountmembertree.getString("number");
                    orgnumbers.add(number);


                    // The defaults are the property numbers themselves, so a member without an
                    // spzlsr property stores the text spzlsr in kq_glfyft.
                    String  spzlsr="spzlsr";
                    String nsrsllx="nsrsllx";
                    //属性分录
                    DynamicObjectCollection propertyValueEntity = accountmembertree.getDynamicObjectCollection("propertyentry");
                    // If several rows carry the same property, the value from the last one read
                    // wins.
                    for (DynamicObject valueObj : propertyValueEntity){
                        DynamicObject propertyvalue = valueObj.getDynamicObject("propertyvalue");
                        DynamicObject property = propertyvalue == null ? null : propertyvalue.getDynamicObject("property");
                        if (property != null && "spzlsr".equals(property.getString("number"))) {
                            spzlsr = propertyvalue.getString("name");
                        }
                        if (property != null && "nsrsllx".equals(property.getString("number"))) {
                            nsrsllx = propertyvalue.getString("name");
                        }

                    }
                    DynamicObject entry = kqEntryentity.addNew();
                    entry.set("kq_lowerorg",accountmembertree);
                    // kq_issuperiororg receives the member's isleaf value as loaded.
                    entry.set("kq_issuperiororg",isleaf);
                    entry.set("kq_glfyft",spzlsr);
                    entry.set("kq_nsrslnx",nsrsllx);

                }
            }
            orglevels.add(orglevel);

        }
        // With no non-leaf members nothing is saved, and kq_orglevel stays empty after the delete.
        if (orglevels.size()>0){
            SaveServiceHelper.save(orglevels.toArray(new DynamicObject[0]));
        }

    }

    //按序号递归收集下级组织编码
    private List<String> collectLowerOrgs(String parentNumber, List<String> orgnumList,int i) {
        // Walks the children of parentNumber depth first in dseq order. For each sequence from i
        // up to 500 it queries the children at that sequence, appends each number, and recurses
        // from 1 into any child that has children of its own. Children with dseq above 500 are
        // never found, and each level issues up to 500 queries. Example: A's children B (dseq 1,
        // which has child C) and D (dseq 2) yield B, C, D.
        int maxSeq=500;
        for (;i<=maxSeq;i++){
            QFilter qFilter1=new QFilter("parent.number","=",parentNumber).and("view.number","=","E001").and("dseq","=",i);
            DynamicObjectCollection children = QueryServiceHelper.query("eb_viewmember","number", qFilter1.toArray());
            for (DynamicObject child :
                    children) {
                String number = child.getString("number");
                orgnumList.add(number);
                int firstSeq=1;
                QFilter grandchildFilter=new QFilter("parent.number","=",number).and("view.number","=","E001");
                // Only checks whether at least one child exists before recursing.
                DynamicObject grandchild = BusinessDataServiceHelper.loadSingle("eb_viewmember", grandchildFilter.toArray());
                if (grandchild!=null){
                    orgnumList=collectLowerOrgs(number, orgnumList,firstSeq);
                }
            }
        }
        return orgnumList;

    }
}
