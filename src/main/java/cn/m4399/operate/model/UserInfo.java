/*
 * Holds a logged-in user's account data and passes it between components as a Parcelable. It is
 * built from explicit values, from a login JSON reply plus a server name, or from a Parcel. toUser
 * reduces it to a User. Account types given to setAccountType are narrowed to three known
 * lowercase values or "unknow".
 */
package cn.m4399.operate.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.m4399.operate.User;
import cn.m4399.operate.support.InfoManager;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class UserInfo implements Parcelable {
	private String state;
	private String code;
	private String name;
	private String nick;
	private String uid;
	private String bindedPhone;
	private String server;
	private String avatar;
	private String accessToken;
	private String accountType;

	/**
	 * Goes through the setters, so accountType is normalized here, unlike in the JSON constructor.
	 */
	public UserInfo(String state, String code, String name, String nick,
			String uid, String bindedPhone, String server, String avatar,
			String accessToken, String accountType) {
		setState(state);
		setCode(code);
		setName(name);
		setNick(nick);
		setUid(uid);
		setBindedPhone(bindedPhone);
		setServer(server);
		setAvatar(avatar);
		setAccessToken(accessToken);
		setAccountType(accountType);
	}

	public UserInfo(JSONObject json, String server) {
		this.state = json.optString("state");
		this.code = json.optString("code");

		// isNull is true for both a missing key and a JSON null. These four fields therefore
		// become "" in either case, while state, code, uid and the token use optString alone.
		this.name = json.isNull("username") ? "" : json.optString("username");
		this.nick = json.isNull("nick") ? "" : json.optString("nick", "");
		this.uid = json.optString("uid");
		this.bindedPhone = json.isNull("bindedphone") ? "" : json
				.optString("bindedphone");
		this.avatar = json.isNull("avatar_middle") ? "" : json
				.optString("avatar_middle");
		this.accessToken = json.optString("access_token");
		// The reply carries no account type. It is copied from the user info that InfoManager
		// currently holds, whose getter gives "unknow" when the type is empty, and that user info
		// must exist.
		this.accountType = InfoManager.getInstance().getUserInfo()
				.getAccountType();
		this.server = server;
	}

	@SuppressLint("DefaultLocale")
	private String normalizeAccountType(String type) {
		if (type.toLowerCase().equals("4399")) {
			return "4399";
		} else if (type.toLowerCase().equals("qq")) {
			return "qq";
		} else if (type.toLowerCase().equals("weibo")) {
			return "weibo";
		}
		return "unknow";
	}

	/**
	 * Reads the ten strings in exactly the order writeToParcel writes them. Changing one order
	 * without the other shifts every field.
	 */
	public UserInfo(Parcel p) {
		state = p.readString();
		code = p.readString();
		name = p.readString();
		nick = p.readString();
		uid = p.readString();
		bindedPhone = p.readString();
		server = p.readString();
		avatar = p.readString();
		accessToken = p.readString();
		accountType = p.readString();
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBindedPhone() {
		return bindedPhone;
	}

	public void setBindedPhone(String bindedPhone) {
		this.bindedPhone = bindedPhone;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public User toUser() {
		// Carries only uid, name, nick and state; every other field is left out.
		return new User(this.uid, this.name, this.nick, this.state);
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccountType() {
		// Any type that StringUtils.isEmpty reports as empty reads as "unknow", and toString goes
		// through this getter too.
		if (StringUtils.isEmpty(accountType)) {
			return "unknow";
		}
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = normalizeAccountType(accountType);
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append("UserInfo: [")
				.append(this.getState())
				.append(", ")
				.append(this.getCode())
				.append(", ")
				.append(this.getName())
				.append(", ")
				.append(this.getNick())
				.append(", ")
				.append(this.getUid())
				.append(", ")
				.append(this.getBindedPhone())
				.append(", ")
				.append(this.getServer())
				.append(", ")
				.append(this.getAvatar())
				.append(", ")
				.append(this.getAccessToken())
				.append(",")
				.append(this.getAccountType())
				.append("]").toString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the contract for the Parcel constructor.
		dest.writeString(state);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(nick);
		dest.writeString(uid);
		dest.writeString(bindedPhone);
		dest.writeString(server);
		dest.writeString(avatar);
		dest.writeString(accessToken);
		dest.writeString(accountType);
	}

	/**
	 * Parcelable requires this field. newArray returns an array of nulls for the framework to
	 * fill.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel p) {
			return new UserInfo(p);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
