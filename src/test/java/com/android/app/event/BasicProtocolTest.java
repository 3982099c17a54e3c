package com.android.app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BasicProtocolTest {

	private static final String WEBVIEW = "view://webview?from=home&url=http%3A%2F%2F127.0.0.1%3A8080%2Fa.html%3Fid%3D1";

	@Test
	public void viewProtocolGivesNameAndTarget() {
		for (BasicProtocol p : new BasicProtocol[] {new BasicProtocol("umsapp://view/login"), new BasicProtocolV2("umsapp://view/login")}) {
			assertEquals("view", p.getName());
			assertEquals("login", p.getTarget());
			assertTrue(p.getParams().isEmpty());
		}
	}

	@Test
	public void shortFormIsExpandedAndUrlValueDecoded() {
		for (BasicProtocol p : new BasicProtocol[] {new BasicProtocol(WEBVIEW), new BasicProtocolV2(WEBVIEW)}) {
			assertEquals("view", p.getName());
			assertEquals("webview", p.getTarget());
			assertEquals("home", p.getParam("from"));
			assertEquals("http://127.0.0.1:8080/a.html?id=1", p.getParam("url"));
		}
	}

	@Test
	public void onlyFirstEqualsSplitsAndBareKeyMapsToNull() {
		String s = "umsapp://action/open?data=a=b&refresh";
		for (BasicProtocol p : new BasicProtocol[] {new BasicProtocol(s), new BasicProtocolV2(s)}) {
			assertEquals("open", p.getTarget());
			assertEquals("a=b", p.getParam("data"));
			assertTrue(p.getParams().containsKey("refresh"));
			assertNull(p.getParam("refresh"));
		}
	}

	@Test
	public void v2DecodesOnlyTheUrlParam() {
		String s = "umsapp://data/list?title=a%20b";
		assertEquals("a b", new BasicProtocol(s).getParam("title"));
		assertEquals("a%20b", new BasicProtocolV2(s).getParam("title"));
	}

	@Test
	public void aLiteralPercentSignIsKeptAsGiven() {
		String s = "umsapp://data/list?title=100%&url=50%";
		assertEquals("100%", new BasicProtocol(s).getParam("title"));
		assertEquals("50%", new BasicProtocolV2(s).getParam("url"));
	}
}
