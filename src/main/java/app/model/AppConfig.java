/*
 * Holds four configuration values as public fields. Each setter assigns one field and returns
 * this, so calls can be chained. toString renders the values as a JSON-like object.
 */
package app.model;

public class AppConfig {

	public int cid;
	public boolean upgradedUser;
	public boolean logEnable;
	public boolean testServer;

	public AppConfig setCid(int cid) {
		this.cid = cid;
		return this;
	}

	public AppConfig setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
		return this;
	}

	public AppConfig setTestServer(boolean testServer) {
		this.testServer = testServer;
		return this;
	}

	public AppConfig setUpgradedUser(boolean upgradedUser) {
		this.upgradedUser = upgradedUser;
		return this;
	}

	/**
	 * Keys carry an m prefix rather than the field names. For example, cid 5 with the rest false
	 * gives {"mCid":5,"mUpgradedUser":false,"mLogEnable":false,"mTestServer":false}.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("{");
		sb.append("\"mCid\":")
			.append(cid)
			.append(",\"mUpgradedUser\":")
			.append(upgradedUser)
			.append(",\"mLogEnable\":")
			.append(logEnable)
			.append(",\"mTestServer\":")
			.append(testServer)
			.append('}');
		return sb.toString();
	}
}
