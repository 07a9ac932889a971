/*
 * Checks that JsonUtils.parseJson builds HashMaps and ArrayLists with whole numbers as Integer and
 * JSON null as an empty string, and that fromHashMap writes a map that parses back equal.
 */
package com.solnoro.utis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@SuppressWarnings("unchecked")
	@Test
	public void roundTripKeepsIntegersListsAndMapsNullAsEmpty() throws Exception {
		String json = "{\"type\":1,\"list\":[{\"VAL\":2,\"NAME\":\"零售\",\"STATUS\":1}],"
				+ "\"BM09\":null,\"czy\":{\"RYXX01\":\"7\"}}";
		HashMap<String, Object> map = JsonUtils.parseJson(json);

		assertTrue(map.get("type") instanceof Integer);
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map
				.get("list");
		assertEquals(Integer.valueOf(2), list.get(0).get("VAL"));
		assertEquals("零售", list.get(0).get("NAME"));
		assertEquals("", map.get("BM09"));
		assertEquals("7", ((HashMap<String, Object>) map.get("czy")).get("RYXX01"));

		// A negative integer replaces the empty string, so the round trip also covers negative
		// numbers; map equality compares nested lists and maps by content.
		map.put("BM09", -1);
		assertEquals(map, JsonUtils.parseJson(JsonUtils.fromHashMap(map)));
	}
}
