/*
 * Data of the configuration reply: a title image and text, plus third-party login entries.
 */
package com.solnevio.sdk.bean;

import java.util.ArrayList;

public class ConfigurationBean {
	public Title title;
	public ArrayList<ThridPartInfo> thirdPartyLogin;

	public static class Title {
		public String img;
		public String text;
	}

	public static class ThridPartInfo {
		public String name;
		public String logo;
		public String url;
	}
}
