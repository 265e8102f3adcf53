/*
 * Builds a ChannelVo for the requested Channel by joining the rule text from ChannelRuleService
 * with the name of the navbar entry whose path equals the channel's path; the id and path are
 * copied from the channel itself.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.enums.Channel;
import com.crawler.horien.sys.model.Navbar;
import com.crawler.horien.sys.service.ChannelRuleService;
import com.crawler.horien.sys.service.NavbarService;
import com.crawler.horien.vo.ChannelVo;
import com.crawler.waf.annotations.ApiVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 渠道控制器
 */
@RestController("v2ChannelController")
@RequestMapping(value = "/v{version}/channels")
@ApiVersion(2.0f)
public class ChannelController {


    @Autowired
    private ChannelRuleService channelRuleService;

    @Autowired
    private NavbarService navbarService;

    /**
     * 获取指定渠道对象
     * @param channel
     * @return
     */
    @RequestMapping(method = RequestMethod.GET)
    public ChannelVo get(Channel channel) {
        ChannelVo channelVo = new ChannelVo();
        String rule = channelRuleService.getRule(channel);
        // Each channel needs a navbar entry with the same path, because navbar.getName() is read
        // right after the lookup without a null check.
        Navbar navbar = navbarService.findByPath(channel.getPath());
        channelVo.setRule(rule);
        channelVo.setName(navbar.getName());
        channelVo.setPath(channel.getPath());
        channelVo.setId(channel.getId());
        return channelVo;
    }
}
