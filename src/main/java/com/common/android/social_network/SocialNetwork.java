/*
 * Base type for the login networks. Subclasses implement login, logout, sharing and
 * activity-result handling, and may use mContext and the listener set through
 * setNetworkLoginListtenr. FACEBOOK, INSTAGRAM and NATIVE are network ids, and getYiFanBid and
 * getArchiveId default to "".
 */
package com.common.android.social_network;

import android.content.Context;
import android.content.Intent;

public abstract class SocialNetwork {
	public final static int FACEBOOK = 3568;
	public final static int INSTAGRAM = 3569;
	public final static int NATIVE = 3570;

	protected Context mContext;//活动上下文

	public void setNetworkLoginListtenr(INetworkLogin listener) {
		this.networkLoginListener = listener;
	}

	protected SocialNetwork(Context _context) {
		this.mContext = _context;
	}

	/**
	 * Null until set; subclasses check it before reporting a result.
	 */
	protected INetworkLogin networkLoginListener = null;

	public abstract void login();

	public abstract void login(INetworkLogin loginCallBack);

	public abstract void logout();

	public abstract void share(String url, String title, String desc, String image);

	public abstract void shareWithImage(String localPath);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public String getYiFanBid() {
		return "";
	}

	public String getArchiveId() {
		return "";
	}

}
