/*
 * STAND-IN for the platform's licence component (ths.jdp.license), which cannot be had here.
 * It always refuses: decode throws and decodes nothing, so a context that holds
 * ths.jdp.autoload.ReportLicenseConfiguration does not start. There is no key and no setting
 * that makes it pass.
 */
package ths.jdp.license;

import java.util.List;

public class Security {

	/**
	 * 授权校验：本替身总是拒绝
	 */
	public void decode(List<String> encodeClassList) {
		throw new IllegalStateException("Licence refused: this build has no licence for the report platform");
	}
}
