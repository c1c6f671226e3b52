package cn.m4399.operate;

/**
 * Holds an account's uid, name, nick and state. Its fields have no setters, and the no-argument
 * constructor sets them to empty strings, not null.
 */
public final class User {
	private String uid;
	private String name;
	private String nick;
	private String state;

	public User() {
		uid = "";
		name = "";
		nick = "";
		state = "";
	}

	public User(String uid, String username, String nick, String state) {
		this.uid = uid;
		this.name = username;
		this.nick = nick;
		this.state = state;
	}

	@Override
	public String toString() {
		return "User: [" + uid + ", " + name + ", " + nick + ", " + state + "]";
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public String getState() {
		return state;
	}
}
