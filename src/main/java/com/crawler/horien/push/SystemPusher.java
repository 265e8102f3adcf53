/*
 * Sends a user a notice that their membership level changed, naming the new level; unlike the
 * community pushes, it sets no icon, type or extra.
 */
package com.crawler.horien.push;

import com.crawler.horien.user.model.Vip;
import com.crawler.push.bean.PushBody;
import com.crawler.push.common.Pusher;

public class SystemPusher extends Pusher {

    public static void changeVip(Long targetUserId, Vip vip){
        PushBody msg = new PushBody();
        msg.setTitle("会员等级");
        msg.setContent(String.format("您的会员等级变更为%s,请到会员中心查看相关会员权限", vip.getName()));
        send(msg, targetUserId);
    }
}
