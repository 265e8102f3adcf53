/*
 * Shop activity endpoints for the consumer mini program: a detail view that may record a share
 * reward and flags whether the visitor has reached the card limit, a poster endpoint that writes a
 * PNG built from the playbill, cover, an optional avatar and a WeChat mini-program code, and paged
 * or list queries by shop and status. The detail view only rewards when a sharer id is given, and
 * it identifies the visitor by consumer id, by an openid obtained from the login code, or by both.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.ConsumerUcManager;
import com.crawler.horien.consume.ConsumerWeappConfig;
import com.crawler.horien.consume.PlaybillUtils;
import com.crawler.horien.enums.ShopActivityReward;
import com.crawler.horien.model.User;
import com.crawler.horien.service.UserService;
import com.crawler.horien.shop.model.Card;
import com.crawler.horien.shop.model.ShopActivity;
import com.crawler.horien.shop.service.CardService;
import com.crawler.horien.shop.service.ShopActivityService;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;
import com.crawler.weixin.utils.WeixinUtils;
import com.crawler.weixin.vo.AccessToken;
import com.crawler.weixin.weapp.model.WeappSession;
import com.crawler.weixin.weapp.util.WeappUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2ShopActivityController")
@RequestMapping("v{version}/shop/activities")
@ApiVersion(2.0f)
public class ShopActivityController {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private ShopActivityService shopActivityService;
    @Autowired
    private UserService userService;
    @Autowired
    private CardService cardService;

    @RequestMapping(value = "/{id:\\d+}", method = RequestMethod.GET)
    public ShopActivity get(@PathVariable("id") Integer id,
            @RequestParam(value = "code", required = false) String code,
            @RequestParam(value = "sharerUserId", required = false) Long sharerUserId) {
        String openId = null;
        // The login code is exchanged for an openid only when a sharer is named, since the openid
        // is used only for the share reward.
        if (code != null && sharerUserId != null) {
            WeappSession session = WeappUtil.getSessionByCode(ConsumerWeappConfig.WEAPP_APP_ID,
                    ConsumerWeappConfig.WEAPP_APP_SECRET, code);
            openId = session == null ? null : session.getOpenid();
        }

        ShopActivity shopActivity = shopActivityService.get(id);

        // The consumer id may be null here; both blocks below check it before use.
        Long consumerId = ConsumerUcManager.getUserId(true);

        // A reward needs the activity, the sharer and at least one identity for the visitor; the
        // activity end time is passed along with them.
        if (shopActivity != null && sharerUserId != null && (consumerId != null || openId != null)) {
            logger.info("分享信息：消费者 - {} 分享者-{}", consumerId, sharerUserId);
            shopActivityService.reward(shopActivity, consumerId, openId, sharerUserId, ShopActivityReward.SHARE,
                    shopActivity.getEndTime());
        }
        if (shopActivity != null && consumerId != null) {
            List<Card> cards = cardService.findList(consumerId, shopActivity.getCardTemplateId());
            // With a receive limit of 1, one card of this template already held marks the card as
            // received; fewer cards leave it false.
            boolean hasReceive = cards.size() >= shopActivity.getCardReceiveLimit();
            shopActivity.setCardReceived(hasReceive);
        }
        return shopActivity;
    }

    @RequestMapping(value = "/{id:\\d+}/playbill", method = RequestMethod.GET)
    public void playbill(@PathVariable("id") Integer id,
            @RequestParam(value = "from", required = false) String from,
            HttpServletResponse response)
            throws MalformedURLException, IOException {

        ShopActivity shopActivity = shopActivityService.get(id);
        if (shopActivity == null) {
            // A missing activity ends the request with an empty response body and no image.
            return;
        }
        // The scene becomes, for example, "id=5&cid=42" for a consumer or "id=5&uid=7" otherwise,
        // and is encoded into the mini-program code for the detail page.
        String scene = "id=" + id;
        if ("consumer".equals(from)) {
            Long consumerId = ConsumerUcManager.getUserId(true);
            if (consumerId != null) {
                scene += "&cid=" + consumerId;
            }
        } else {
            scene += "&uid=" + UcManager.getUserId();
        }
        // The user and avatar are loaded only for non-consumer requests, so consumer posters are
        // generated without an avatar.
        User user = "consumer".equals(from) ? null : userService.get(UcManager.getLongUserId());

        AccessToken accessToken = WeixinUtils.getAccessToken(ConsumerWeappConfig.WEAPP_APP_ID,
                ConsumerWeappConfig.WEAPP_APP_SECRET);
        BufferedImage playbill = ImageIO.read(new URL(shopActivity.getPlaybill()));
        BufferedImage cover = ImageIO.read(new URL(shopActivity.getCover()));
        BufferedImage avatar = user == null ? null : ImageIO.read(new URL(user.getPortrait()));
        byte[] bytes = WeixinUtils.createQrcodeUnlimit(accessToken, scene, "pages/activity/detail", true);
        // A response under 1024 bytes is treated as an error body rather than an image: it is
        // logged as UTF-8 text, and only an invalid token triggers one retry with a token fetched
        // through the overload that takes false.
        if (bytes.length < 1024) {
            String content = new String(bytes, "UTF-8");
            logger.error("生成失败 {}", content);
            if (content.contains("access_token is invalid")) {
                accessToken = WeixinUtils.getAccessToken(ConsumerWeappConfig.WEAPP_APP_ID,
                        ConsumerWeappConfig.WEAPP_APP_SECRET, false);
                bytes = WeixinUtils.createQrcodeUnlimit(accessToken, scene, "pages/activity/detail", true);
            }
        }
        // Other errors are not retried, so their bytes go straight to ImageIO.read.
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        BufferedImage qrcode = ImageIO.read(in);
        // 生成宣传海报
        BufferedImage playbillImage = PlaybillUtils.generate(playbill, cover, qrcode, avatar);

        // The PNG is written directly to the servlet response, which is why the method returns
        // void.
        response.setContentType("image/png");
        OutputStream outputStream = response.getOutputStream();
        ImageIO.write(playbillImage, "png", outputStream);
        outputStream.flush();
    }

    @RequestMapping(method = RequestMethod.GET)
    public Page<ShopActivity> findPage(@RequestParam(value = "page", required = false, defaultValue = "1") Integer pageNo,
            @RequestParam(value = "size", required = false, defaultValue = "20") Integer pageSize,
            @RequestParam("shopId") Integer shopId,
            @RequestParam("status") Integer status) {
        // The Page constructor takes the size first and the page number second.
        Page<ShopActivity> page = new Page<ShopActivity>(pageSize, pageNo);
        return shopActivityService.findPage(page, shopId, status);
    }

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public List<ShopActivity> findList(@RequestParam("shopId") Integer shopId,
            @RequestParam("status") Integer status) {
        // Both shopId and status are required here, unlike the assignment queries where shopId is
        // optional.
        return shopActivityService.findList(shopId, status);
    }
}
