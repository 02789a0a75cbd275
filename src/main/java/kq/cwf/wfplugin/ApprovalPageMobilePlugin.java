/*
 * Extends the platform's mobile approval page so that, after a transfer or approval dialog closes
 * without being cancelled, the client is sent to a configured URL chosen by how the page was
 * entered. The other four overrides only delegate to the superclass, so closedCallBack holds all
 * added behaviour. The entry comes from the page's custom parameter "apptype". The values "dd" and
 * "app" each select a named common parameter holding the URL, and any other value falls back to
 * the inherited handling. A known entry whose URL parameter is empty raises a business exception
 * instead of opening a blank address.
 */
package kq.cwf.wfplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.taskcenter.plugin.ApprovalPageMobilePluginNew;

import kq.common.util.CommonParamUtil;

import org.apache.commons.lang.StringUtils;

public class ApprovalPageMobilePlugin extends ApprovalPageMobilePluginNew {
    
	private static Log logger =LogFactory.getLog(ApprovalPageMobilePlugin.class);
    
	@Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);  
               
    }
      
    @Override
    public void onGetControl(OnGetControlArgs e) {
    	 super.onGetControl(e);        
    }
 
    
    @Override
    public void itemClick(ItemClickEvent evt) {  
               
        super.itemClick(evt);
    }
    
    @Override
    public void click(EventObject evt) {    	
    	
    	super.click(evt);
    	
    	}
    
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    	
    	 	
    	    // The action id names the child dialog that just closed, and only "btntransfer" and
    	    // "approvalBtn" get custom handling.
    	    String actionId = e.getActionId();
    	    
    	    logger.info("@@@@移动审批跳转页面进入!!!!");
    	    
    	    // Every other action id keeps the inherited close behaviour unchanged.
    	    if (!"btntransfer".equals(actionId) && !"approvalBtn".equals(actionId)) 
    	    		    	  
                {
    	    	
    	    		super.closedCallBack(e);
    	    	
    	    }
    	    
    	    else {
    	    	
    	    	
    	    	
    	    	
    	    	// The dialog returns a string, and "cancel" means the user backed out. In that
    	    	// case neither the inherited handler nor openUrl runs, so nothing happens.
    	    	String operation = (String) e.getReturnData();
    	    	
    	    	if (!"cancel".equals(operation)) {
    	    	
    	    	
    	    	
                // The proxy queues a client-side action that the mobile client executes once this
                // request returns.
                IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                
                // Holds the openUrl arguments, which are only "url" and "noPushState".
                Map<String,String> mpURL=new HashMap<String,String>(2);
                
                // A null apptype matches neither literal in the equals checks, so it reaches the
                // default branch.
                String apptype = (String) this.getView().getFormShowParameter().getCustomParam("apptype");
                
                // 查询钉钉跳转地址参数：
                
                String[] numberArr = {"APP_DB_URL", "DingDing_DB_URL"};
                // Both URLs are fetched in one call whichever entry is used, and the branch below
                // picks one by its key.
                Map<String, String> paramMap = CommonParamUtil.getParamValue(numberArr);
                
                String url ="";
                
                logger.info("@@@@移动审批进入apptype:"+apptype);
                
                //根据不同的入口,跳转不同的路由URL
                if ("dd".equals(apptype)) {
                	
                	logger.info("@@@@钉钉移动审批进入到跳转地址插值!!!!");
                	
                	// 钉钉的审批入口:
                	url=paramMap.get("DingDing_DB_URL");
            		
            		//判断取到的数据
            		if(StringUtils.isEmpty(url)){  
            			  //抛出异常
            			  throw new KDBizException("通用参数设置编码DingDing_DB_URL未设置值!");           			
            		}
                	
                	 mpURL.put("url", url);
                	
                }else if ("app".equals(apptype)) {
                	
                	logger.info("@@@@员工app移动审批进入到跳转地址插值!!!!");
                	
                	// 员工app的审批入口:
                	 url=paramMap.get("APP_DB_URL");
                	
                	//判断取到的数据
            		if(StringUtils.isEmpty(url)){  
            			  //抛出异常
            			  throw new KDBizException("通用参数设置编码APP_DB_URL未设置值!");
            		}
                    
                    mpURL.put("url", url);
                } else {
                	// 其他入口没有跳转地址,按平台默认处理
                	super.closedCallBack(e);
                	// Returning here prevents the noPushState flag and openUrl action below from
                	// being queued for this entry.
                	return;
                }
                
                //设置noPushState，跳转时不去执行任何推送
                mpURL.put("noPushState", "true");
                
                // For a "dd" entry this queues openUrl with the DingDing_DB_URL value and
                // noPushState "true".
                proxy.addAction("openUrl", mpURL);
                 
                 

    	}    	    	
    	 }    	
    }
}
