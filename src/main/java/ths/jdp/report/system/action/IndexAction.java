package ths.jdp.report.system.action;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.web.BaseController;

@Controller
public class IndexAction extends BaseController{

	public String jumpToWin8() {
		return "rpt_index_win8";
	}

	/**
	 * Shows the report start page.
	 *
	 * @return ModelAndView of the report index view
	 */
	@RequestMapping("/report/index")
	public ModelAndView index() throws Exception {
		ModelAndView result = new ModelAndView("report/index/report_index");
		return result;
	}

}
