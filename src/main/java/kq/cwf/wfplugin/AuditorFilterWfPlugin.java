/*
 * Removes from a node's candidate list any user whom the stored prediction also assigns to a later
 * node, so that user approves only at the later step. It acts only when "isforecast" is present
 * and false and "forecastvar" exists. Otherwise the list is returned unchanged. getAfterUserSet
 * walks the forecast array in order and collects the users of every entry after the one whose key
 * matches the current activity id.
 */
package kq.cwf.wfplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.impl.AgentExecutionImpl;

public class AuditorFilterWfPlugin implements IWorkflowPlugin {

	private static Log logger = LogFactory.getLog(AuditorFilterWfPlugin.class);
	
	/**
	 * The list passed in is changed in place and returned, so it must support Iterator.remove.
	 */
	public List<Long> filterParticipant(AgentExecution execution, List<Long> userIds) {
		 
		logger.error("@@@@工作流插件:开始执行................");
		
		Object isforecast=execution.getVariable("isforecast");
		
		//如果是预测,流程直接返回.不做任何处理.
		if(isforecast!=null&&!Boolean.valueOf(isforecast.toString())) {		
        	
        	//转型为agentExecutionImpl.
        	AgentExecutionImpl agentImpl=(AgentExecutionImpl)execution;
        	
        	//获取当前节点ID
        	String activityId=agentImpl.getActivityId();
        	
        	//获取流程后续预测结论.
			Object forecastvarObj=execution.getVariable("forecastvar");
			
        	if(forecastvarObj!=null) {
        		
	        	JSONArray forecastvar=JSONArray.parseArray(forecastvarObj.toString());
	        	
	        	//获取后续节点参与人ID清单
	        	Set<Long> userIdSet=getAfterUserSet(activityId, forecastvar);
	        	        
	        	// 如果参与人在后续节点参与人名单中，不能参与到节点里面，删掉过滤出来。 
	    		// 能进入流程过滤优化掉，没处理掉的，系统自动跳过。
	        	Iterator<Long> iterator=userIds.iterator();
	        	        	
	        	// Removing through the iterator avoids ConcurrentModificationException while
	        	// looping.
	        	while(iterator.hasNext()) {
	        		
	        		Long userId=iterator.next();
	        		
	        		if(userIdSet.contains(userId)) {
	        			
	        			iterator.remove();
	        			
	        		}
	        	}
	        }
        }
		
		return userIds;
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
            
            // Entries up to and including the match contribute nothing. With keys n1, n2, n3 and
            // nodeId n2, only n3's users are collected. If nodeId never appears, the set stays
            // empty and no user is filtered.
            if(nodeId.equals(key)) {
            	
            	hasMatch=true;
            	
            }
            else if(hasMatch) {
            	
            	// 收集后续节点的参与人ID。
                JSONArray value = obj.getJSONArray("value");
                
                int len=value.size();
                
                for(int k=0;k<len;k++) {
                	
                	// getLong converts each numeric JSON element to a Long so that contains()
                	// matches the Long user ids.
                	Long userId = value.getLong(k);
                	
                	userIdSet.add(userId);
                }
            }
        }
		
		return userIdSet;		
	}

}
