/*
 * Contract for red-packet activities: list the ones for a room, fetch one by id, and close one.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.RedPacketActive;

import java.util.List;

public interface RedPacketActiveService {
    List<RedPacketActive> getActiveByRoom(Integer roomId);

    RedPacketActive getActiveById(Integer activeId);

    boolean closeActive(Integer activeId);
}
