/*
 * Sends named service calls through an OSF web-service client and reads HTTP request bodies as
 * text. The three execute overloads differ in how much the caller supplies: a missing address
 * falls back to a fixed one, and a missing user comes from getUser.
 */
package kq.fi.em.util;

import com.kingdee.shr.api.OSFWSClient;
import com.kingdee.shr.osf.webservice.client.UserInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class OsfUtils {


	/**
	 * Needs only the service name and parameters; both the address and the login come from this
	 * class.
	 */
	public static String execute(String serviceName,Map<String,Object> params ){
		UserInfo user = getUser();
		String address = "https://erp.example/shr";
		return new OSFWSClient().proceedOSF(address,serviceName, params, user);
	}
	
	/**
	 * The caller chooses the address, but the login still comes from getUser.
	 */
	public static String execute(String serviceName,Map<String,Object> params,String address){
		UserInfo user = getUser();
		return new OSFWSClient().proceedOSF(address,serviceName, params, user);
	}
	
	public static String execute(String serviceName,Map<String,Object> params,String address,UserInfo user){
		return new OSFWSClient().proceedOSF(address,serviceName, params, user);
	}
	
	/**
	 * Returns a new, empty, mutable map for callers to fill before passing it to execute.
	 */
	public static Map<String,Object> params(){
		Map<String,Object> params = new HashMap<String, Object>();
		return params;
	}
	
	public static String params(HttpServletRequest request) throws Exception{
        //获取请求体的输入流
		ServletInputStream inputStream = request.getInputStream();
        //读取流
	    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
	    //构造请求体字符串
	    StringBuilder jsonBody = new StringBuilder();
	    String temp = null;
	    // readLine drops line breaks, so a body sent as three lines "{", "\"a\":1", "}" comes back
	    // as "{\"a\":1}", and an empty body gives "".
	    while((temp = reader.readLine())!=null)
	    {
	    	jsonBody.append(temp);
	    }
		return jsonBody.toString();
	}
    /**
     * Builds a new UserInfo on every call, so a caller that changes the returned object affects no
     * other call.
     */
    public static UserInfo getUser(){
    	UserInfo user = new UserInfo();
    	user.setDbType(0);
    	user.setDcName("demo_prod");//账套号
    	user.setSlnName("eas");
    	user.setLanguage("L2");
    	user.setUserName("demo_user");
    	user.setPassword("<PASSWORD>");
    	return user;
    }
    
}
