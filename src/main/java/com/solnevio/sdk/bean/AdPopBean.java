/*
 * One activity popup as parsed by Gson in LoginTask and stored by AdDao, told apart by id.
 */
package com.solnevio.sdk.bean;

public class AdPopBean {
	public String id;
	public String url;
	public String title;
	public String titleIcon;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleIcon() {
		return titleIcon;
	}
}
