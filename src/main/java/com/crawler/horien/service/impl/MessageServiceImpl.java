/*
 * Spring service that forwards message listing, counting, lookup and update calls to the message
 * DAO, one call per method with no added logic.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.MessageDao;
import com.crawler.horien.model.Message;
import com.crawler.horien.service.MessageService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class MessageServiceImpl implements MessageService{

	@Resource
	private MessageDao messageDao;

	@Override
	public List<Message> list(Long userId) {
		return messageDao.list(userId);
	}

	@Override
	public Integer total(Long userId) {
		return messageDao.total(userId);
	}

	@Override
	public Message detail(Long id) {
		return messageDao.detail(id);
	}

	@Override
	public void update(Long id) {
		messageDao.update(id);
	}

	/**
	 * Takes no user or id argument and returns whatever list the DAO's sendMessage query yields.
	 */
	@Override
	public List<Message> sendMessage() {		
		return messageDao.sendMessage();
	}
}
