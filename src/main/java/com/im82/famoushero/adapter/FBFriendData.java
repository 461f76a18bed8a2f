package com.im82.famoushero.adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Facebook friend one can invite: id, first name and picture address.
 */
public class FBFriendData {

	private final String id;
	private final String name;
	private final String face;

	private FBFriendData(String id, String name, String face) {
		this.id = id;
		this.name = name;
		this.face = face;
	}

	/**
	 * One FBFriendData per element of the graph's invitable_friends data, in order.
	 */
	public static List<FBFriendData> parseJson(JSONArray data) {
		List<FBFriendData> friends = new ArrayList<FBFriendData>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject friend = data.optJSONObject(i);
			JSONObject picture = friend.optJSONObject("picture");
			JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
			friends.add(new FBFriendData(friend.optString("id"), friend.optString("first_name"),
					pictureData == null ? "" : pictureData.optString("url")));
		}
		return friends;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFace() {
		return face;
	}
}
