package com.brinofen.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.google.gson.JsonSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class HiJSONUtilsTest {

	@Test
	public void getValueFromJsonGivesEmptyForAbsentOrNullKey() {
		String json = "{\"acct\":\"6222\",\"memo\":null}";
		assertEquals("6222", HiJSONUtils.getValueFromJson(json, "acct"));
		assertEquals("", HiJSONUtils.getValueFromJson(json, "memo"));
		assertEquals("", HiJSONUtils.getValueFromJson(json, "name"));
	}

	@Test
	public void json2MapThrowsOnBadJsonWhereJson2Map2GivesNull() {
		try {
			HiJSONUtils.json2Map("{\"acct\":");
			fail();
		} catch (JsonSyntaxException expected) {
		}
		assertNull(HiJSONUtils.json2Map2("{\"acct\":"));
	}

	@Test
	public void json2ETFPutsEachTopLevelKeyIntoTheGivenETF() {
		HiETF etf = HiETFFactory.createETF();
		assertSame(etf, HiJSONUtils.json2ETF("{\"server\":\"CUSSVR\",\"n\":5}", etf));
		assertEquals("{server=CUSSVR, n=5}", etf.toString());
	}

	@Test
	public void map2JsonWritesEveryEntry() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("server", "CUSSVR");
		map.put("memo", "a \"quoted\" word");
		assertEquals(map, HiJSONUtils.json2Map(HiJSONUtils.map2Json(map)));
	}
}
