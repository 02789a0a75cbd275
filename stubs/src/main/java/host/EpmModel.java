// The stand-in host's EPM model cache: dimensions (epm_dimension) and members (the entity named by the dimension's membermodel) of one model.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;

public class EpmModel implements IModelCacheHelper {
    private final Long modelId;

    public EpmModel(Long modelId) {
        this.modelId = modelId;
    }

    public Model getModelobj() {
        return new Model(this);
    }

    private DynamicObject dimensionRecord(String number) {
        for (DynamicObject dim : Store.records("epm_dimension")) {
            if (Store.same(dim.get("model"), modelId) && number.equals(dim.getString("number"))) {
                return dim;
            }
        }
        return null;
    }

    /** 维度的成员记录：成员实体里本模型（且记了维度时为本维度）的记录 */
    public List<DynamicObject> memberRecords(String dimNumber) {
        List<DynamicObject> records = new ArrayList<>();
        DynamicObject dim = dimensionRecord(dimNumber);
        if (dim == null) {
            return records;
        }
        for (DynamicObject member : Store.records(dim.getString("membermodel"))) {
            boolean sameModel = member.get("model") == null || Store.same(member.get("model"), modelId);
            boolean sameDim = member.get("dimension") == null || Store.same(member.get("dimension"), dim.getPkValue());
            if (sameModel && sameDim) {
                records.add(member);
            }
        }
        return records;
    }

    public DynamicObject record(String dimNumber, String memberNumber) {
        for (DynamicObject member : memberRecords(dimNumber)) {
            if (memberNumber.equals(member.getString("number"))) {
                return member;
            }
        }
        return null;
    }

    public Dimension getDimension(String number) {
        DynamicObject dim = dimensionRecord(number);
        if (dim == null) {
            return null;
        }
        List<DynamicObject> records = memberRecords(number);
        List<Member> members = new ArrayList<>();
        for (DynamicObject record : records) {
            String longNumber = longNumber(record);
            long parentId = 0L;
            boolean leaf = true;
            for (DynamicObject other : records) {
                String otherLong = longNumber(other);
                if (otherLong.startsWith(longNumber + "!")) {
                    leaf = false;
                }
                if (longNumber.startsWith(otherLong + "!") && longNumber.lastIndexOf('!') == otherLong.length()) {
                    parentId = other.getLong("id");
                }
            }
            members.add(new Member(record.getLong("id"), record.getString("number"), record.getString("name"), parentId,
                    record.getInt("dseq"), leaf, record.get("dataset") == null ? null : record.getLong("dataset")));
        }
        return new Dimension(dim.getLong("id"), number, dim.getString("name"), dim.getBoolean("issysdimension"), members);
    }

    private static String longNumber(DynamicObject record) {
        return record.getString("longnumber") == null ? record.getString("number") : record.getString("longnumber");
    }

    /** 数据集的维度（epm_dataset 的 dimensions，以 ; 分隔的维度编码）；未给数据集时为模型的全部维度 */
    public List<Dimension> getDimensionList(Long datasetId) {
        List<String> numbers = new ArrayList<>();
        DynamicObject dataset = datasetId == null ? null : Store.find("epm_dataset", datasetId);
        if (dataset != null && dataset.getString("dimensions") != null) {
            numbers.addAll(Arrays.asList(dataset.getString("dimensions").split(";")));
        } else {
            for (DynamicObject dim : Store.records("epm_dimension")) {
                if (Store.same(dim.get("model"), modelId)) {
                    numbers.add(dim.getString("number"));
                }
            }
        }
        List<Dimension> dims = new ArrayList<>();
        for (String number : numbers) {
            Dimension dim = getDimension(number.trim());
            if (dim != null) {
                dims.add(dim);
            }
        }
        return dims;
    }

    public Member getMember(String dimNumber, String number) {
        Dimension dim = getDimension(dimNumber);
        return dim == null ? null : dim.getMember(number);
    }

    public List<Member> getMember(String dimNumber, String number, int scope) {
        Dimension dim = getDimension(dimNumber);
        Member own = dim == null ? null : dim.getMember(number);
        if (own == null) {
            return null;
        }
        List<Member> result = new ArrayList<>();
        if (scope == 10 || scope == 30 || scope == 50) {
            result.add(own);
        }
        for (Member member : dim.getMembers()) {
            if (scope >= 40 ? isBelow(dim, member, own) : scope >= 20 && member.getParentId() == own.getId()) {
                result.add(member);
            }
        }
        return result;
    }

    private static boolean isBelow(Dimension dim, Member member, Member ancestor) {
        Member current = member;
        while (current != null && current.getParentId() != 0L) {
            if (current.getParentId() == ancestor.getId()) {
                return true;
            }
            long parentId = current.getParentId();
            current = null;
            for (Member candidate : dim.getMembers()) {
                if (candidate.getId() == parentId) {
                    current = candidate;
                }
            }
        }
        return false;
    }

    public Long getViewByBusModelAndDimNumber(Long bizModelId, String dimNumber) {
        Long view = BusinessModelServiceHelper.getViewIds(bizModelId).get(dimNumber);
        return view == null ? 0L : view;
    }
}
