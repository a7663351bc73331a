/*
 * Diary card built in one of two ways. It can come from a server JSON object. It can also come
 * from a FailureCardEntity for a diary still being posted; then the images are local files and
 * localId ties the card to its database row. updateImg later swaps in the server images and clears
 * isLocal. The setters let list code apply like, comment and id changes in place. The author is
 * never null after either constructor.
 */
package com.dev.beautydiary.entity;

import com.dev.beautydiary.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一篇日记（卡片类型 2，搜索和喜欢列表中的两列卡片为 11）。
 */
public class FeedCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = 3573830658017402561L;

	// 广播 action_broadcat_feed_change 的 key_type
	public static final int TYPE_LIKE = 1;
	public static final int TYPE_UNLIKE = 2;
	public static final int TYPE_FOLLOW = 3;
	public static final int TYPE_UNFOLLOW = 4;
	public static final int TYPE_DEL = 5;
	public static final int TYPE_COMMENT = 6;

	// 卡片来源：首页（默认 0）、医院主页、个人主页
	public static final int FROM_HOSPITAL = 1;
	public static final int FROM_USERINFO = 2;

	private String id = "";
	/** "" 不显示标题，"first" 不显示标题但留出上边距 */
	private String title = "";
	private int from;
	private int isTrue;
	private UserEntity author;
	private String time;
	/**
	 * Never null: each constructor either keeps this empty list or replaces it with a non-null
	 * one.
	 */
	private List<ImageEntity> imgList = new ArrayList<ImageEntity>();
	/** 图片还是本地文件（正在发布的日记） */
	private boolean isLocal;
	private String desc;
	private HospitalEntity hospital;
	private boolean like;
	private int likeNum;
	private int commentNum;
	/**
	 * Filled only from JSON; pending cards keep this list empty.
	 */
	private List<UserEntity> likers = new ArrayList<UserEntity>();
	/** 正在发布的日记对应的 FailureCardEntity 的数据库 id */
	private String localId = "";

	/**
	 * 读取 id、user、text、created_at、pics、like_count、liked、likers、comment_count、hospital、is_true。
	 * json 可以为 null；作者总不为 null。
	 */
	public FeedCardEntity(int cardType, JSONObject json) {
		setCardType(cardType);
		author = new UserEntity();
		// With null json only the card type and an empty author are set; id stays "" and the
		// counts stay 0.
		if (json == null) {
			return;
		}
		id = json.optString("id");
		JSONObject userObj = json.optJSONObject("user");
		if (userObj != null) {
			author = new UserEntity(userObj);
		}
		desc = json.optString("text");
		time = json.optString("created_at");
		// pics goes through updateImg, which also sets isLocal to false, the same path that is
		// used after a post succeeds.
		JSONArray picArray = json.optJSONArray("pics");
		if (picArray != null) {
			updateImg(picArray);
		}
		// Missing keys give false and 0.
		like = json.optBoolean("liked");
		likeNum = json.optInt("like_count");
		commentNum = json.optInt("comment_count");
		JSONArray likerArray = json.optJSONArray("likers");
		if (likerArray != null) {
			for (int i = 0; i < likerArray.length(); i++) {
				// Entries in likers that are not objects are skipped.
				JSONObject likerObj = likerArray.optJSONObject(i);
				if (likerObj != null) {
					likers.add(new UserEntity(likerObj));
				}
			}
		}
		JSONObject hospitalObj = json.optJSONObject("hospital");
		if (hospitalObj != null) {
			hospital = new HospitalEntity(hospitalObj);
		}
		isTrue = json.optInt("is_true");
	}

	/**
	 * 正在发布的日记：图片是本地文件，作者是当前登录用户，localId 是数据库 id。
	 */
	public FeedCardEntity(FailureCardEntity failure) {
		// Pending cards always use type 2, whatever card type the FailureCardEntity has.
		setCardType(2);
		// Example: database id 7 becomes localId "7"; a record that was never saved gives "0".
		localId = String.valueOf(failure.getId());
		isLocal = true;
		if (failure.getList() != null) {
			// The list is shared, not copied, so changes made to the failure's list also show on
			// this card.
			imgList = failure.getList();
		}
		desc = failure.getStatus();
		time = failure.getTime();
		// The author is the logged-in session user; when there is no session, an empty user keeps
		// getAuthor non-null.
		author = SharedPrefUtil.getInstance().getSession();
		if (author == null) {
			author = new UserEntity();
		}
		// Only the names decide whether the hospital and the doctor appear; their ids may be null.
		if (failure.getHospitalName() != null) {
			hospital = new HospitalEntity();
			hospital.setId(failure.getHospitalId());
			hospital.setName(failure.getHospitalName());
			if (failure.getDoctorName() != null) {
				hospital.setDoctorEntity(new DoctorEntity(failure.getDoctorId(), failure.getDoctorName()));
			}
		}
	}

	/**
	 * 用发布成功后的图片 JSON（[{"pid":…,"tags":[…]}]）替换本地图片。
	 */
	public void updateImg(JSONArray imgArray) {
		// A new list is built instead of clearing the old one, so a list shared with a
		// FailureCardEntity is left untouched.
		List<ImageEntity> list = new ArrayList<ImageEntity>();
		for (int i = 0; i < imgArray.length(); i++) {
			JSONObject imgObj = imgArray.optJSONObject(i);
			if (imgObj != null) {
				list.add(new ImageEntity(imgObj));
			}
		}
		imgList = list;
		// Clearing isLocal marks the images as coming from the server rather than from local
		// files.
		isLocal = false;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	/** 大于 0 表示真实用户评价（有凭证） */
	public int isTrue() {
		return isTrue;
	}

	public UserEntity getAuthor() {
		return author;
	}

	public String getTime() {
		return time;
	}

	public List<ImageEntity> getImgList() {
		return imgList;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public String getDesc() {
		return desc;
	}

	public HospitalEntity getHospital() {
		return hospital;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public List<UserEntity> getLikers() {
		return likers;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}
}
