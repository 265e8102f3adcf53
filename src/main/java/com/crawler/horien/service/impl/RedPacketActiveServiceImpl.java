/*
 * Spring service that reads and closes red-packet activities by handing each call to
 * RedPacketActiveDao. Its own logic is limited to two steps: it stamps the current time for the
 * room query, and it turns an update count into a boolean.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.RedPacketActiveDao;
import com.crawler.horien.model.RedPacketActive;
import com.crawler.horien.service.RedPacketActiveService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RedPacketActiveServiceImpl implements RedPacketActiveService {

	@Autowired
	private RedPacketActiveDao redPacketActiveDao;

	@Override
	public List<RedPacketActive> getActiveByRoom(Integer roomId) {
		// 只取当前时间尚未结束的活动（进行中与未开始的）
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// now is in the JVM's default time zone, to the second. A new SimpleDateFormat is built on
		// each call because that class is not thread-safe, so one instance must not be shared
		// across requests.
		return redPacketActiveDao.getActiveByRoom(roomId, now);
	}

	@Override
	public RedPacketActive getActiveById(Integer activeId) {
		return redPacketActiveDao.getActiveById(activeId);
	}

	@Override
	public boolean closeActive(Integer activeId) {
		// Any affected row count above zero reports success. Closing an id that matches no row
		// therefore returns false.
		return redPacketActiveDao.closeActive(activeId) > 0;
	}
}
