/*
 * Checks ParaQuerier, which reads values from a request's query string and from a JSON text, using
 * requests built the way a servlet container would build them.
 */
package com.star.gate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ParaQuerierTest {

	/** A GET request as a servlet container gives it: the raw query string and its decoded parameters. */
	static HttpServletRequest get(String query) throws Exception {
		// The raw query string is kept as sent, while each parameter gets its URL-decoded value,
		// split at the first =; an item without = gets an empty value.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/p");
		request.setQueryString(query);
		for (String item : query.split("&")) {
			String[] pair = item.split("=", 2);
			request.addParameter(pair[0], pair.length == 2 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		return request;
	}

	@Test
	public void queryStringRules() throws Exception {
		// The JSON value of a wins over the query's; flag with no value and c with a second = both
		// read as null; %20 and %26 in d are decoded.
		ParaQuerier para = new ParaQuerier(get("a=q&b=q&flag&c=1=2&d=x%20y%26z"), "{\"a\":\"json\"}");
		assertEquals("json", para.getString("a"));
		assertEquals("q", para.getString("b"));
		assertNull(para.getString("flag"));
		assertNull(para.getString("c"));
		assertEquals("fallback", para.getString("c", "fallback"));
		assertEquals("x y&z", para.getString("d"));
		assertTrue(para.containsKey("a"));
		assertFalse(para.containsKey("e"));
	}

	@Test
	public void typedGettersAndDefaults() throws Exception {
		// Values that are missing or fail to parse give the default; TRUE counts as true, and yes
		// counts as false even when the default is true.
		ParaQuerier para = new ParaQuerier(get("i=12&bad=x&l=9000000000&t=TRUE&f=yes"), "{\"j\":3}");
		assertEquals(12, para.getInt("i"));
		assertEquals(3, para.getInt("j"));
		assertEquals(7, para.getInt("bad", 7));
		assertEquals(7, para.getInt("none", 7));
		assertEquals(9000000000L, para.getLong("l"));
		assertEquals(5L, para.getLong("bad", 5L));
		assertTrue(para.getBoolean("t"));
		assertFalse(para.getBoolean("f", true));
		assertTrue(para.getBoolean("none", true));
	}

	@Test
	public void toObjectConvertsByFieldType() throws Exception {
		// Each query value is converted to the type of the matching Bean field, the date from the
		// DateUtil pattern after URL decoding; a null JSON text is accepted.
		Bean bean = new ParaQuerier(get("num=7&big=9000000000&flag=true&when=2026-01-02%2003%3A04%3A05&name=n"), null)
				.toObject(Bean.class);
		assertEquals(7, bean.getNum());
		assertEquals(9000000000L, bean.getBig());
		assertTrue(bean.isFlag());
		assertEquals(DateUtil.convert("2026-01-02 03:04:05"), bean.getWhen());
		assertEquals("n", bean.getName());
	}

	/**
	 * One field for each type toObject is expected to convert.
	 */
	public static class Bean {
		private int num;
		private long big;
		private boolean flag;
		private Date when;
		private String name;

		public int getNum() { return num; }
		public void setNum(int num) { this.num = num; }
		public long getBig() { return big; }
		public void setBig(long big) { this.big = big; }
		public boolean isFlag() { return flag; }
		public void setFlag(boolean flag) { this.flag = flag; }
		public Date getWhen() { return when; }
		public void setWhen(Date when) { this.when = when; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}
}
