/*
 * Holds the player in two parts. The login fields are set one by one through setters, and the game
 * profile is filled by getEntry from a JSON string. opsToken and isNewUser can be set but are
 * never read back in this class. getFrom and getThirdpartyChannel both return the same field.
 */
package com.drateno.sdk.adapter.entity;

import org.json.JSONObject;

/**
 * The player: the login state and ids the user centre gives, and the profile the game submits.
 */
public class User {

	private boolean isLogin;
	private String opsUid;
	private String opsToken;
	/**
	 * Set only through setIsNewUser. Nothing in this class reads it.
	 */
	private boolean isNewUser;
	private String from;
	private String playerId;
	private String nickName;
	private int gender;
	private int age;
	private int level;
	private String gameServerId;
	private int partyid;
	private String partyname;
	private int partyroleid;
	private String partyrolename;
	private int power;
	private String type;
	private String roleCTime;

	/**
	 * Reads the profile the game sends as JSON; missing keys stay empty or 0, and text that is not
	 * JSON gives an empty user.
	 */
	public static User getEntry(String json) {
		// getEntry never touches the login fields, so isLogin stays false and opsUid, opsToken and
		// from stay null.
		User user = new User();
		try {
			JSONObject obj = new JSONObject(json);
			// optString gives the text form of a value of another type, so {"playerId":42} gives
			// "42". optInt parses numeric text, so {"level":"12"} gives 12, while {"level":"x"}
			// gives 0.
			user.playerId = obj.optString("playerId");
			user.nickName = obj.optString("nickName");
			user.gender = obj.optInt("gender");
			user.age = obj.optInt("age");
			user.level = obj.optInt("level");
			user.gameServerId = obj.optString("gameServerId");
			// Party ids are ints while gameServerId is a string, so a numeric server id sent as a
			// JSON number still reads as its text.
			user.partyid = obj.optInt("partyid");
			user.partyname = obj.optString("partyname");
			user.partyroleid = obj.optInt("partyroleid");
			user.partyrolename = obj.optString("partyrolename");
			user.power = obj.optInt("power");
			user.type = obj.optString("type");
			user.roleCTime = obj.optString("roleCTime");
		} catch (Exception e) {
		}
		return user;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getOpsUid() {
		return opsUid;
	}

	public void setOpsUid(String opsUid) {
		this.opsUid = opsUid;
	}

	public void setOpsToken(String opsToken) {
		this.opsToken = opsToken;
	}

	public void setIsNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * The channel the account logged in through (the login's source code).
	 */
	public String getThirdpartyChannel() {
		// Returns the same field as getFrom; no separate channel is stored.
		return from;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getGameServerId() {
		return gameServerId;
	}

	public void setGameServerId(String gameServerId) {
		this.gameServerId = gameServerId;
	}

	public int getPartyid() {
		return partyid;
	}

	public void setPartyid(int partyid) {
		this.partyid = partyid;
	}

	public String getPartyname() {
		return partyname;
	}

	public void setPartyname(String partyname) {
		this.partyname = partyname;
	}

	public int getPartyroleid() {
		return partyroleid;
	}

	public void setPartyroleid(int partyroleid) {
		this.partyroleid = partyroleid;
	}

	public String getPartyrolename() {
		return partyrolename;
	}

	public void setPartyrolename(String partyrolename) {
		this.partyrolename = partyrolename;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRoleCTime() {
		return roleCTime;
	}

	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}
}
