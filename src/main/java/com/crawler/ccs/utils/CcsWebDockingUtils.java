/*
 * Pulls agent, trader, store and direct-customer records from a remote SOAP 1.2 docking service
 * and maps them onto model objects with fastjson. Every data call needs a login key. getToken
 * returns the key cached in Redis, or logs in and caches the result, while reLogin always logs in
 * fresh and overwrites the cache. The fetch methods put a JSON query (edit-time window, page size,
 * page index) into the tContent element next to the key, and keep requesting pages until one
 * returns fewer rows than asked for. When the server answers with its login-expired message, a
 * fetch logs in again once and repeats the failed page with the new key.
 */
package com.crawler.ccs.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crawler.ccs.exception.CcsException;
import com.crawler.ccs.model.CcsAgent;
import com.crawler.ccs.model.CcsDirectCustomer;
import com.crawler.ccs.model.CcsTrader;
import com.crawler.horien.common.Constant;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;
import com.crawler.waf.config.WafProperties;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class CcsWebDockingUtils {
    
    private final static Logger logger = LoggerFactory.getLogger(CcsWebDockingUtils.class);
    
    /**
     * Login user code, read from configuration with a placeholder default.
     */
    private final static String T_USER_CODE = WafProperties.getProperty("ccs.webdocking.user_code", "your-user-code");
    /**
     * The configured password is passed through StringUtils.md5 and upper-cased once at class
     * load, and login sends this value rather than the plain text.
     */
    private final static String T_USER_PASS = StringUtils
            .md5(WafProperties.getProperty("ccs.webdocking.user_pass", "your-password")).toUpperCase();
    
    private final static String WS_NS = "http://tempuri.org/";
    /**
     * The host setting is read without a scheme and plain http is always prefixed, so the
     * configured value must be host[:port] only.
     */
    private final static String CCS_DOMAIN = "http://"
            + WafProperties.getProperty("ccs.domain", "ccs.example:9521");
    /**
     * The login endpoint and the data endpoint share the configured base address.
     */
    private final static String LOGIN_URL = CCS_DOMAIN + "/ccsWebDockingInterface/ButtLoginService.asmx";
    private final static String SERVICE_URL = CCS_DOMAIN + "/ccsWebDockingInterface/ButtBaseService.asmx";
    
    /**
     * Redis key, namespaced by the application id, under which the current login key is cached.
     */
    private final static String TOKEN_CACHE_KEY = Constant.APP_ID + ":ccs:webdocking:token";
    /**
     * 6 * 3600 = 21600, passed as the lifetime argument to RedisManager.set each time a login key
     * is cached.
     */
    private final static int TOKEN_TIMEOUT = 6 * 3600;
    
    /**
     * Per-thread marker that is set while getAgents(token, ...) retries after a re-login. While it
     * is set, a second expired-login failure is logged instead of retried, so the recursion goes
     * at most one level deep.
     */
    private final static ThreadLocal<Boolean> RELOGIN_RETRY = new ThreadLocal<Boolean>();
    
    /**
     * Performs a fresh UserLogin call and returns the login key taken from ContentDes, or null on
     * any failure.
     */
    public static String login() {
    
        try {
            URL url = new URL(LOGIN_URL);
            QName qname = new QName(WS_NS, "ButtLoginService");
            Service service = Service.create(url, qname);
            // MESSAGE mode means the whole SOAP envelope is built and read here by hand, using the
            // SOAP 1.2 port name.
            Dispatch<SOAPMessage> dispatch = service.createDispatch(new QName(WS_NS, "ButtLoginServiceSoap12"),
                    SOAPMessage.class, Service.Mode.MESSAGE);
            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            QName ename = new QName(WS_NS, "UserLogin");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tUserCode").setValue(T_USER_CODE);
            ele.addChildElement("tUserPass").setValue(T_USER_PASS);
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            // The result element holds a JSON string, not XML, and only the first element with
            // this tag is read.
            String result = doc.getElementsByTagName("UserLoginResult").item(0).getTextContent();
            JSONObject data = JSONObject.parseObject(result);
            boolean markType = data.getBoolean("MarkType");
            // A false MarkType turns the server's ContentDes text into a CcsException, which the
            // catch below logs, so callers only ever see null.
            if (!markType) {
                throw new CcsException(data.getString("ContentDes"));
            }
            return data.getString("ContentDes");
        } catch (Exception ex) {
            // Every failure (network, parsing or a refused login) is logged and mapped to null, so
            // callers must check for null rather than catch.
            logger.error("登录信息失败:" + ex.getMessage());
            return null;
        }
    }
    
    /**
     * Cache-aside read of the login key. A non-empty cached value is returned as is; otherwise
     * login() runs and its result is cached only when non-empty, so a failed login is never cached
     * and the next call tries again.
     */
    public static String getToken() {
    
        String token = RedisManager.get(TOKEN_CACHE_KEY);
        if (StringUtils.isNullOrEmpty(token)) {
            token = login();
            if (!StringUtils.isNullOrEmpty(token)) {
                RedisManager.set(TOKEN_CACHE_KEY, token, TOKEN_TIMEOUT);
            }
        }
        return token;
    }
    
    /**
     * Forces a new login regardless of the cache and overwrites the cached key on success. On
     * failure the old cached value is left in place and null is returned.
     */
    public static String reLogin() {
    
        String token = login();
        if (!StringUtils.isNullOrEmpty(token)) {
            RedisManager.set(TOKEN_CACHE_KEY, token, TOKEN_TIMEOUT);
        }
        return token;
    }
    
    /**
     * Fetches all agents edited from startTime onward, 100 per page. Pages of 100, 100 and 37 rows
     * stop after the third request with 237 agents; if the total is an exact multiple of 100, one
     * extra request returns 0 rows and ends the loop.
     */
    public static List<CcsAgent> getAgents(Date startTime) {
    
        String token = getToken();
        
        int pageNo = 1;
        int pageSize = 100;
        List<CcsAgent> agents = new ArrayList<CcsAgent>();
        while (true) {
            // new Date() is taken for each page, so the end of the window moves forward as paging
            // proceeds.
            List<CcsAgent> items = getAgents(token, startTime, new Date(), pageSize, pageNo);
            agents.addAll(items);
            // A failed page comes back empty and ends the loop just like the last page, so the
            // result then holds only the pages gathered before it.
            if (items.size() < pageSize) {
                break;
            }
            pageNo++;
        }
        return agents;
    }
    
    /**
     * 获取代理商信息
     * @param token
     * @param startTime
     * @param endTime
     * @param pageSize
     * @param pageNo
     * @return
     * CcsAgent
     */
    public static List<CcsAgent> getAgents(String token,
            Date startTime,
            Date endTime,
            int pageSize,
            int pageNo) {
    
        // 查询条件
        JSONObject condition = new JSONObject();
        // The edit-time window and the paging values reach the server as one JSON string inside
        // tContent.
        condition.put("EditStartTime", DateUtils.formatDateTime(startTime));
        condition.put("EditEndTime", DateUtils.formatDateTime(endTime));
        condition.put("PageSize", pageSize);
        condition.put("PageIndex", pageNo);
        
        try {
            URL url = new URL(SERVICE_URL);
            QName qname = new QName(WS_NS, "ButtBaseService");
            Service service = Service.create(url, qname);
            Dispatch<SOAPMessage> dispatch = service.createDispatch(new QName(WS_NS, "ButtBaseServiceSoap12"),
                    SOAPMessage.class, Service.Mode.MESSAGE);
            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            QName ename = new QName(WS_NS, "GetAgentInfor");
            SOAPBodyElement ele = body.addBodyElement(ename);
            // tLogKey carries the login key obtained from getToken or reLogin.
            ele.addChildElement("tLogKey").setValue(token);
            ele.addChildElement("tContent").setValue(condition.toString());
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            String result = doc.getElementsByTagName("GetAgentInforResult").item(0).getTextContent();
            // The regex \s+\\ removes any whitespace run directly before a backslash. For example,
            // the characters a, space, space, backslash, n become a, backslash, n before fastjson
            // parses the text.
            result = result.replaceAll("\\s+\\\\", "\\\\");
            JSONObject data = JSONObject.parseObject(result);
            boolean markType = data.getBoolean("MarkType");
            if (!markType) {
                throw new CcsException(data.getString("ContentDes"));
            }
            // ContentDes is itself a JSON array string, mapped onto CcsAgent through its
            // @JSONField names.
            return JSONArray.parseArray(data.getString("ContentDes"), CcsAgent.class);
        } catch (Exception ex) {
            // Only the server's login-expired message triggers a retry, and only when this thread
            // is not already inside one.
            if (ex.getMessage() != null && ex.getMessage().contains("用户登录已过期，请重新登录")
                    && RELOGIN_RETRY.get() == null) {
                token = reLogin();
                // The marker is set before the recursive call, so if that call also fails with an
                // expired login it logs instead of recursing again.
                RELOGIN_RETRY.set(Boolean.TRUE);
                try {
                    return getAgents(token, startTime, endTime, pageSize, pageNo);
                } finally {
                    // Removing the marker in finally clears it even if the retry throws, so later
                    // calls on a reused thread can retry again.
                    RELOGIN_RETRY.remove();
                }
            } else {
                logger.error("获取代理商失败:" + ex.getMessage());
            }
        }
        
        // Any failure that is not retried ends here as an empty list, which the caller cannot tell
        // apart from a page with no rows.
        return new ArrayList<CcsAgent>();
    }
    
    /**
     * 获取零售商
     * @param token
     * @param startTime
     * @param endTime
     * @return
     * List<CcsTrader>，失败时返回 null
     */
    public static List<CcsTrader> getTraders(String token, Date startTime, Date endTime) {
    
        int pageNo = 1;
        // Four rows per page, so 9 traders take pages of 4, 4 and 1.
        int pageSize = 4;
        // retried is never reset, so a whole call logs in again at most once, whichever page
        // fails.
        boolean retried = false;
        List<CcsTrader> traders = new ArrayList<CcsTrader>();
        
        // 查询条件
        JSONObject condition = new JSONObject();
        condition.put("EditStartTime", DateUtils.formatDateTime(startTime));
        condition.put("EditEndTime", DateUtils.formatDateTime(endTime));
        condition.put("PageSize", pageSize);
        while (true) {
        // PageIndex is rewritten on every pass. Because pageNo only advances after a successful
        // page, a pass after re-login requests the same page again.
        condition.put("PageIndex", pageNo);
        try {
            URL url = new URL(SERVICE_URL);
            QName qname = new QName(WS_NS, "ButtBaseService");
            Service service = Service.create(url, qname);
            Dispatch<SOAPMessage> dispatch = service.createDispatch(new QName(WS_NS, "ButtBaseServiceSoap12"),
                    SOAPMessage.class, Service.Mode.MESSAGE);
            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            QName ename = new QName(WS_NS, "GetTraderInfor");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tLogKey").setValue(token);
            ele.addChildElement("tContent").setValue(condition.toString());
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            String result = doc.getElementsByTagName("GetTraderInforResult").item(0).getTextContent();
            result = result.replaceAll("\\s+\\\\", "\\\\");
            
            JSONObject data = JSONObject.parseObject(result);
            boolean markType = data.getBoolean("MarkType");
            if (!markType) {
                throw new CcsException(data.getString("ContentDes"));
            }
            List<CcsTrader> items = JSONArray.parseArray(data.getString("ContentDes"), CcsTrader.class);
            traders.addAll(items);
            // A short page is the last one, and only then is the accumulated list returned.
            if (items.size() < pageSize) {
                return traders;
            }
            pageNo++;
            
        } catch (Exception ex) {
            // An expired-login failure causes one reLogin and a new pass of the loop with the new
            // key.
            if (!retried && ex.getMessage() != null && ex.getMessage().contains("用户登录已过期，请重新登录")) {
                retried = true;
                token = reLogin();
                continue;
            }
            logger.error("获取零售商失败:" + ex.getMessage());
            // Any other failure, or a second expired login, leaves the loop, and the method
            // returns null, dropping the pages already gathered.
            break;
        }
        }
        
        return null;
    }
    
    /**
     * 获取零售店分销店
     * @param token
     * @param startTime
     * @param endTime
     * @return
     * List<CcsTrader>，失败时返回 null
     */
    public static List<CcsTrader> GetStores(String token, Date startTime, Date endTime) {
    
        int pageNo = 1;
        // Ten rows per page, so 25 stores take pages of 10, 10 and 5, three requests in all.
        int pageSize = 10;
        boolean retried = false;
        List<CcsTrader> stores = new ArrayList<CcsTrader>();
        
        // 查询条件
        JSONObject condition = new JSONObject();
        condition.put("EditStartTime", DateUtils.formatDateTime(startTime));
        condition.put("EditEndTime", DateUtils.formatDateTime(endTime));
        condition.put("PageSize", pageSize);
        while (true) {
        condition.put("PageIndex", pageNo);
        try {
            URL url = new URL(SERVICE_URL);
            QName qname = new QName(WS_NS, "ButtBaseService");
            Service service = Service.create(url, qname);
            Dispatch<SOAPMessage> dispatch = service.createDispatch(new QName(WS_NS, "ButtBaseServiceSoap12"),
                    SOAPMessage.class, Service.Mode.MESSAGE);
            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            // Same exchange as getTraders except for the GetStoreInfor operation and its result
            // element, and the rows also map onto CcsTrader.
            QName ename = new QName(WS_NS, "GetStoreInfor");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tLogKey").setValue(token);
            ele.addChildElement("tContent").setValue(condition.toString());
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            String result = doc.getElementsByTagName("GetStoreInforResult").item(0).getTextContent();
            result = result.replaceAll("\\s+\\\\", "\\\\");
            
            JSONObject data = JSONObject.parseObject(result);
            boolean markType = data.getBoolean("MarkType");
            if (!markType) {
                throw new CcsException(data.getString("ContentDes"));
            }
            List<CcsTrader> items = JSONArray.parseArray(data.getString("ContentDes"), CcsTrader.class);
            stores.addAll(items);
            if (items.size() < pageSize) {
                return stores;
            }
            pageNo++;
            
        } catch (Exception ex) {
            // Same single re-login rule as getTraders: the failed page is requested again with the
            // new key.
            if (!retried && ex.getMessage() != null && ex.getMessage().contains("用户登录已过期，请重新登录")) {
                retried = true;
                token = reLogin();
                continue;
            }
            logger.error("获取零售分销店失败:" + ex.getMessage());
            break;
        }
        }
        
        // Reached only after a logged failure. Here null signals it, unlike the empty list that
        // getAgents gives.
        return null;
    }
    
    /**
     * 获取直营客户
     * @param token
     * @param startTime
     * @param endTime
     * @return
     * List<CcsDirectCustomer>，失败时返回 null
     */
    public static List<CcsDirectCustomer> getDirectCustoms(String token, Date startTime, Date endTime) {
    
        int pageNo = 1;
        // Ten rows per page, so if exactly 20 customers exist, the third request returns 0 rows
        // and ends the loop.
        int pageSize = 10;
        boolean retried = false;
        List<CcsDirectCustomer> customers = new ArrayList<CcsDirectCustomer>();
        
        // 查询条件
        JSONObject condition = new JSONObject();
        condition.put("EditStartTime", DateUtils.formatDateTime(startTime));
        condition.put("EditEndTime", DateUtils.formatDateTime(endTime));
        condition.put("PageSize", pageSize);
        while (true) {
        condition.put("PageIndex", pageNo);
        try {
            URL url = new URL(SERVICE_URL);
            QName qname = new QName(WS_NS, "ButtBaseService");
            Service service = Service.create(url, qname);
            Dispatch<SOAPMessage> dispatch = service.createDispatch(new QName(WS_NS, "ButtBaseServiceSoap12"),
                    SOAPMessage.class, Service.Mode.MESSAGE);
            SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
            SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
            SOAPBody body = envelope.getBody();
            // GetDirectCustInfor rows map onto CcsDirectCustomer instead of CcsTrader.
            QName ename = new QName(WS_NS, "GetDirectCustInfor");
            SOAPBodyElement ele = body.addBodyElement(ename);
            ele.addChildElement("tLogKey").setValue(token);
            ele.addChildElement("tContent").setValue(condition.toString());
            SOAPMessage response = dispatch.invoke(msg);
            Document doc = response.getSOAPPart().getEnvelope().getBody().extractContentAsDocument();
            String result = doc.getElementsByTagName("GetDirectCustInforResult").item(0).getTextContent();
            result = result.replaceAll("\\s+\\\\", "\\\\");
            
            JSONObject data = JSONObject.parseObject(result);
            boolean markType = data.getBoolean("MarkType");
            if (!markType) {
                throw new CcsException(data.getString("ContentDes"));
            }
            List<CcsDirectCustomer> items = JSONArray.parseArray(data.getString("ContentDes"),
                    CcsDirectCustomer.class);
            customers.addAll(items);
            if (items.size() < pageSize) {
                return customers;
            }
            pageNo++;
            
        } catch (Exception ex) {
            // At most one re-login per call, as in the other paged fetches, and the failed page is
            // repeated.
            if (!retried && ex.getMessage() != null && ex.getMessage().contains("用户登录已过期，请重新登录")) {
                retried = true;
                token = reLogin();
                continue;
            }
            logger.error("获取直营客户失败:" + ex.getMessage());
            break;
        }
        }
        
        // Null after a logged failure, discarding any customers already gathered.
        return null;
    }
    
    /**
     * Manual run that fetches every agent with a null start time through the cached-token path and
     * prints the list as JSON.
     */
    public static void main(String[] args) {
    
        String token = "your-token";
        
        List<CcsAgent> agents = getAgents(null);
        
        System.out.println(JSONArray.toJSONString(agents));
        
    }
    
}
