/*
 * Holds one MongoClient for the whole JVM, built from mongoUri the first time getInstance is
 * called. Later mongoUri changes never reach that client, while getWebChatDB reads mongoDb on
 * every call.
 */
package com.star.gate.utils;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.star.gate.GateProperties;

/**
 * Lazy-holder singleton. One MongoClient, made from the gate.properties key mongoUri.
 */
public class MongoUtils {

	private MongoClient client = MongoClients.create(GateProperties.getInstance().getProperty("mongoUri", "mongodb://localhost:27017"));

	private MongoUtils() {
	}

	/**
	 * The JVM runs the holder's class initialiser once, on first use, so the client is made lazily
	 * and only once even across threads.
	 */
	private static class MongoUtilsHolder {
		public static MongoUtils instance = new MongoUtils();
	}

	public static MongoUtils getInstance() {
		return MongoUtilsHolder.instance;
	}

	public MongoDatabase getWebChatDB() {
		return client.getDatabase(GateProperties.getInstance().getProperty("mongoDb", "webchat"));
	}
}
