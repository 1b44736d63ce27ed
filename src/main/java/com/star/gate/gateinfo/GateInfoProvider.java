/*
 * Stores gate info records in the MongoDB collection t_gate_info and reads them back, converting
 * between GateInfoEntity objects and BSON documents. One shared instance takes its database handle
 * from MongoUtils when it is built. It caches the collection on first use through loadCollection,
 * which every insert and query goes through. Writes pass each entity through msg2Document and
 * reads pass each result through doc2Msg, so those two converters decide which fields persist and
 * how they come back.
 */
package com.star.gate.gateinfo;

import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.star.gate.utils.MongoUtils;
import com.star.gate.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;

public class GateInfoProvider {

	private static final String TABLE_NAME = "t_gate_info";
	
	/**
	 * MongoUtils is asked for the database once, when the singleton instance is constructed.
	 */
	private MongoDatabase db = MongoUtils.getInstance().getWebChatDB();
	
	MongoCollection<Document> dbcollection;

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * builds the instance only once.
	 */
	private static class GateInfoProviderHolder {
		public static GateInfoProvider instance = new GateInfoProvider();
	}

	public static GateInfoProvider getInstance() {
		return GateInfoProviderHolder.instance;
	}

	private GateInfoProvider() {
	}
	
	
	public void addGateInfo(GateInfoEntity entity) {
		MongoCollection<Document> collection = loadCollection();
		Document document = msg2Document(entity);
		collection.insertOne(document);
	}
	
	public void addGateInfos(List<GateInfoEntity> entities) {
		// An empty list returns before touching the collection, so insertMany is never called with
		// nothing to insert.
		if(entities.size() == 0)return;
		MongoCollection<Document> collection = loadCollection();
		List<Document> documents = new ArrayList<>();
		for(GateInfoEntity entity : entities) {
			Document document = msg2Document(entity);
			documents.add(document);
		}
		collection.insertMany(documents);
	}
	
	
	public List<GateInfoEntity> getGateInfosByType(String type){
		MongoCollection<Document> collection = loadCollection();
		BasicDBObject typeObj = new BasicDBObject("type", type);
		FindIterable<Document> it = collection.find(typeObj);
		MongoCursor<Document> cursor = it.iterator();
		List<GateInfoEntity> entities = new ArrayList<>();
		while(cursor.hasNext()) {
			GateInfoEntity entity = doc2Msg(cursor.next());
			entities.add(entity);
		}
		return entities;
	}
	
	public GateInfoEntity getGateInfoByTypeAndServiceName(String type,String serviceName){
		MongoCollection<Document> collection = loadCollection();
		BasicDBObject typeObj = new BasicDBObject("type", type);
		BasicDBObject serviceNameObj = new BasicDBObject("serviceName", serviceName);
		// Both equality conditions must hold; only the first matching document is converted, and
		// null is returned when nothing matches.
		BasicDBObject andObj = new BasicDBObject("$and",Arrays.asList(typeObj,serviceNameObj));
		FindIterable<Document> it = collection.find(andObj);
		MongoCursor<Document> cursor = it.iterator();
		GateInfoEntity entity = null;
		if(cursor.hasNext()) {
			entity = doc2Msg(cursor.next());
		}
		cursor.close();
		return entity;
	}
	
	
	

	/**
	 * Blank strings and null or empty token lists are left out of the document entirely rather
	 * than stored as empty values.
	 */
	public static Document msg2Document(GateInfoEntity entity) {
		Document doc = new Document();
		if(!StringUtils.isBlank(entity.getType())) {
			doc.append("type", entity.getType());
		}
		if(!StringUtils.isBlank(entity.getServiceName())) {
			doc.append("serviceName", entity.getServiceName());
		}
		if(!(entity.getTokens() == null || entity.getTokens().size() == 0)) {
			doc.append("tokens", entity.getTokens());
		}
		if(!StringUtils.isBlank(entity.getModifyTime())) {
			doc.append("modifyTime", entity.getModifyTime());
		}
		if(!StringUtils.isBlank(entity.getCreateTime())) {
			doc.append("createTime", entity.getCreateTime());
		}
		return doc;
	}

	/**
	 * Fields missing from the document come back as null, so an entity saved with an empty token
	 * list reads back with null tokens. The tokens array is read as a raw List and assigned
	 * without checking its elements.
	 */
	public static GateInfoEntity doc2Msg(Document doc) {
		GateInfoEntity entity = new GateInfoEntity();
		entity.setServiceName(doc.getString("serviceName"));
		entity.setType(doc.getString("type"));
		List<String> tokens = doc.get("tokens",List.class);
		entity.setTokens(tokens);
		entity.setModifyTime(doc.getString("modifyTime"));
		entity.setCreateTime(doc.getString("createTime"));
		return entity;
	}

	
	
	private MongoCollection<Document> loadCollection(){
		// Fetched on the first call and cached; later calls reuse the same collection handle.
		if(dbcollection == null){
			dbcollection = db.getCollection(TABLE_NAME);
		}
		return dbcollection;
	}
	
}
