/*
 * Logistics data for one order: the express company's name and logo, the waybill number and a list
 * of tracking steps. Each step is a time and a text.
 */
package com.obrerel.pojo.mine;

import java.util.ArrayList;

/** Logistics of one order: the express company, the waybill and its tracking steps. */
public class LogisInfo {
	private String expressagename, logisticssingle, expressagelogo;
	private ArrayList<SingleInfo> logisticssingleinfo;

	public String getExpressagename() {
		return expressagename;
	}

	public String getLogisticssingle() {
		return logisticssingle;
	}

	public String getExpressagelogo() {
		return expressagelogo;
	}

	public ArrayList<SingleInfo> getLogisticssingleinfo() {
		return logisticssingleinfo;
	}

	/** One tracking step. */
	public static class SingleInfo {
		/**
		 * context here is the text of a tracking step, not an Android Context.
		 */
		private String time, context;

		public String getTime() {
			return time;
		}

		public String getContext() {
			return context;
		}
	}
}
