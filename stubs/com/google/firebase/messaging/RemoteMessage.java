/*
 * Notification here carries only a body, unlike Firebase's, which also carries a title and more.
 */
package com.google.firebase.messaging;

import java.util.Map;

/** Stand-in for Firebase Cloud Messaging's message: a data map, its sender and an optional notification. */
public class RemoteMessage {
	private final String mFrom;
	private final Map<String, String> mData;
	private final Notification mNotification;

	public RemoteMessage(Map<String, String> data, String from) {
		this(data, from, null);
	}

	public RemoteMessage(Map<String, String> data, String from, Notification notification) {
		mFrom = from;
		mData = data;
		mNotification = notification;
	}

	public String getFrom() {
		return mFrom;
	}

	public Map<String, String> getData() {
		return mData;
	}

	public Notification getNotification() {
		return mNotification;
	}

	public static class Notification {
		private final String mBody;

		public Notification(String body) {
			mBody = body;
		}

		public String getBody() {
			return mBody;
		}
	}
}
