/*
 * Builds the home feed as a JsonDataList of cards from the data object, in this order: a banner
 * card, then a scroll-picture ad card, then one card per entry of the feeds array. Paging fields
 * are read from data, not from the top-level object.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.AdCardEntity;
import com.dev.beautydiary.entity.BannerCardEntity;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFeedListParser extends BaseParser<BaseCardEntity>{

	@Override
	public Object parse(String jsonString) {
		JsonDataList<BaseCardEntity> retObj = new JsonDataList<BaseCardEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			// If data is absent, the next lookup on dataObj throws; the catch prints the exception
			// and no list is set on the result.
			JSONObject dataObj = jsonObject.optJSONObject("data");
			retObj.optPageBaseJson(dataObj);
			
			ArrayList<BaseCardEntity> list = new ArrayList<BaseCardEntity>();
			
			// The standalone banner and ad sections use fixed card types 0 and 1, the same type
			// codes the switch below uses.
			JSONObject bannerObj = dataObj.optJSONObject("banner");
			if(bannerObj != null && list != null) {
				BannerCardEntity feed = new BannerCardEntity(0, bannerObj.optJSONArray("card_content"));
				if(feed != null) {
					list.add(feed);
				}
			}
			JSONObject adObj = dataObj.optJSONObject("scroll_pics");
			if(adObj != null) {
				AdCardEntity feed = new AdCardEntity(1, adObj.optJSONArray("card_content"));
				if(feed != null) {
					list.add(feed);
				}
			}
			JSONArray feedObj = dataObj.optJSONArray("feeds");
			if(feedObj != null && feedObj.length() > 0 && list != null) {
				for(int i=0; i<feedObj.length(); i++) {
					JSONObject itemObj = feedObj.optJSONObject(i);
					if(itemObj != null) {
						BaseCardEntity feed = null;
						// A missing card_type reads as -1 and falls to the default branch.
						int cardType = itemObj.optInt("card_type", -1);
						// 0: banner, 1: ad, 2: content; unknown types are treated as content
						switch (cardType) {
						case 0:
							feed = new BannerCardEntity(cardType, itemObj.optJSONArray("card_content"));
							break;
						case 1:
							feed = new AdCardEntity(cardType, itemObj.optJSONArray("card_content"));
							break;
						case 2:
							feed = new FeedCardEntity(cardType, itemObj.optJSONObject("card_content"));
							break;
						default:
							// Here the whole item, not its card_content, is passed in, and the
							// type is forced to 2.
							feed = new FeedCardEntity(2, itemObj);
							break;
						
						}
						if(feed != null) {
							list.add(feed);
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
