/*
 * Registers a topic from its code and then redirects to the custom query page for that code. The
 * name falls back to the code, the sort falls back to "1", and the state and source are fixed.
 */
package ths.jdp.report.meta.action;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

import ths.jdp.core.web.base.BaseController;
import ths.jdp.report.topic.service.TopicManager;
import ths.jdp.util.Tool;

/**
 * Meta专题Action
 * 
 * 
 */
@Controller
public class MetaTopicAction extends BaseController {

	@Autowired
	private TopicManager topicManager;

	/**
	 * 创建专题
	 * 
	 * @param topicCode
	 * @param topicName
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/report/meta/createtopic")
	public String createTopic(@RequestParam String topicCode, String topicName,
			String sortId, HttpServletRequest request) throws Exception {

		HashMap<String,String> paramMap = new HashMap<String, String>();
		// A missing sortId defaults to "1".
		if(Tool.isNull(sortId)){
			sortId = "1";
		}
		paramMap.put("code", topicCode);
		paramMap.put("name", Tool.isNull(topicName) ? topicCode : topicName);
		paramMap.put("sort",sortId);
		paramMap.put("state","1");
		paramMap.put("from", "meta");
		// The validation result decides the second argument to addNewTopic. When it is "true", an
		// empty string is passed; in every other case, topicCode is passed.
		String validateStatus = topicManager.toValidataCode(topicCode, "");
		if("true".equals(validateStatus)){
			topicManager.addNewTopic(paramMap,"");
		}else{
			topicManager.addNewTopic(paramMap,topicCode);
		}
		
		String redirectPath = "redirect:/report/querymanager/jumpCustomQuery.vm?topicxmlname=" + topicCode;
		return redirectPath;
	}

}
