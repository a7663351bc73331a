/*
 * Holds one user's profile, social counters and login keys, and can be built from a token string,
 * from a JSON object, or field by field through setters. The JSON constructor reads the counters
 * under fans_num, follow_num and like_num, while optUserCardInfo refills an existing instance from
 * a payload that uses followers_count, friends_count, like_count and together. Identity rests on
 * uid alone: equals and hashCode use only uid, and isNotChange also compares gender, name and
 * portrait. The mobile number is never read from the input; the token constructor and
 * buildJsonObject both take it from SharedPrefUtil.
 */
package com.dev.beautydiary.entity;

import android.text.TextUtils;

import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntity extends BaseCardEntity implements Serializable {

	private static final long serialVersionUID = -4108673652430439788L;
	
	private String uid="";
	private String name;
	private String portrait;
	/**
	 * Defaults to 2 until a source supplies a gender; the token constructor keeps 2 when "g" is
	 * missing, but the JSON paths overwrite it with 0 when "gender" is absent.
	 */
	private int gender = 2;
	private String mobile;
	private boolean isNew;
	/**
	 * Starts at 0, and no parsing path in this class changes it, so only setRole does.
	 */
	private int role = 0;
	private int isVerified;
	private boolean isFollow;
	
	private int fansNum = 0;         //粉丝数量
	private int followNum = 0;	   //关注数量
	private int likeNum = 0;         //喜欢数量
	private int together = 0;       //图钉数量
	
	public static final int USER_TYPE_WEIBO = 1;
	public static final int USER_TYPE_WEIXIN = 2;
	public static final int USER_TYPE_QQ = 3;
	
	//登录用户的状态（微信、微博、qq）
	private int type = 1;
	
	private String weiboKey = "";
	private String weixinKey = "";
	private String qqKey = "";
	
	private HospitalEntity hospital;
	
	private int visitorTotal;
	private ArrayList<UserEntity> visitors;
	
	private int ablumsTotal;
	private ArrayList<ImageEntity> ablums;
	
	private boolean noContent;      //暂无内容
	
	/**
	 * Only this constructor sets card type 10; the string and JSON constructors leave the card
	 * type as BaseCardEntity sets it.
	 */
	public UserEntity(){
		setCardType(10);
	}
	
	/**
	 * Util.splitToken turns the token into a key map read as u = uid, p = portrait, n = name, g =
	 * gender; keys that are absent give null fields.
	 */
	public UserEntity(String info) {
		HashMap<String, String> infoMap = (HashMap<String, String>) Util
				.splitToken(info);
		setUid(infoMap.get("u"));
		setMobile(SharedPrefUtil.getInstance().getMobile());
		setPortrait(infoMap.get("p"));
		setName(infoMap.get("n"));
		// A gender that is present but not numeric makes Integer.valueOf throw
		// NumberFormatException out of the constructor.
		if(TextUtil.isNotNull(infoMap.get("g")))
		{
			setGender(Integer.valueOf(infoMap.get("g")));
		}
	}
	
	public UserEntity(JSONObject json) {
		optBaseInfo(json);
		optAblums(json);
		optVisitors(json);
	}
	
	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getWeiboKey() {
		return weiboKey;
	}

	public void setWeiboKey(String weiboKey) {
		this.weiboKey = weiboKey;
	}

	public String getWeixinKey() {
		return weixinKey;
	}

	public void setWeixinKey(String weixinKey) {
		this.weixinKey = weixinKey;
	}
	

	public String getQqKey() {
		return qqKey;
	}

	public void setQqKey(String qqKey) {
		this.qqKey = qqKey;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public HospitalEntity getHospital() {
		return hospital;
	}

	public void setHospital(HospitalEntity hospital) {
		this.hospital = hospital;
	}

	public int getVisitorTotal() {
		return visitorTotal;
	}

	public void setVisitorTotal(int visitorTotal) {
		this.visitorTotal = visitorTotal;
	}

	public ArrayList<UserEntity> getVisitors() {
		return visitors;
	}

	public void setVisitors(ArrayList<UserEntity> visitors) {
		this.visitors = visitors;
	}

	public int getAblumsTotal() {
		return ablumsTotal;
	}

	public void setAblumsTotal(int ablumsTotal) {
		this.ablumsTotal = ablumsTotal;
	}

	public ArrayList<ImageEntity> getAblums() {
		return ablums;
	}

	public void setAblums(ArrayList<ImageEntity> ablums) {
		this.ablums = ablums;
	}

	private void optBaseInfo(JSONObject json)
	{
		//设置基本信息
		uid = json.optString("uid");
		// org.json's optString returns an empty string for a missing key, so a payload carrying
		// only "id" still yields a uid, for example {"id":"42"} gives uid "42".
		if(TextUtils.isEmpty(uid))
		{
			uid = json.optString("id");
		}
		name = json.optString("name");
		// optInt returns 0 when the key is missing, so a payload without "gender" replaces the
		// default 2 with 0.
		gender = json.optInt("gender");
		portrait = json.optString("avatar");
		setIsVerified(json.optInt("is_verified"));
		setNew(json.optBoolean("is_new"));
		setFollow(json.optBoolean("followed", false));
		setFansNum(json.optInt("fans_num"));
		setFollowNum(json.optInt("follow_num"));
		setLikeNum(json.optInt("like_num"));
	}
	
	/**
	 * Public so an already-built entity can be refilled from a user-card payload; unlike
	 * optBaseInfo it also sets together, defaulting to 0.
	 */
	public void optUserCardInfo(JSONObject json)
	{
		//设置基本信息
		uid = json.optString("uid");
		if(TextUtils.isEmpty(uid))
		{
			uid = json.optString("id");
		}
		name = json.optString("name");
		gender = json.optInt("gender");
		portrait = json.optString("avatar");
		setIsVerified(json.optInt("is_verified"));
		setNew(json.optBoolean("is_new"));
		setFollow(json.optBoolean("followed"));
		setFansNum(json.optInt("followers_count"));
		setFollowNum(json.optInt("friends_count"));
		setLikeNum(json.optInt("like_count"));
		setTogether(json.optInt("together", 0));
	}
	
	private void optAblums(JSONObject json)
	{

	}
	
	private void optVisitors(JSONObject json)
	{

	}
	
	public JSONObject buildJsonObject() {
		JSONObject js = new JSONObject();
		
		// If put throws, the error is only printed and the partly filled object is still returned.
		try {
			js.put("uid", uid);
			js.put("name", name);
			js.put("mobile", SharedPrefUtil.getInstance().getMobile());
			js.put("avatar", portrait);
			js.put("gender", gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return js;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		// Any non-UserEntity, including null, is unequal.
		if(obj instanceof UserEntity)
		{
			if(((UserEntity) obj).getUid().equals(uid))
			{
				same = true;
			}
		}
		return same;
	}

	@Override
	public int hashCode() {
		// Hashes uid alone, matching equals, so entities with the same uid collide in hash sets
		// and maps.
		return uid == null ? 0 : uid.hashCode();
	}
	
	/**
	 * Returns true only when uid, gender and name match and the portraits match as well; every
	 * other case returns false.
	 */
	public boolean isNotChange(UserEntity newUser)
	{
		boolean same = false;
		
		if(!newUser.getUid().equals(uid))
		{
			return same;
		}
		
		if(newUser.getGender() != gender)
		{
			return same;
		}
		
		if(!newUser.getName().equals(name))
		{
			return same;
		}
		
		// Two empty portraits count as unchanged; when exactly one side has a portrait, neither
		// branch applies and the result stays false.
		if(TextUtils.isEmpty(newUser.getPortrait()) && TextUtils.isEmpty(getPortrait()))
		{
			same = true;
		}
		else if(TextUtil.isNotNull(newUser.getPortrait()) && TextUtil.isNotNull(getPortrait()))
		{
			if(!newUser.getPortrait().equals(getPortrait()))
			{
				return same;
			}
			same = true;
		}
		
		return same;
	}

	public int getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(int isVerified) {
		this.isVerified = isVerified;
	}

	public boolean isFollow() {
		return isFollow;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public int getTogether() {
		return together;
	}

	public void setTogether(int together) {
		this.together = together;
	}

	public boolean isNoContent() {
		return noContent;
	}

	public void setNoContent(boolean noContent) {
		this.noContent = noContent;
	}
	
}
