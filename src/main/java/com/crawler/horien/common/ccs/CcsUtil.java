/*
 * Wraps a remote SOAP 1.2 service, plus one plain HTTP form endpoint, that supplies user points,
 * signing status, points redemption, points history, phone-number changes and anti-counterfeit
 * code lookups. Each SOAP method builds a fresh Service and message-mode Dispatch, adds one body
 * element holding the account credentials and call parameters, invokes it, and reads the text of
 * the matching Result element. A reply starting with "true" carries JSON after a five-character
 * prefix; any other reply is error text. Region names in replies pass through the static province
 * and city maps. syncUser chains get and verifyUserAuthorizedSigning, merges the result into the
 * cached user, saves it through UserCacheManager and records points gained.
 */
package com.crawler.horien.common.ccs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crawler.component.SpringContextUtil;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.UserCacheManager;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.service.PointsRecordService;
import com.crawler.horien.vo.AntiFakeVo;
import com.crawler.horien.vo.CssRecordVo;
import com.crawler.horien.vo.PointsRecordVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;
import com.crawler.utils.http.SimpleHttpClient;
import com.crawler.waf.config.WafProperties;
import com.crawler.webhook.Warner;
import com.css.model.CcsAntifake;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import redis.clients.jedis.Jedis;

/**
 *
 * @Description: CCS工具类
 */
public class CcsUtil {

    /**
     * Namespace used for every service QName, port QName and body element name below.
     */
    private static final String WS_NS = "http://tempuri.org/";

    /**
     * Host and port shared by the service URLs, read from configuration once at class load; the
     * default applies only when the key is absent.
     */
    private static final String CCS_DOMAIN = WafProperties.getProperty("ccs.domain", "ccs-service.example:9521");

    /**
     * Endpoint for the user, signing, redemption, history and phone-change calls.
     */
    private static final String WSDL_URL = ("http://" + CCS_DOMAIN + "/ccsWinning/ClerkWinning.asmx");

    private static final String CS_URL = ("http://" + CCS_DOMAIN + "/ccsWinning/ConvertWinning.asmx");

    /**
     * Endpoint used only by queryAntifake.
     */
    private static final String ANTIFAKE_URL = ("http://" + CCS_DOMAIN + "/ccsWinning/SecurityService.asmx");

    /**
     * Fixed value sent as the tIP or tIp parameter of the credentialed calls.
     */
    private static final String IP = "203.0.113.10";

    /**
     * Account code sent as tUcode or tUserCode alongside the password in credentialed calls.
     */
    private static final String CCS_USER_CODE = WafProperties.getProperty("ccs.user.code", "YOUR_CCS_USER_CODE");

    /**
     * The configured password is not sent as configured: it is passed through StringUtils.md5 and
     * upper-cased once at class load, and that string goes in tUpsw or tUserPsw.
     */
    private static final String CCS_PASSWORD = StringUtils.md5(WafProperties.getProperty("ccs.passwod", "YOUR_CCS_PASSWORD")).toUpperCase();

    //过滤用户
    private static final String FILTER_USER = WafProperties.getProperty("ccs.filter.user", "");

    private static final Logger LOGGER = LoggerFactory.getLogger(CcsUtil.class);

    /**
     * Maps city names as the service returns them to the names used locally. HashMap lookups need
     * an exact match, so an unlisted name passes through unchanged.
     */
    private static final Map<String, String> cityReplaceMap = new HashMap<>();
    /**
     * Shortens the four municipality names. Because a city of 市辖区 is then replaced by the province
     * name, the city gets the short form too: ProviceName 北京市 with CityName 市辖区 becomes province
     * 北京 and city 北京.
     */
    private static final Map<String, String> provinceReplaceMap = new HashMap<>();

