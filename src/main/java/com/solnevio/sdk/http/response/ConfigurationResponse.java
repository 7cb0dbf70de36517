/*
 * Gson-shaped wrapper for the whole configuration reply: code, msg and a ConfigurationBean in
 * data.
 */
package com.solnevio.sdk.http.response;

import com.solnevio.sdk.bean.ConfigurationBean;

public class ConfigurationResponse {
	public int code;
	public String msg;
	private ConfigurationBean data;

	public ConfigurationBean getData() {
		return data;
	}
}
