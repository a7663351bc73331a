/*
 * Builds a user profile page as a JsonDataList: first the UserEntity from data.userinfo, then that
 * user's feed cards from data.feed.list marked FROM_USERINFO, with feed.total as the total count.
 * When the profile belongs to the logged-in user, the stored session is rewritten from it.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoParser extends BaseParser<BaseCardEntity>{

	@Override
	public Object parse(String jsonString) {
		JsonDataList<BaseCardEntity> retObj = new JsonDataList<BaseCardEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			JSONObject dataObj = jsonObject.optJSONObject("data");
			
			ArrayList<BaseCardEntity> list = new ArrayList<BaseCardEntity>();
			
			JSONObject userObj = dataObj.optJSONObject("userinfo");
			if(userObj != null){
				UserEntity user = new UserEntity();
				user.optUserCardInfo(userObj);
				// A user without a uid is not added, so the list then holds only feed cards.
				if(user != null && TextUtil.isNotNull(user.getUid())) {
					// refresh the stored session when this is the logged-in user
					if(SharedPrefUtil.getInstance().isLogin() && 
							SharedPrefUtil.getInstance().getSession().getUid() != null & user.getUid().equals(SharedPrefUtil.getInstance().getSession().getUid())){
						SharedPrefUtil.getInstance().setUserSession(user.buildJsonObject().toString());
					}
					list.add(user);
				}
			}
			JSONObject feedObj = dataObj.optJSONObject("feed");
			if(feedObj != null){
				retObj.setTotal(feedObj.optInt("total"));
				JSONArray feedList = feedObj.optJSONArray("list");
				if(feedList != null && feedList.length() > 0) {
					for(int i=0; i<feedList.length(); i++) {
						// Each feed entry becomes a type 2 card; only the total is read here, not
						// a cursor.
						FeedCardEntity feed = new FeedCardEntity(2, feedList.optJSONObject(i));
						feed.setFrom(FeedCardEntity.FROM_USERINFO);
						if(feed != null) {
							list.add(feed);
						}
					}
				}
			}
			retObj.setList(list);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}

}
