/*
 * Gson type token that fillHeadView uses to parse the 活动详情 JSON array into a list of string maps.
 */
package com.obrerel.ui.active;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ActiveTopicInfoType extends TypeToken<List<HashMap<String, String>>> {
	final ActiveTopicDetail topicDetail;

	ActiveTopicInfoType(ActiveTopicDetail topicDetail) {
		this.topicDetail = topicDetail;
	}
}
