/*
 * STAND-IN for the configuration of the platform's licence component, which cannot be had here:
 * it declares the beans securityConfiguration and securityService (ths.jdp.license.Security, which
 * always refuses).
 */
package ths.jdp.license;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration("securityConfiguration")
@DependsOn("springContextHelper")
public class SecurityConfiguration {

	@Bean
	public Security securityService() {
		return new Security();
	}
}
