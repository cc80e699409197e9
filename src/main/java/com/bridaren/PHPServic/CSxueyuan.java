package com.bridaren.PHPServic;

import com.bridaren.common.JsonData;
import com.bridaren.mode.TypeOnews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking calls for the campus news screens; run them off the main thread.
 */
public class CSxueyuan {

	/** The news types (tabs) of a topic, in order. Throws when the reply is missing or not status 1. */
	public static List<TypeOnews> PhPJsonCSDZ(String topicId) throws Exception {
		String json = new JsonData("http://campus.example/index.php/?g=mobile&m=cynews&a=type&topicId=" + topicId).getJson();
		JSONObject object = new JSONObject(json);
		if (object.getInt("status") != 1)
			throw new Exception("status " + object.getInt("status"));
		JSONArray list = object.getJSONArray("list");
		List<TypeOnews> types = new ArrayList<TypeOnews>();
		for (int i = 0; i < list.length(); i++) {
			TypeOnews type = new TypeOnews();
			type.setTypename(list.getJSONObject(i).getString("typename"));
			types.add(type);
		}
		return types;
	}
}
