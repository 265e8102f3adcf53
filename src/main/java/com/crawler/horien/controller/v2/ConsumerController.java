/*
 * Serves the consumer side of a WeChat mini-program. The login flow exchanges a code for a WeChat
 * session through WeappUtil, finds or creates a Consumer by openid and phone, and issues a token
 * through ConsumerUcManager. The decrypt endpoint parses user data encrypted under the session
 * key. The push callback verifies the URL, decrypts AES bodies when asked, and replies with
 * keyword, default or customer-service messages through the custom message API. Every WeChat call
 * shares the app id and secret from ConsumerWeappConfig, so sessions and access tokens all belong
 * to that one mini-program.
 */
package com.crawler.horien.controller.v2;

import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.common.ConsumerUcManager;
import com.crawler.horien.common.XcxCsManager;
import com.crawler.horien.consume.ConsumerWeappConfig;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.shop.model.Consumer;
import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.service.ConsumerService;
import com.crawler.horien.shop.service.ShopService;
import com.crawler.horien.vo.consumer.ConsumerHomeVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.BeanUtils;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;
import com.crawler.utils.http.SimpleHttpClient;
import com.crawler.waf.annotations.ApiVersion;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.weixin.aes.WXBizMsgCrypt;
import com.crawler.weixin.utils.WeixinUtils;
import com.crawler.weixin.vo.AccessToken;
import com.crawler.weixin.weapp.model.WeappLoginInfo;
import com.crawler.weixin.weapp.model.WeappPhoneInfo;
import com.crawler.weixin.weapp.model.WeappSession;
import com.crawler.weixin.weapp.util.AES;
import com.crawler.weixin.weapp.util.WeappUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.ClientProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController("V2ConsumerController")
@ApiVersion(2.0F)
@RequestMapping(value = {"/consumer", "v{version}/consumer"})
public class ConsumerController {

    // App credentials used for every code-to-session exchange and access-token fetch in this
    // controller.
    private static final String APP_ID = ConsumerWeappConfig.WEAPP_APP_ID;
    private static final String APP_SECRET = ConsumerWeappConfig.WEAPP_APP_SECRET;

    // Token, AES key and data format that WXBizMsgCrypt uses in pusher to verify the callback and
    // decrypt encrypted bodies.
    private static final String TOKEN = ConsumerWeappConfig.TOKEN;
    private static final String ENCODING_AES_KEY = ConsumerWeappConfig.ENCODING_AES_KEY;
    private static final String DATA_FORMAT = ConsumerWeappConfig.DATA_FORMAT;

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired private ConsumerService consumerService;
    @Autowired private ShopService shopService;
    @RequestMapping(value = "/session/{code}", method = RequestMethod.GET)
    @ResponseBody
    public WeappSession getSession(@PathVariable("code") String code) {
        // Relays the code-to-session result to the client unchanged.
        WeappSession session = WeappUtil.getSessionByCode(APP_ID, APP_SECRET, code);
        return session;
    }