    static {
        // Some entries map a county-level name to its parent city, such as 公主岭市 to 四平市, and one
        // maps to a province name, so the result is not always a city.
        cityReplaceMap.put("荷泽市", "菏泽市");
        cityReplaceMap.put("铜仁地区", "铜仁市");
        cityReplaceMap.put("昌都地区", "昌都市");
        cityReplaceMap.put("黔西南州", "黔西南布依族苗族自治州");
        cityReplaceMap.put("海东地区", "海东市");
        cityReplaceMap.put("日喀则地区", "日喀则市");
        cityReplaceMap.put("林芝地区", "林芝市");
        cityReplaceMap.put("思茅市", "普洱市");
        cityReplaceMap.put("哈密市", "哈密地区");
        cityReplaceMap.put("山南市", "山南地区");
        cityReplaceMap.put("省直辖县级行政单位", "海南省");
        cityReplaceMap.put("公主岭市", "四平市");
        cityReplaceMap.put("贺洲市", "贺州市");
        cityReplaceMap.put("那曲市", "那曲地区");
        cityReplaceMap.put("太谷县", "晋中市");

        provinceReplaceMap.put("北京市", "北京");
        provinceReplaceMap.put("上海市", "上海");
        provinceReplaceMap.put("天津市", "天津");
        provinceReplaceMap.put("重庆市", "重庆");
    }

    /**
     * 获取用户积分
     *
     * @param phone
     * @return
     */
    public static CcsUser get(String phone) {
        // Stays null on any failure, so callers get null rather than an exception; syncUser treats
        // null as nothing to sync.
        CcsUser ccsUser = null;
        try {
            // A new Service and Dispatch are created on every call; nothing is cached between
            // calls.
            URL url = new URL(WSDL_URL);
            QName qname = new QName(WS_NS, "ClerkWinning");
            Service service = Service.create(url, qname);

            // The SOAP 1.2 port must match the SOAP 1.2 MessageFactory used below. Message mode
            // means the code builds and reads the whole envelope itself.
            Dispatch<SOAPMessage> dispatch = service.createDispatch(
                    new QName(WS_NS, "ClerkWinningSoap12"), SOAPMessage.class,
                    Service.Mode.MESSAGE);

            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            // QName是SOAP服务要调用的方法，ReadClerkWinningV2是方法名，WS_NS是服务的namespace
            QName ename = new QName(WS_NS, "ReadClerkWinningV2");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tUcode").setValue(CCS_USER_CODE);
            ele.addChildElement("tUpsw").setValue(CCS_PASSWORD);
            ele.addChildElement("tMobile").setValue(phone);
            ele.addChildElement("tIP").setValue(IP);
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            // Takes the text of the first Result element. On success the reply is "true" plus one
            // separator character and then JSON, so substring(5) below leaves only the JSON.
            String result = doc.getElementsByTagName("ReadClerkWinningV2Result").item(0).getTextContent();
            if (!result.startsWith("true")) {
                // Drops the first six characters of a failed reply and uses the rest as the error
                // text; the catch below logs it and sends it to Warner.
                throw new SimpleException(result.substring(6));
            }
            result = result.substring(5);
            JSONObject jsonObject = JSONObject.parseObject(result);
            ccsUser = new CcsUser();
            ccsUser.setMobile(jsonObject.getString("Mobile"));
            ccsUser.setName(jsonObject.getString("Name"));
            ccsUser.setProviceName(jsonObject.getString("ProviceName"));
            ccsUser.setCityName(jsonObject.getString("CityName"));
            ccsUser.setOneCompanyId(jsonObject.getString("OnecompanyId"));
            ccsUser.setOneCompany(jsonObject.getString("Onecompany"));
            ccsUser.setTwoCompany(jsonObject.getString("Twocompany"));
            ccsUser.setTwoCompanyId(jsonObject.getString("TwocompanyId"));
            ccsUser.setWinning(jsonObject.getDouble("Winning"));
            ccsUser.setConvertWinning(jsonObject.getDouble("Convertwinning"));
            // The order matters: the province is shortened first, then a 市辖区 city takes the
            // province name, and only then is the city map applied, so a city copied from the
            // province can also be remapped.
            if (provinceReplaceMap.containsKey(ccsUser.getProviceName())) {
                ccsUser.setProviceName(provinceReplaceMap.get(ccsUser.getProviceName()));
            }
            if ("市辖区".equals(ccsUser.getCityName())) {
                ccsUser.setCityName(ccsUser.getProviceName());
            }
            if (cityReplaceMap.containsKey(ccsUser.getCityName())) {
                ccsUser.setCityName(cityReplaceMap.get(ccsUser.getCityName()));
            }
        } catch (Exception ex) {
            // SimpleException carries the service's own error text and is also sent to Warner.
            // Transport and parse errors are only logged with their stack trace. Either way the
            // method returns null.
            if (ex instanceof SimpleException) {
                LOGGER.error("手机号：" + phone + "获取CCS信息失败:" + ex.getMessage());
                Warner.send(ex.getMessage());
            } else {
                LOGGER.error("手机号：" + phone + "获取CCS信息失败", ex);
            }
        }
        return ccsUser;
    }

