/*
 * Spring configuration that is created only after the "securityConfiguration" bean; its
 * constructor fetches the "securityService" bean from the Spring context and passes it the shared
 * static encodeClassList to decode.
 */
package ths.jdp.autoload;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.license.Security;

@Configuration
@DependsOn(value = "securityConfiguration")
public class ReportLicenseConfiguration {

	/**
	 * 加密字段记录
	 */
	public static List<String> encodeClassList = new ArrayList<String>();

	/**
	 * 构造函数
	 */
	public ReportLicenseConfiguration() {
		Security security = (Security) SpringContextHelper.getBean("securityService");
		security.decode(encodeClassList);
	}

}
