/*
 * A Gson type token for parsing a JSON array of objects into a list of string-to-string maps.
 */
package com.obrerel.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ActiveTopicTypeToken extends TypeToken<List<HashMap<String, String>>>
{
  final ActiveTopic topic;

  ActiveTopicTypeToken(ActiveTopic topic)
  {
    this.topic = topic;
  }
}