    /**
     * 获取用户个人签约信息
     *
     * @return
     */
    public static boolean verifyUserAuthorizedSigning(String phone) {
        // Sends only tMobile, with no account credentials. Returns true only for a reply starting
        // with "true"; any other reply or any exception gives false.
        try {
            URL url = new URL(WSDL_URL);
            QName qname = new QName(WS_NS, "ClerkWinning");
            Service service = Service.create(url, qname);

            Dispatch<SOAPMessage> dispatch = service.createDispatch(
                    new QName(WS_NS, "ClerkWinningSoap12"), SOAPMessage.class,
                    Service.Mode.MESSAGE);

            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            // QName是SOAP服务要调用的方法，VerifyUserAuthorizedSigning是方法名，WS_NS是服务的namespace
            QName ename = new QName(WS_NS, "VerifyUserAuthorizedSigning");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tMobile").setValue(phone);
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            String result = doc.getElementsByTagName("VerifyUserAuthorizedSigningResult").item(0).getTextContent();
            LOGGER.info("检测签约信息：{} => {}", phone, result);
            if (!result.startsWith("true")) {
                return false;
            }
            // Each positive check is appended to a log file as the timestamp, phone and raw reply.
            // An IOException from this write reaches the catch, and the method then returns false.
            String logInfo = String.format("%s : [%s] : %s\n", DateUtils.getLongNow(), phone, result);
            FileUtils.writeStringToFile(new File("/data/wwwlogs/agreement.sign.log"), logInfo, StandardCharsets.UTF_8, true);
            return true;
        } catch (Exception ex) {
            if (ex instanceof SimpleException) {
                LOGGER.error("手机号：" + phone + "获取个人签约信息失败:" + ex.getMessage());
                Warner.send(ex.getMessage());
            } else {
                LOGGER.error("手机号：" + phone + "获取个人签约信息失败", ex);
            }
        }
        return false;
    }

