// Stand-in for the Kingdee platform's VersionCopyApiServiceImpl: copies the plain cube's (host_cube) facts of the source version to the target version within the request's members.
package kd.epm.eb.service.versioncopy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Cube;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.enums.SysDimensionEnum;

public class VersionCopyApiServiceImpl implements VersionCopyApiService {

    @Override
    public void copyExecute(VersionCopyExecuteRequestEntry requestEntry) {
        if (requestEntry.getSrcVersion() == null || requestEntry.getTargetVersion() == null) {
            throw new KDBizException("源版本、目标版本不能为空");
        }
        Map<String, Collection<String>> scope = new HashMap<>();
        scope.put(SysDimensionEnum.Entity.getNumber(), requestEntry.getEntityNumbers());
        scope.put(SysDimensionEnum.BudgetPeriod.getNumber(), requestEntry.getPriodNumbers());
        scope.put(SysDimensionEnum.DataType.getNumber(), requestEntry.getDatatypeNumbers());
        if (requestEntry.getConditionMap() != null) {
            for (Map.Entry<String, List<Map<String, String>>> e : requestEntry.getConditionMap().entrySet()) {
                Set<String> members = new LinkedHashSet<>();
                for (Map<String, String> condition : e.getValue()) {
                    members.addAll(Cube.members(condition.get("number"), condition.get("range")));
                }
                scope.put(e.getKey(), members);
            }
        }
        List<String> source = new ArrayList<>();
        source.add(requestEntry.getSrcVersion());
        scope.put(SysDimensionEnum.Version.getNumber(), source);
        // In this stub, facts are read from and written back to host Cube, not to the platform's
        // cube storage.
        for (DynamicObject fact : Cube.facts(scope)) {
            Map<String, String> dims = Cube.dims(fact);
            dims.put(SysDimensionEnum.Version.getNumber(), requestEntry.getTargetVersion());
            Cube.put(dims, fact.getBigDecimal("value"));
        }
    }
}
