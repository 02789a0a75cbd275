/*
 * On a workflow notify, it asks the engine to predict the participants of this process instance's
 * upcoming nodes. It stores the result as a JSON string in the process variable "forecastvar",
 * which the filter and auto-audit plugins read. "isforecast" is set true before the prediction and
 * false after it. The guard at the start returns at once while it is true, so a notify raised
 * during the prediction does not recompute. The filter plugins act only when the flag is present
 * and false, that is, after this method has finished.
 */
package kq.cwf.wfplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.precomputor.IPreComputorRecord;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;

/**
 * 动态参与人(后续预测)
 */
public class AuditorCalInitWfPlugin implements IWorkflowPlugin {

	private static Log logger = LogFactory.getLog(AuditorCalInitWfPlugin.class);
	
	//工作流插件:动态参与人,后续预测方法接口.
	@Override
	public void notify(AgentExecution execution) {
		
		IWorkflowPlugin.super.notify(execution);
		
		// The variable may be a Boolean or a string. Boolean.valueOf on its text treats only
		// "true", ignoring case, as true.
		Object isforecast=execution.getVariable("isforecast");
		
		if(isforecast!=null&&Boolean.valueOf(isforecast.toString())) {		
			
			return;
			
		}
		
		//参数:流程ID.
		Long procInstId=execution.getProcessInstanceId();
		
		//设置流程预测
		execution.setVariable("isforecast", true);
		
		//获取流程预测后续节点的参与者信息
		IPreComputorRecord preComputorRecord=WorkflowServiceHelper.getPreComputorRecord(procInstId);
		
		// Each item is one predicted node with its assignee ids, in the order the record lists
		// nodes. The other plugins rely on that order to decide which nodes come later.
		List<IPreComputorRecordItem> pcrDataList = preComputorRecord.getPcrData();
		
		//存放后续预测结论参与者.
		JSONArray retList = new JSONArray();   
        
        int size=pcrDataList.size();
        
        for(int i=0;i <size; i++) {
        	
        	IPreComputorRecordItem pcrItem=pcrDataList.get(i);                        
            
            String nodeId = pcrItem.getNodeId();            
            
            List<Long> assigneeList = pcrItem.getAssignee();
            
            //json结构数据存储后续节点和参与人信息.
            JSONObject itemObj = new JSONObject();
            
            JSONArray itemList = new JSONArray();
            
            int len=assigneeList.size();
            
            for(int k=0;k<len;k++){
            	
            	Long assignee = assigneeList.get(k);
            	
            	itemList.add(assignee);
            }
            
            // Nodes with no assignees are left out. If n1 has none and n2 has 101 and 102, the
            // result is [{"key":"n2","value":[101,102]}].
            if (itemList.size()!=0) {
            	
            	itemObj.put("key", nodeId);
	            itemObj.put("value", itemList);	    
	            
	            retList.add(itemObj);	
            }
            
	        
        }       
        
        logger.error("@@@@AuditorCalInitWfPlugin流程预测后续节点参与人:"+retList.toJSONString());
    	
        //设置后续预测结论:
		execution.setVariable("forecastvar", retList.toJSONString());
		
		//设置流程预测
		execution.setVariable("isforecast", false);
			
	}
}
