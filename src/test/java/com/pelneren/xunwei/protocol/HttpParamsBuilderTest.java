package com.pelneren.xunwei.protocol;

import static org.junit.Assert.assertEquals;

import com.pelneren.xunwei.protocol.request.data.RequestParam;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

/** The common query parameters every xunwei request carries. */
public class HttpParamsBuilderTest {

	@Test
	public void requestParamBecomesItsFieldsInDeclarationOrder() {
		LinkedHashMap<String, String> map = HttpParamsBuilder.buildPrimaryMap(
				new RequestParam("2.1", "android", "15", "02:00:00:00:00:00", "1700000000000"));
		List<String> keys = Arrays.asList("client_ver", "os", "os_ver", "did", "ts");
		assertEquals(keys, Arrays.asList(map.keySet().toArray()));
		assertEquals(Arrays.asList("2.1", "android", "15", "02:00:00:00:00:00", "1700000000000"),
				Arrays.asList(map.values().toArray()));
	}
}
