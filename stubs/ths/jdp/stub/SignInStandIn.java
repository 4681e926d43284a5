/*
 * STAND-IN for the platform's sign-in, which is not part of this program and cannot be had here:
 * no password and no user store. /report/stub/signin.vm makes the visitor the user its request
 * names (the fields of LoginUserModel: loginName, userId, roleId as a comma list of role codes,
 * deptId, deptCode, userName, regionCode, regionName), putting that LoginUserModel in the session
 * under login_session_user_info as the platform's sign-in does, and opens the start page;
 * /report/stub/signout.vm ends the session.
 */
package ths.jdp.stub;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import ths.jdp.core.model.LoginUserModel;

@Controller
public class SignInStandIn {

	@RequestMapping("/report/stub/signin")
	public String signIn(LoginUserModel user, HttpSession session) {
		session.setAttribute("login_session_user_info", user);
		return "redirect:/report/index.vm";
	}

	@RequestMapping("/report/stub/signout")
	public String signOut(HttpSession session) {
		session.invalidate();
		return "redirect:/report/index.vm";
	}
}
