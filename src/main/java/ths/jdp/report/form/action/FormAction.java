/*
 * Forwards a request to a Spring MVC view under report/form/, passing along the request parameters
 * re-decoded as UTF-8.
 */
package ths.jdp.report.form.action;

import java.util.HashMap;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.web.BaseController;

/**
 * 表单管理入口<br> 
 * 类名:FormAction.java<br> 
 * 类描述:form,上总目录report/form<br>
 */
@Controller
public class FormAction extends BaseController {
	private String formUrl;
	private HashMap<String,String> paramMap;

	/**
	 * 跳转到用户定制的细节页面(需要完成一部分工作,比如:传递参数)
	 */
	@RequestMapping(value="/report/formmanager/jump")
	public ModelAndView jump(@RequestParam HashMap<String,String> paramMap, String formUrl) throws Exception{
		//转码,中文会乱码
		if(paramMap!=null){
			for (String key : paramMap.keySet()) {
				// Re-reads each value's ISO-8859-1 bytes as UTF-8, recovering Chinese text the
				// container decoded as Latin-1; put on existing keys does not change the map's
				// structure, so iterating keySet meanwhile is allowed.
				paramMap.put(key, new String(paramMap.get(key).getBytes("iso-8859-1"),"utf-8"));
			}
		}
		
		// A formUrl containing ".." is rejected before it becomes part of the view name.
		if(formUrl!=null && formUrl.contains("..")){
			throw new IllegalArgumentException("formUrl");
		}
		// For example formUrl "order/detail" selects the view report/form/order/detail.
		ModelAndView result = new ModelAndView("report/form/"+formUrl);
		result.addObject("paramMap",paramMap);
		return result;
	}
	
	
	
	
	public String getFormUrl() {
		return formUrl;
	}

	public void setFormUrl(String formUrl) {
		this.formUrl = formUrl;
	}

	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(HashMap<String, String> paramMap) {
		this.paramMap = paramMap;
	}

}
