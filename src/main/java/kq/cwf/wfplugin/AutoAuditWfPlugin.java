/*
 * After a task is handled, this completes the task with "Consent" for each participant whom the
 * stored prediction also lists at a later node. It adds a fixed comment saying the step was
 * skipped and the later opinion prevails. It uses the same gate as the filter plugin, acting only
 * when "isforecast" is present and false. It also reads the same "forecastvar" layout. The current
 * node is the id of the execution's current flow element. getAfterUserSet repeats the filter
 * plugin's logic, so the two must change together.
 */
package kq.cwf.wfplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class AutoAuditWfPlugin implements IWorkflowPlugin {
	
	public void afterHandleTask(AgentTask task,String evtName, Map<String, Object> executeParam) {
	    
		Object isforecast=task.getVariable("isforecast");

        if(isforecast!=null&&!Boolean.valueOf(isforecast.toString())) {
        
		        // 判断是否自动审批
		        Set<Long> participants = task.getParticipants(); 
		        Object forecastvarObj=task.getVariable("forecastvar");
		        
		        // It needs a stored forecast and at least one participant. A null or empty
		        // participant set skips all work.
		        if(forecastvarObj!=null&&participants!=null&&participants.size()>0) {              	
		        	
		        	//获取当前节点
		            String activityId=task.getExecution().getCurrentFlowElement().getId();
		            
		            JSONArray forecastvar=JSONArray.parseArray(forecastvarObj.toString());
		        	
		        	//获取后续节点参与人ID清单
		            Set<Long> userIdSet=getAfterUserSet(activityId, forecastvar);
		
		            //迭代审批人.
                    Iterator<Long> iterator=participants.iterator();
		            
		            //遍历找出在后续节点审批人清单中存在的审批人,自动审批通过.
		            while(iterator.hasNext()) {
		                
		            	Long userId=iterator.next();
		                
		            	// With participants {101, 205} and later-node users {205}, only 205 is
		            	// completed on this task.
		            	if(userIdSet.contains(userId)) {
		                	
		                    String auditOptionNumber = "Consent";
		                    String auditMsg ="在后续步骤仍需处理，系统自动跳过，审批意见以后续意见为准。";
		                    // Completes the task on behalf of userId with the approval option
		                    // number "Consent" and the fixed message above.
		                    WorkflowServiceHelper.completeTask(task.getId(), userId, auditOptionNumber, auditMsg);
		                }
		            }
		        }
        }
	}
	
	/**
	 * 获取后续节点参与人ID清单
	 * @param nodeId
	 * @param forecastvar
	 * @return
	 */
    private Set<Long> getAfterUserSet(String nodeId,JSONArray forecastvar){
		
		//判断是否成功匹配nodeID
		boolean hasMatch=false;
        
        //后续节点参与人集合
        Set<Long> userIdSet = new HashSet<Long>();
        
        int size = forecastvar.size();
        
        for(int i=0;i<size;i++) {
        	
        	JSONObject obj = forecastvar.getJSONObject(i);
        	
            String key = obj.getString("key");
            
            // Only entries after the first matching key are collected. A missing nodeId gives an
            // empty set, so no participant is auto-approved.
            if(nodeId.equals(key)) {
            	
            	hasMatch=true;
            	
            }
            else if(hasMatch) {
            	
            	// 收集后续节点的参与人ID。
                JSONArray value = obj.getJSONArray("value");
                
                int len=value.size();
                
                for(int k=0;k<len;k++) {
                	
                	Long userId = value.getLong(k);
                	
                	userIdSet.add(userId);
                }
            }
        }
		return userIdSet;		
	}
}