    /**
     * 兑换积分
     *
     * @param phone
     * @return
     */
    public static boolean convertWinning(String phone, int winning, String orderNo) {
        // Outcomes: true on success or when the order was already redeemed; false without queuing
        // when the balance is too low. Any other reply, or any exception, falls through to the
        // Redis queue below and returns false.
        try {
            URL url = new URL(WSDL_URL);
            QName qname = new QName(WS_NS, "ClerkWinning");
            Service service = Service.create(url, qname);

            Dispatch<SOAPMessage> dispatch = service.createDispatch(
                    new QName(WS_NS, "ClerkWinningSoap12"), SOAPMessage.class,
                    Service.Mode.MESSAGE);

            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            // QName是SOAP服务要调用的方法，ConvertWinning20是方法名，WS_NS是服务的namespace
            QName ename = new QName(WS_NS, "ConvertWinning20");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tUcode").setValue(CCS_USER_CODE);
            ele.addChildElement("tUpsw").setValue(CCS_PASSWORD);
            ele.addChildElement("tMobile").setValue(phone);
            ele.addChildElement("tIP").setValue(IP);
            ele.addChildElement("Winning").setValue(String.valueOf(winning));
            ele.addChildElement("OrderNo").setValue(orderNo);
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            String result = doc.getElementsByTagName("ConvertWinning20Result").item(0).getTextContent();
            if (result.startsWith("true")) {
                return true;
            }
            LOGGER.error("兑换积分失败：{}", result);
            // 订单号已兑换过，视为成功
            if (result.contains("PK_convertpoint_orderNo")) {
                return true;
            }
            // An insufficient balance returns false here, so this case is not pushed onto the
            // error list.
            if (result.contains("剩余积分不足本次兑换")) {
                return false;
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        // All other failures push the phone, amount and order number, as fastjson JSON, onto the
        // Redis list horien.ccs.convert.error. The finally block closes Jedis even if rpush
        // throws; a Redis exception then reaches the caller instead of false.
        CcsConsume ccsConsume = new CcsConsume(phone, winning, orderNo);
        Jedis jedis = null;
        try {
            jedis = RedisManager.getJedis();
            jedis.rpush("horien.ccs.convert.error", JSON.toJSONString(ccsConsume));
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
        return false;
    }

    /**
     * 获取用户积分记录
     *
     * @param phone
     * @return
     */
    public static List<CssRecordVo> clerkWinningList(String phone, int pageNo) {
        // Returns an empty list when the reply is not "true" or on URL or SOAP errors. Other
        // runtime exceptions, such as JSON parse errors, propagate. pageNo goes as nPage, and
        // queryRecords keeps calling with the next page until a page comes back empty.
        List<CssRecordVo> list = new ArrayList<>();
        try {
            URL url = new URL(WSDL_URL);
            QName qname = new QName(WS_NS, "ClerkWinning");
            Service service = Service.create(url, qname);

            Dispatch<SOAPMessage> dispatch = service.createDispatch(
                    new QName(WS_NS, "ClerkWinningSoap12"), SOAPMessage.class,
                    Service.Mode.MESSAGE);

            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            // QName是SOAP服务要调用的方法，ClerkWinningList20是方法名，WS_NS是服务的namespace
            QName ename = new QName(WS_NS, "ClerkWinningList20");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tUcode").setValue(CCS_USER_CODE);
            ele.addChildElement("tUpsw").setValue(CCS_PASSWORD);
            ele.addChildElement("tMobile").setValue(phone);
            ele.addChildElement("tIP").setValue(IP);
            ele.addChildElement("nPage").setValue(String.valueOf(pageNo));
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            String result = doc.getElementsByTagName("ClerkWinningList20Result").item(0).getTextContent();
            if (result.startsWith("true")) {
                result = result.substring(5);
                JSONArray array = JSONArray.parseArray(result);
                for (int i = 0; i < array.size(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    CssRecordVo item = new CssRecordVo();
                    // History dates use slashes, unlike webAntifake's dashed format.
                    item.setLookdate(DateUtils.toDate(json.getString("Lookdate"), "yyyy/MM/dd HH:mm:ss"));
                    item.setOrderNo(json.getString("OrderNo"));
                    item.setAcode(json.getString("Acode"));
                    item.setWinning(json.getInteger("Winning"));
                    list.add(item);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SOAPException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取修改手机号列表
     *
     * @return
     */
    public static List<CcsChangePhone> clerkChangePhoneList(Date start, Date end) {
        // Unlike the other calls, failures here are thrown, not swallowed: every exception is
        // rethrown as a SimpleException carrying only its message.
        try {
            URL url = new URL(WSDL_URL);
            QName qname = new QName(WS_NS, "ClerkWinning");
            Service service = Service.create(url, qname);

            Dispatch<SOAPMessage> dispatch = service.createDispatch(
                    new QName(WS_NS, "ClerkWinningSoap12"), SOAPMessage.class,
                    Service.Mode.MESSAGE);

            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            // QName是SOAP服务要调用的方法，ClerkChangePhoneList是方法名，WS_NS是服务的namespace
            QName ename = new QName(WS_NS, "ClerkChangePhoneList");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tUcode").setValue(CCS_USER_CODE);
            ele.addChildElement("tUpsw").setValue(CCS_PASSWORD);
            ele.addChildElement("tStartDate").setValue(DateUtils.formatDateTime(start));
            ele.addChildElement("tEndDate").setValue(DateUtils.formatDateTime(end));
            ele.addChildElement("tIP").setValue(IP);
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            String result = doc.getElementsByTagName("ClerkChangePhoneListResult").item(0).getTextContent();
            if (!result.startsWith("true")) {
                throw new SimpleException(result.substring(6));
            }
            // The JSON keys arrive capitalized and are renamed to lower camel case so fastjson can
            // bind them to CcsChangePhone, e.g. "OldMobile" becomes "oldMobile". replaceAll works
            // on the whole text, so matching text inside values changes too.
            result = result.substring(5)
                    .replaceAll("OldMobile", "oldMobile")
                    .replaceAll("NewMobile", "newMobile")
                    .replaceAll("ChangeDate", "changeDate");
            List<CcsChangePhone> list = JSONArray.parseArray(result, CcsChangePhone.class);
            // Sorts ascending by changeDate, so the earliest change comes first in the returned
            // list.
            Collections.sort(list, new Comparator<CcsChangePhone>() {
                @Override
                public int compare(CcsChangePhone o1, CcsChangePhone o2) {
                    return o1.getChangeDate().compareTo(o2.getChangeDate());
                }
            });
            return list;
        } catch (Exception ex) {
            // The SimpleException thrown above for a failed reply is also caught here, and its
            // message passes through unchanged.
            throw new SimpleException(ex.getMessage());
        }
    }

    /**
     * 查询CCS防伪码相关信息
     *
     * @param antifakeCode
     * @return
     */
    public static CcsAntifake queryAntifake(String antifakeCode) {
        // Always returns an object with the code set. On a transport or SOAP error, only the
        // message is set. This call uses the SecurityService endpoint and its own parameter names:
        // tUserCode, tUserPsw, tSaleCode and tIp.
        CcsAntifake antifake = new CcsAntifake();
        antifake.setCode(antifakeCode);
        try {
            URL url = new URL(ANTIFAKE_URL);
            QName qname = new QName(WS_NS, "SecurityService");
            Service service = Service.create(url, qname);
            Dispatch<SOAPMessage> dispatch = service.createDispatch(
                    new QName(WS_NS, "SecurityServiceSoap12"), SOAPMessage.class,
                    Service.Mode.MESSAGE);
            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            // QName是SOAP服务要调用的方法，SecurityCheck是方法名，WS_NS是服务的namespace
            QName ename = new QName(WS_NS, "SecurityCheck");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tUserCode").setValue(CCS_USER_CODE);
            ele.addChildElement("tUserPsw").setValue(CCS_PASSWORD);
            ele.addChildElement("tSaleCode").setValue(antifakeCode);
            ele.addChildElement("tIp").setValue(IP);
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            String result = doc.getElementsByTagName("SecurityCheckResult").item(0).getTextContent();
            LOGGER.info(result);
            if (result.startsWith("true")) {
                antifake.setSuccess(true);
                result = result.substring(5);
                JSONObject jsonObject = JSONObject.parseObject(result);
                antifake.setAgentId(jsonObject.getString("AgentId"));
                antifake.setAgentName(jsonObject.getString("AgentName"));
                antifake.setProviceName(jsonObject.getString("ProviceName"));
                antifake.setCityName(jsonObject.getString("CityName"));
                antifake.setTraderId(jsonObject.getString("TraderId"));
                antifake.setTraderName(jsonObject.getString("TraderName"));
                antifake.setBrandName(jsonObject.getString("BrandName"));
                antifake.setModelm(jsonObject.getString("Modelm"));
                antifake.setColors(jsonObject.getString("Colors"));
                antifake.setLookNum(jsonObject.getInteger("LookNum"));
                // Customizable is true if either key spelling holds "是"; a missing key counts as
                // no.
                antifake.setCustomizable("是".equals(jsonObject.getString("WetherCustom")) || "是".equals(jsonObject.getString("WhetherCustom")));
                // Same region normalization, in the same order, as get.
                if (provinceReplaceMap.containsKey(antifake.getProviceName())) {
                    antifake.setProviceName(provinceReplaceMap.get(antifake.getProviceName()));
                }
                if ("市辖区".equals(antifake.getCityName())) {
                    antifake.setCityName(antifake.getProviceName());
                }
                if (cityReplaceMap.containsKey(antifake.getCityName())) {
                    antifake.setCityName(cityReplaceMap.get(antifake.getCityName()));
                }
                antifake.setMessage("查询成功");
            } else {
                antifake.setSuccess(false);
                // A failed reply's text after its first six characters becomes the message.
                antifake.setMessage(result.substring(6));
            }
        } catch (IOException | SOAPException ex) {
            antifake.setMessage("Ccs服务请求失败");
            LOGGER.error(ex.getMessage(), ex);
        }
        return antifake;
    }

    /**
     * 同步用户信息
     *
     * @param userVo
     * @return
     */
    public static boolean syncUser(CacheUser userVo) {
        // The test account returns true at once, with no remote call and no cache write. Otherwise
        // get fetches the remote user, and a null from it makes the two-argument overload return
        // false.
        if (userVo != null && userVo.getLoginName().equals(Constant.TEST_ACCOUNT)) {
            return true;
        }
        CcsUser ccsUser = CcsUtil.get(userVo.getPhone());
        return syncUser(ccsUser, userVo);
    }

    /**
     * 同步用户信息
     *
     * @param ccsUser CCS接口中的用户信息
     * @return 是否有数据需要更新
     */
    public static boolean syncUser(CcsUser ccsUser, CacheUser userVo) {
        // Returns true only when points or region changed. Signing status and sync time are saved
        // even when it returns false.
        if (ccsUser == null || userVo == null) {
            return false;
        }
        boolean needUpdate = false;
        // diff is the remote lifetime total minus the locally stored total. Example: remote 120
        // and local 100 give diff 20, so winning and points each rise by 20 and totalWinning
        // becomes 120. A diff of zero or less leaves points untouched.
        double diff = ccsUser.getWinning() - userVo.getTotalWinning();
        if (diff > 0) {
            // A negative local balance is reported to Warner, but the increase is still applied.
            if (userVo.getWinning() < 0) {
                Warner.send("用户积分为负数" + userVo.getUserId());
            }
            needUpdate = true;
            double points = userVo.getPoints() + diff;
            double winning = userVo.getWinning() + diff;
            userVo.setWinning(winning);
            userVo.setPoints(points);
            userVo.setConvertWinning(ccsUser.getConvertWinning());
            userVo.setTotalWinning(ccsUser.getWinning());
        }

        // Region is copied only when the remote city differs from the cached one and the mobile
        // passes both filters. FILTER_USER.contains is a substring test on the configured string,
        // not a list lookup.
        if (!ccsUser.getCityName().equals(userVo.getCity())
                && !FILTER_USER.contains(ccsUser.getMobile())
                /**
                 * 过滤错误的CCS手机号
                 */
                && !ccsUser.getMobile().equals("13800000001")
                && !ccsUser.getMobile().equals("13800000002")
                && !ccsUser.getMobile().equals("13800000003")
                && !ccsUser.getMobile().equals("13800000004")
                && !ccsUser.getMobile().equals("13800000005")
                && !ccsUser.getMobile().equals("13800000006")
                && !ccsUser.getMobile().equals("13800000007")
                && !ccsUser.getMobile().equals("13800000008")
                && !ccsUser.getMobile().equals("13800000009")
                && !ccsUser.getMobile().equals("13800000010")) {
            needUpdate = true;
            userVo.setProvince(ccsUser.getProviceName());
            userVo.setCity(ccsUser.getCityName());
        }

        // Signing is checked remotely only until it reads true; after that it is never checked
        // again. Users who newly read true are appended once to the sign-agreement queue.
        if (!Boolean.TRUE.equals(userVo.getIsSignAgreement())) {
            userVo.setIsSignAgreement(CcsUtil.verifyUserAuthorizedSigning(userVo.getPhone()));
            if (Boolean.TRUE.equals(userVo.getIsSignAgreement())) {
                UserCacheManager.appendSignAgreementQueue(userVo.getUserId());
            }
        }

        // The cache save runs on every call that gets this far, so syncTime moves forward even
        // when nothing else changed.
        userVo.setSyncTime(new Date());
        UserCacheManager.save(userVo);
        if (needUpdate) {
            // A points record is written only for a gain. The diff < 0 branch is reached only when
            // a region change set needUpdate, and then it only logs and warns.
            if (diff > 0) {
                PointsRecordService pointsRecordService = SpringContextUtil.getBean(PointsRecordService.class);
                PointsRecordVo vo = new PointsRecordVo();
                vo.setUserId(userVo.getUserId());
                vo.setStatus(1);
                // The record stores the change, the new spendable points and the remote lifetime
                // total, e.g. 20, the updated points, and 120.
                vo.setPointsChange(BigDecimal.valueOf(diff));
                vo.setNowPoints(BigDecimal.valueOf(userVo.getPoints()));
                vo.setTotalPoints(BigDecimal.valueOf(ccsUser.getWinning()));
                vo.setReason("销售获得");
                vo.setRemark("线下获得");
                pointsRecordService.save(vo);
            } else if (diff < 0) {
                LOGGER.error(userVo.getLoginName() + "同步积分异常:" + diff);
                Warner.send(userVo.getLoginName() + "同步积分异常:" + diff);
            }
            return true;
        }
        return false;
    }

    /**
     * Posts a form to the web endpoint and splits the reply on "$"; the last field is always the
     * message. "0" gives null. First field "1" means a first query with queryNum 1; "2" means a
     * repeat query, e.g. "2$3$time$msg" gives queryNum 3 and the parsed last query time. Any other
     * first field throws SimpleException with the message.
     */
    public static AntiFakeVo webAntifake(String code) {
        String url = WafProperties.getProperty("ccs.web.url", "http://ccs-web.example:9521") + "/wapApp/libs/ajax_seecode.aspx";
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("txtCode", code);
        params.put("lblmUser", "");

        String result = SimpleHttpClient.post(url, params, headers);
        if ("0".equals(result)) {
            return null;
        }
        String[] arr = result.split("\\$");
        String message = arr[arr.length - 1];
        if ("1".equals(arr[0])) {
            AntiFakeVo antiFakeVo = new AntiFakeVo();
            antiFakeVo.setCode(code);
            antiFakeVo.setMessage(message);
            antiFakeVo.setQueryNum(1);
            return antiFakeVo;
        }
        if ("2".equals(arr[0])) {
            AntiFakeVo antiFakeVo = new AntiFakeVo();
            antiFakeVo.setCode(code);
            antiFakeVo.setQueryNum(Integer.parseInt(arr[1]));
            antiFakeVo.setLastQueryTime(DateUtils.toDate(arr[2], "yyyy-MM-dd HH:mm:ss"));
            antiFakeVo.setMessage(message);
            return antiFakeVo;
        }
        throw new SimpleException(message);
    }

    /**
     * 提前查询CCS历史记录用于为用户补发未发放的积分
     *
     * @param phone
     */
    public static void queryRecords(String phone) throws IOException {
        // Pages through the history from page 1 until a page is empty, collecting orders whose
        // Lookdate falls strictly inside a one-day window after a fixed start date. It then
        // redeems 10 points for each order number in the file that was not seen in that window.
        int page = 1;
        Date startDate = DateUtils.stringToDate("2021-04-23");
        Date endDate = DateUtils.getDateAfter(startDate, 1);
        List<CssRecordVo> records = new ArrayList<>();
        List<String> orderNos = new ArrayList<>();
        while (true) {
            List<CssRecordVo> items = clerkWinningList(phone, page++);
            if (items.size() == 0) {
                break;
            }
            // The labelled break leaves only the for loop, so the while loop still fetches the
            // next page. After the first match, the first record outside the window ends the scan
            // of that page.
            loop:
            for (CssRecordVo item : items) {
                if (item.getLookdate().after(startDate) && item.getLookdate().before(endDate)) {
                    orderNos.add(item.getOrderNo());
                    records.add(item);
                } else if (records.size() > 0) {
                    break loop;
                }
            }
        }
        // Reads one order number per line and compares each exactly with List.contains, so stray
        // whitespace in a line makes it count as unseen and it is redeemed.
        List<String> arr = FileUtils.readLines(new File("/data/orders.txt"), "utf-8");
        for (String str : arr) {
            if (!orderNos.contains(str)) {
                System.out.println(convertWinning(phone, 10, str));
            }
        }
    }

    /**
     * Manual entry point: fetches one fixed number's record and prints it, or prints null if the
     * call fails.
     */
    public static void main(String[] args) {
        String phone = "13800000011";
        CcsUser ccsUser = CcsUtil.get(phone);
        System.out.println(ccsUser);
    }
}
