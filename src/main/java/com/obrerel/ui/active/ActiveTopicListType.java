/*
 * Gson type token that the 4131 case in ActiveTopicDetail uses to parse a page of posts into
 * string maps.
 */
package com.obrerel.ui.active;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ActiveTopicListType extends TypeToken<List<HashMap<String, String>>> {
	final ActiveTopicDetail topicDetail;

	ActiveTopicListType(ActiveTopicDetail topicDetail) {
		this.topicDetail = topicDetail;
	}
}
