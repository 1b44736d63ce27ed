/*
 * Runs GateInfoServiceImpl against an in-memory MongoDB that is started before the service is
 * first fetched. Records stay for the whole class, so each test writes under its own types (batch,
 * other, blank) to keep lookups from seeing another test's data.
 */
package com.star.gate.gateinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static com.star.gate.GateFixtures.entity;

import com.star.gate.GateFixtures;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class GateInfoServiceImplTest {

	static GateInfoServiceImpl service;

	@BeforeClass
	public static void startMongo() throws Exception {
		GateFixtures.startMongo();
		service = GateInfoServiceImpl.getInstance();
	}

	@Test
	public void batchSharesTimestampsAndLookupsMatch() throws Exception {
		// Both records of one addGateInfos call are expected to get the same createTime, with
		// modifyTime equal to it.
		service.addGateInfos(Arrays.asList(entity("batch", "a", "t1", "t2"), entity("batch", "b", "t3")));
		service.addGateInfo(entity("other", "a", "t4"));

		List<GateInfoEntity> stored = service.getGateInfosByType("batch");
		assertEquals(2, stored.size());
		assertNotNull(stored.get(0).getCreateTime());
		assertEquals(stored.get(0).getCreateTime(), stored.get(0).getModifyTime());
		assertEquals(stored.get(0).getCreateTime(), stored.get(1).getCreateTime());

		GateInfoEntity a = service.getGateInfoByTypeAndServiceName("batch", "a");
		assertEquals(Arrays.asList("t1", "t2"), a.getTokens());
		assertEquals(Arrays.asList("t4"), service.getGateInfoByTypeAndServiceName("other", "a").getTokens());
		// A lookup gives null when either the type or the serviceName has no match.
		assertNull(service.getGateInfoByTypeAndServiceName("other", "b"));
		assertNull(service.getGateInfoByTypeAndServiceName("none", "a"));
	}

	@Test
	public void blankFieldsAreNotStored() throws Exception {
		// A service name of only spaces and an empty token list are expected to be left out and
		// read back as null.
		GateInfoEntity blank = entity("blank", "  ");
		blank.setTokens(Collections.<String>emptyList());
		service.addGateInfo(blank);

		GateInfoEntity stored = service.getGateInfosByType("blank").get(0);
		assertNull(stored.getServiceName());
		assertNull(stored.getTokens());
	}
}
