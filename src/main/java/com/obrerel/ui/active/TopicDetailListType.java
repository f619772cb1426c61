/*
 * Gson type token that the 4132 case in ActiveTopicDetail uses to parse the activity info rows
 * into string maps.
 */
package com.obrerel.ui.active;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class TopicDetailListType extends TypeToken<List<HashMap<String, String>>> {
	final ActiveTopicDetail topicDetail;

	TopicDetailListType(ActiveTopicDetail topicDetail) {
		this.topicDetail = topicDetail;
	}
}
