/*
 * Tests that WxRedpackageService stores red packages per target type and id and updates status and
 * trade number. It also checks that findUnReceived returns the packages with status 1 and not
 * those still at 0.
 */
package com.crawler.horien.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.crawler.horien.wx.model.WxRedpackage;
import com.crawler.horien.wx.service.WxRedpackageService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The WeChat red packages the shop lottery prizes give out (E7) and WxRedpackageTask checks (G8): kept per target,
 * and those sent but not yet received are the ones the task queries.
 */
public class WxRedpackageTest extends LotteryTestBase {

	private WxRedpackage redpackage(String targetId, int status) {
		WxRedpackage item = new WxRedpackage();
		// The id comes from genId rather than the database, so ids can be compared before any
		// read.
		item.setId(WxRedpackage.genId());
		item.setUserId(5601L);
		item.setTargetType("shop_lottery");
		item.setTargetId(targetId);
		item.setAmount(new BigDecimal("1.88"));
		item.setStatus(status);
		wac.getBean(WxRedpackageService.class).insert(item);
		return item;
	}

	@Test
	public void keptPerTargetAndUnreceivedAreThoseSent() {
		db.update("DELETE FROM wx_redpackage");
		WxRedpackageService service = wac.getBean(WxRedpackageService.class);
		WxRedpackage waiting = redpackage("5601", 0);
		WxRedpackage sent = redpackage("5602", 0);
		assertEquals(waiting.getId(), service.find("shop_lottery", "5601").getId());
		assertNull(service.find("shop_lottery", "5699"));
		// Only this package moves to status 1 with a trade number; the other stays at 0.
		sent.setStatus(1);
		sent.setTradeNo("100000123");
		service.update(sent);
		assertEquals("100000123", service.get(sent.getId()).getTradeNo());
		List<String> unreceived = new ArrayList<String>();
		for (WxRedpackage item : service.findUnReceived()) {
			unreceived.add(item.getId());
		}
		assertEquals(java.util.Arrays.asList(sent.getId()), unreceived);
		// compareTo ignores scale, so the stored amount matches 1.88 whatever its decimal places.
		assertEquals(0, new BigDecimal("1.88").compareTo(service.get(waiting.getId()).getAmount()));
	}
}
