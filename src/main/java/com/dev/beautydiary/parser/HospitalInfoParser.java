/*
 * Builds a hospital page as a JsonDataList: a hospital info card, a card for the doctor list, then
 * feed cards from feeds.list marked FROM_HOSPITAL. The feeds object also supplies the total count
 * and the cursor that becomes maxId for the next page.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.DoctorListCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.HospitalInfoCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.utils.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalInfoParser extends BaseParser<BaseCardEntity>{

	@Override
	public Object parse(String jsonString) {
		JsonDataList<BaseCardEntity> retObj = new JsonDataList<BaseCardEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			// A missing data object makes the following lookup throw; the outer catch absorbs it,
			// and no list is set.
			JSONObject dataObj = jsonObject.optJSONObject("data");
			
			ArrayList<BaseCardEntity> list = new ArrayList<BaseCardEntity>();
			
			JSONObject hospitalObj = dataObj.optJSONObject("hospital");
			if(hospitalObj != null) {
				HospitalInfoCardEntity hospitalEntity = new HospitalInfoCardEntity(hospitalObj);
				if(hospitalEntity != null) {
					list.add(hospitalEntity);
				}
			}
			JSONArray doctorArray = dataObj.optJSONArray("doctor");
			if(doctorArray != null) {
				DoctorListCardEntity doctorEntity = new DoctorListCardEntity(doctorArray);
				if(doctorEntity != null) {
					list.add(doctorEntity);
				}
			}
			JSONObject feedObj = dataObj.optJSONObject("feeds");
			if(feedObj != null) {
				JSONArray feedList = feedObj.optJSONArray("list");
				retObj.setTotal(feedObj.optInt("total"));
				retObj.setMaxId(feedObj.optString("cursor"));
				
				if(feedList != null) {
					boolean first = true;
					for(int i=0; i<feedList.length(); i++) {
						JSONObject jsonObj = feedList.optJSONObject(i);
						// Only entries with an empty or missing score are turned into cards;
						// scored entries are skipped.
						if(!TextUtil.isNotNull(jsonObj.optString("score"))) {
							FeedCardEntity feed = new FeedCardEntity(2, jsonObj);
							// Only the first kept entry gets a title: 真实用户评价 when isTrue() is
							// above 0, otherwise the marker first. For example, with entries A and
							// B kept, only A is titled.
							if(first && feed.isTrue() > 0) {
								feed.setTitle("真实用户评价");
								first = false;
							} else if(first) {
								feed.setTitle("first");
								first = false;
							}
							
							feed.setFrom(FeedCardEntity.FROM_HOSPITAL);
							if(feed != null) {
								list.add(feed);
							}
						}
					}
				}
			}
			retObj.setList(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}

}