    // A consumer found by openid that already has a phone is reused directly. Otherwise the phone
    // is decrypted from phoneData and then attaches this openid to the consumer whose login name
    // is that phone, or sets the phone on the found consumer, or goes into a new consumer. A call
    // that needs a phone but sends no phoneData returns null and issues no token.
    @RequestMapping(value = "/login", method = RequestMethod.POST)
    public OauthAccessToken login(@RequestBody WeappLoginInfo loginInfo) throws ClientProtocolException, IOException {
        WeappSession session = WeappUtil.getSessionByCode(APP_ID, APP_SECRET, loginInfo.getCode());
        // only the openid is logged, the session key is a secret
        logger.info("openid: {}", session == null ? null : session.getOpenid());
        if (null == session) {
            throw new SimpleException("获取session失败");
        }
        // Stays empty when the consumer found by openid already has a phone; a new consumer is
        // only built after phone has been filled from phoneData.
        String phone = "";
        String openId =  session.getOpenid();
        Consumer consumer = consumerService.findByWeapp(openId);
        if(consumer == null || StringUtils.isNullOrEmpty(consumer.getPhone())) {
            // A consumer known by openid but with no phone also needs phoneData.
            if(loginInfo.getPhoneData() == null) {
                return null;
            }
            // The phone is decrypted with this session's key, so phoneData must be encrypted under
            // the key that this code yields.
            WeappPhoneInfo weappPhoneInfo = WeappUtil.getPhoneInfo(loginInfo.getPhoneData(), session.getSessionKey());
            if(weappPhoneInfo == null) {
                logger.error("获取微信手机号失败：{}", JSONObject.toJSONString(loginInfo));
                throw new SimpleException("获取微信手机号失败");
            }
            phone = weappPhoneInfo.getPurePhoneNumber();
            Consumer existUser = consumerService.findByLoginName(phone);
            // A phone whose login-name owner is bound to any openid is rejected. An unbound owner
            // is taken over, gets this openid, and replaces any consumer found by openid.
            if(existUser != null) {
                if(!StringUtils.isNullOrEmpty(existUser.getWeappOpenid())) {
                    throw new SimpleException("当前手机号已被绑定");
                } else {
                    consumer = existUser;
                    consumer.setWeappOpenid(openId);
                }
            }
            if(consumer != null) {
                consumer.setPhone(phone);
            }
        }
        // Reached only with phone set from phoneData, since each path without a phone has already
        // returned or thrown.
        if(consumer == null) {
            String avatar = "";
            String extData = loginInfo.getExtData();
            Long inviterId = 0L;
            Integer inviteShopId = 0;
            // extData counts as an inviter user id only when it is all digits. For example, "1024"
            // gives inviterId 1024, plus that user's shop id if a shop exists; anything else
            // leaves both at 0. A digit string too long for a long makes parseLong throw.
            if(extData != null && extData.matches("^\\d+$")) {
                inviterId = Long.parseLong(extData);
                Shop shop = shopService.findByUserId(inviterId);
                if(shop != null) {
                    inviteShopId = shop.getId();
                }
            }

            consumer = new Consumer();
            consumer.setPhone(phone);
            consumer.setInviterId(inviterId);
            consumer.setInviteShopId(inviteShopId);
            // The nickname starts out as the phone number.
            consumer.setNickName(phone);
            consumer.setGender(0);
            consumer.setAvatar(avatar);
            consumer.setProvince("");
            consumer.setCity("");
            consumer.setWeappOpenid(openId);
            consumer.setCoin(0);
            consumer.setCredit(0);
            consumer.setStatus(Consumer.STATUS_ENABLE);
            consumer.setLastLoginTime(new Date());
            consumerService.insert(consumer);
        } else {
            // Existing consumers are updated on every login, which also saves any openid or phone
            // set above together with the new login time.
            consumer.setWeappOpenid(openId);
            consumer.setLastLoginTime(new Date());
            consumerService.update(consumer);
        }
        return ConsumerUcManager.simpleLogin(consumer.getId());
    }
    // Gets a fresh session key from code and uses it with the given iv to AES-decrypt
    // encryptedData, all three Base64-encoded, then parses the UTF-8 plaintext as JSON. An empty
    // result and either caught exception all end in the same decryption-failed error.
    @RequestMapping(value = "/decrypt", method = RequestMethod.GET)
    public net.sf.json.JSONObject decodeUserInfo(@RequestParam("encryptedData") String encryptedData,
                                                 @RequestParam("iv") String iv,
                                                 @RequestParam("code") String code) {
        WeappSession session = WeappUtil.getSessionByCode(APP_ID, APP_SECRET, code);
        if (null == session) {
            throw new SimpleException("获取session失败");
        }
        String sessionKey = session.getSessionKey();
        try {
            AES aes = new AES();
            byte[] resultByte = aes.decrypt(Base64.decodeBase64(encryptedData), Base64.decodeBase64(sessionKey), Base64.decodeBase64(iv));
            if(null != resultByte && resultByte.length > 0){
                String str = new String(resultByte, "UTF-8");
                return net.sf.json.JSONObject.fromObject(str);
            }
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        throw new SimpleException("解密失败");
    }

    // Query parameters are copied into a map so encrypt_type and msg_signature can be read. If
    // echostr is present, the call is a URL check and echostr is echoed back. Otherwise the body
    // is routed: a session-enter event runs a command, kf_create_session removes the user from the
    // wait list, and kf_close_session ends quietly. Text with one #code# runs that command,
    // customer-service words hand the user over, and other text tries a keyword reply. Anything
    // not answered falls through to the default reply.
    @RequestMapping("/pusher")
    public void pusher(
            @RequestParam(value = "signature", required = false) String signature,
            @RequestParam(value = "timestamp", required = false) String timestamp,
            @RequestParam(value = "nonce", required = false) String nonce,
            @RequestParam(value = "echostr", required = false) String echostr,
            @RequestBody(required = false) String postData,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Map<String, String> map = new HashMap<>();
        Enumeration<String> e = request.getParameterNames();
        while(e.hasMoreElements()) {
            String name = e.nextElement();
            String value = request.getParameter(name);
            map.put(name, value);
        }
        WXBizMsgCrypt pc = new WXBizMsgCrypt(TOKEN, ENCODING_AES_KEY, APP_ID);
        pc.verifyUrl(signature, timestamp, nonce, echostr);

        if(echostr != null) {
            response.getWriter().print(echostr);
        } else {
            String encryptType = map.get("encrypt_type");
            // The raw body is parsed first; in aes mode it is replaced by the decrypted message.
            net.sf.json.JSONObject body = net.sf.json.JSONObject.fromObject(postData);
            if ("aes".equalsIgnoreCase(encryptType)) {
                String result = pc.decryptMsg(map.get("msg_signature"), timestamp, nonce, postData, DATA_FORMAT);
                body = net.sf.json.JSONObject.fromObject(result);
            }
            logger.info("====== 推送消息内容 =======\n"+body.toString());
            String fromUserName = body.getString("FromUserName");
            String toUserName = body.getString("ToUserName");
            String msgType = body.getString("MsgType");
            if("event".equalsIgnoreCase(msgType)) {
                if ("user_enter_tempsession".equals(body.getString("Event"))
                        && body.containsKey("SessionFrom")) {
                    String commandCode =  body.getString("SessionFrom");
                    handlerCommand(commandCode, fromUserName);
                    return;
                } else if ("kf_create_session".equals(body.getString("Event"))) {
                    XcxCsManager.removeWaiter(fromUserName);
                    return;
                } else if ("kf_close_session".equals(body.getString("Event"))) {

                    return;
                }
            } else if("text".equalsIgnoreCase(msgType)) {
                String content = body.getString("Content").trim();
                // Matches text holding exactly one pair of hashes around word characters. For
                // example, "hi #A1# there" yields "#A1#" with the hashes kept, while "#a# #b#"
                // does not match because [^#]* cannot cross the extra hashes.
                String regex = "^[^#]*(#\\w+#)[^#]*$";
                if(content.matches(regex)) {
                    String code = content.replaceAll(regex, "$1");
                    handlerCommand(code, fromUserName);
                    return;
                } else if("人工客服".equals(content) || "人工".equals(content) || "rg".equalsIgnoreCase(content)) {
                    // A transfer_customer_service reply hands the conversation to human agents; To
                    // and From are swapped because the reply goes back to the sender.
                    net.sf.json.JSONObject rs = new net.sf.json.JSONObject();
                    rs.put("MsgType", "transfer_customer_service");
                    rs.put("ToUserName", fromUserName);
                    rs.put("FromUserName", toUserName);
                    rs.put("CreateTime", DateUtils.dateline());
                    logger.info(rs.toString());
                    response.getWriter().print(rs.toString());
                    // The user is queued only after the hand-over reply is written; a positive
                    // queue count sends an extra text message showing how many are waiting.
                    Long waiterNum = XcxCsManager.appendWaiter(fromUserName);
                    if(waiterNum > 0L) {
                        net.sf.json.JSONObject param = new net.sf.json.JSONObject();
                        net.sf.json.JSONObject text  = new net.sf.json.JSONObject();
                        param.put("msgtype", "text");
                        text.put("content", "当前等待人数：" + waiterNum);
                        param.put("text", text);
                        autoReply(param, fromUserName);
                    }
                    return;
                } else {
                    net.sf.json.JSONObject json = XcxCsManager.findByKeyword(content);
                    if (json != null) {
                        autoReply(json, fromUserName);
                        return;
                    }
                }
            }
            // Default reply for events and texts not handled above; when none is configured,
            // nothing is written back.
            net.sf.json.JSONObject json = XcxCsManager.getDefault();
            if (json != null) {
                autoReply(json, fromUserName);
                return;
            }
        }
    }

    private void handlerCommand(String commandCode, String touser) {
    }

    // Sends param as a custom message after adding a freshly fetched access token and the
    // recipient; param is changed in place. Link messages get openid appended to their URL:
    // "p?a=1" becomes "p?a=1&openid=<touser>", and "p" becomes "p?openid=<touser>".
    private void autoReply(net.sf.json.JSONObject param, String touser) {
        AccessToken accessToken = WeixinUtils.getAccessToken(APP_ID, APP_SECRET);
        param.put("access_token", accessToken.getAccessToken());
        param.put("touser", touser);
        if("link".equals(param.getString("msgtype"))) {
            String url = param.getJSONObject("link").getString("url");
            url += (url.indexOf("?") > -1 ? "&" : "?")+"openid="+touser;
            param.getJSONObject("link").put("url", url);
        }
        // the logged copy leaves out the access token
        net.sf.json.JSONObject logged = net.sf.json.JSONObject.fromObject(param);
        logged.remove("access_token");
        logger.info(logged.toString());
        // The token goes in the query string and param is posted as the body; the API response is
        // only logged, so a failed send never reaches the push caller.
        String content = SimpleHttpClient.post("https://api.weixin.qq.com/cgi-bin/message/custom/send?access_token=" + accessToken.getAccessToken(), param);
        logger.info(content);
    }

    @RequestMapping("/{appId}/pusher")
    public void pusher(
            @PathVariable("appId") String appId,
            @RequestParam("signature") String signature,
            @RequestParam("timestamp") String timestamp,
            @RequestParam("nonce") String nonce,
            @RequestParam("echostr") String echostr,
            HttpServletResponse response) throws Exception {
    }

    @RequestMapping(value = "/formId/{formId}", method = RequestMethod.POST)
    public void appendFormId(@PathVariable("formId") String formId, HttpServletResponse response) throws Exception {
        // The formId is logged only when a user id resolves; the response body is left empty
        // either way.
        Long userId = UcManager.getLongUserId(true);
        if(userId != null) {
            logger.info("=== formId === : " + formId);
        }
        return;
    }

    @RequestMapping(value = "/home", method = RequestMethod.GET)
    public ConsumerHomeVo home(HttpServletRequest request) {
        // The consumer is loaded by the id that ConsumerUcManager resolves and converted into
        // ConsumerHomeVo with BeanUtils.
        Long userId = ConsumerUcManager.getUserId();
        Consumer consumer = consumerService.get(userId);
        return BeanUtils.convert(consumer, ConsumerHomeVo.class);
    }
}
