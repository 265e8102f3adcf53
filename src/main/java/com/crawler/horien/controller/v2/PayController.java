/*
 * Starts payments for orders and receives the asynchronous results from Alipay and WeChat Pay.
 * unifiedOrder checks the order and the caller's coin and point balances. It settles orders that
 * have no cash part at once; for the rest it records the chosen pay type and passes an OrderBase
 * to one of four private builders, each giving the gateway a notify URL on this server. Each
 * notify handler verifies the gateway signature and, on a success status, calls
 * IndentService.paySuccess and writes the acknowledgement the gateway expects. coinPay is a
 * separate entry point for orders with no cash part.
 */
package com.crawler.horien.controller.v2;

import cn.jpush.api.utils.StringUtils;

import com.alipay.api.AlipayApiException;
import com.crawler.horien.common.WeixinConstant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dto.PayDto;
import com.crawler.horien.enums.PayType;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.SeckillOrder;
import com.crawler.horien.model.User;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.SeckillActivityService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.util.IPUtil;
import com.crawler.horien.vo.IndentVo;
import com.crawler.pay.alipay.AlipayUtils;
import com.crawler.pay.common.IpAddressUtils;
import com.crawler.pay.common.OrderBase;
import com.crawler.pay.wxpay.WxpayConfig;
import com.crawler.pay.wxpay.WxpayUtils;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.RequestUtils;
import com.crawler.utils.WebUtils;
import com.crawler.vo.ObjectVo;
import com.crawler.waf.annotations.ApiVersion;
import com.crawler.webhook.Warner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Mapped under both the versioned and the plain /pay paths; the builders below register notify
 * URLs on the plain /pay path.
 */
@RestController(value = "v1PayController")
@RequestMapping(value = {"/v{version}/pay","/pay"})
@ApiVersion(2.0f)
public class PayController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private IndentService indentService;

    @Autowired
    private SeckillActivityService seckillActivityService;

    @Autowired
    private UserService userService;

    /**
     * 支付接口
     */
    @RequestMapping(method = RequestMethod.POST)
    @Transactional
    @ResponseBody
    public Object unifiedOrder(@RequestBody PayDto payDto, HttpServletRequest request) throws Exception {
        // The order number keys every step: the order lookup, the seckill check, the act-type
        // update and the gateway order.
        String orderNo = payDto.getOrderNo();

        //检查订单
        IndentVo indentVo = indentService.findByIndentNum(orderNo);
        if (indentVo == null) {
            throw new SimpleException("该订单不存在");
        }
        // Status 5 is refused as cancelled and status 1 as completed; every other status may go on
        // to payment.
        if (indentVo.getStatus() == 5) {
            throw new SimpleException("该订单已取消");
        }
        if (indentVo.getStatus() == 1) {
            throw new SimpleException("该订单已完成");
        }
        //检查秒杀订单是否过期
        if (orderNo.substring(0, 7).equals("miaosha")) {
            // Order numbers beginning with "miaosha" mark seckill orders; an overdue flag of 1 or
            // 2 on the matching seckill order blocks payment.
            SeckillOrder seckillOrder = seckillActivityService.findOrderByOrderNumber(orderNo);
            if (seckillOrder.getOverdue() == 1 || seckillOrder.getOverdue() == 2) {
                throw new SimpleException("该秒杀订单已过期");
            }
        }

        User user = null;
        Long userId = UcManager.getLongUserId();
        user = userService.get(userId);
        if (user == null) {
            throw new SimpleException("用户不存在");
        }
        // Balances come from the cached user, not from the user row loaded just above.
        CacheUser cacheUser = userService.getFromCache(userId);
        // intValue truncates the BigDecimal, so a pay coin of 10.9 is compared as 10 and a balance
        // of 10 passes.
        if (cacheUser.getCoin() < indentVo.getPayCoin().intValue()) {
            throw new SimpleException("当前金币不足够支付");
        }
        if (cacheUser.getPoints() < indentVo.getPayPoints().intValue()) {
            throw new SimpleException("当前积分不足够支付");
        }

        PayType payType = payDto.getPayType();
        // BigDecimal.compareTo returns -1, 0 or 1, so this branch runs when the cash amount is
        // zero or negative. Points win over coin: an order needing 5 points and 20 coin is settled
        // as point. If both are zero, the client's pay type is kept as sent.
        if(indentVo.getPayMoney().compareTo(BigDecimal.ZERO) != 1){
            // 判断订单是积分支付还是金币支付
            if(indentVo.getPayPoints().compareTo(BigDecimal.ZERO) == 1){
                payType = PayType.point;
            }else if(indentVo.getPayCoin().compareTo(BigDecimal.ZERO) == 1){
                payType = PayType.coin;
            }
            Map<String, Object> map = new HashMap<>();
            // The literal text stands in the trade-number position that the gateway handlers fill
            // with the gateway's transaction id.
            indentService.paySuccess(   IPUtil.getIpAddr(request),
                                        orderNo,
                                        "无现金支付",
                                        payType
                                    );
            // The response names the pay type that was applied, which may differ from the one the
            // client sent.
            map.put("success", true);
            map.put("pay_type", payType);
            return map;
        }

        // A pay type is required only for orders with a cash part; orders with no cash part
        // returned above.
        if (payType == null) {
            throw new SimpleException("请选择支付方式");
        }
        //更新订单类型
        indentService.updateActType(orderNo, payType.getId());

        // OrderBase carries the order number, the cash amount and the subject and detail text
        // shown by the gateway.
        OrderBase order = new OrderBase(orderNo, indentVo.getPayMoney(), "商品购买", "购买示例商城商品");

        // The mini program and official account paths also take the client's openId, which the
        // builders fall back on the stored user when it is empty.
        if (PayType.alipay.equals(payType)) {
            return alipay(request, order);
        } else if (PayType.wxpay.equals(payType)) {
            return wxpay(request, order);
        } else if (PayType.weapp.equals(payType)) {
            return weapp(request, order, payDto.getOpenId());
        } else if (PayType.wechat.equals(payType)) {
            return wechat(request, order, payDto.getOpenId());
        }

        // Any other pay type, such as point or coin sent for an order with a cash part, yields a
        // null response body.
        return null;
    }

    /**
     * 使用金币和积分付款
     */
    @RequestMapping(value = "/coinpay/{order_no}", method = RequestMethod.POST)
    public Object coinPay(@PathVariable("order_no") String order_no, HttpServletRequest request) throws JDOMException, IOException {
        // Uses the cached user both for the existence check and for the balance comparisons.
        CacheUser user = userService.getFromCache(UcManager.getLongUserId());
        if (user == null) {
            throw new SimpleException("用户异常");
        }
        //检查订单
        IndentVo indentVo = indentService.findByIndentNum(order_no);
        if (indentVo == null) {
            throw new SimpleException("该订单不存在");
        }
        if (indentVo.getStatus() == 5) {
            throw new SimpleException("该订单已取消");
        }
        if (indentVo.getStatus() == 1) {
            throw new SimpleException("该订单已完成");
        }
        // Orders with any positive cash amount must go through unifiedOrder and a gateway instead.
        if (indentVo.getPayMoney().compareTo(BigDecimal.ZERO) > 0) {
            throw new SimpleException("请选择使用微信/支付宝支付");
        }
        if (user.getCoin() < indentVo.getPayCoin().intValue()) {
            throw new SimpleException("当前金币不足够支付");
        }
        if (user.getPoints() < indentVo.getPayPoints().intValue()) {
            throw new SimpleException("当前积分不足够支付");
        }

        Map<String, Object> map = new HashMap<>();
        // Uses the same points-over-coin rule as unifiedOrder when picking the pay type recorded
        // for the order.
        indentService.paySuccess(   IPUtil.getIpAddr(request),
                                    order_no,
                                    "无现金支付",
                                    indentVo.getPayPoints().compareTo(BigDecimal.ZERO) > 0 ? PayType.point : PayType.coin
                                );
        // Answers with the code/msg envelope rather than the success/pay_type map that
        // unifiedOrder returns.
        map.put("code", 1);
        map.put("msg", "成功");
        return map;
    }

    /**
     * 支付宝支付回调
     */
    @RequestMapping(value = "/alipay/notify_url", method = {RequestMethod.POST, RequestMethod.GET})
    public void alipayNotifyUrl(HttpServletRequest request, HttpServletResponse response) throws IOException, AlipayApiException {
        // Prints the raw form data first; the parameters read next are re-decoded from their
        // ISO-8859-1 bytes as UTF-8, so a value the container read as Latin-1 regains its UTF-8
        // text.
        System.out.println("============异步数据==============");
        System.out.println(RequestUtils.getFormData(request));
        //商户订单号
        String orderNo = new String(request.getParameter("out_trade_no").getBytes("ISO-8859-1"), "UTF-8");
        //支付宝交易号
        String tradeNo = new String(request.getParameter("trade_no").getBytes("ISO-8859-1"), "UTF-8");
        //交易状态
        String trade_status = new String(request.getParameter("trade_status").getBytes("ISO-8859-1"), "UTF-8");
        //金额
        BigDecimal totalFee = new BigDecimal(request.getParameter("total_amount"));
        // 调用SDK验证签名
        if (AlipayUtils.notifyCheck(request)) {
            // 验证成功
            try {
                //交易状态
                if (trade_status.equals("TRADE_SUCCESS")) {
                    // Runs only when AlipayUtils.notifyCheck accepts the signature and
                    // trade_status is TRADE_SUCCESS; a failed check or any other status leaves the
                    // response body empty.
                    indentService.paySuccess(IPUtil.getIpAddr(request), orderNo, tradeNo, PayType.alipay);
                    // The plain-text body "success" is the acknowledgement written once the order
                    // is settled.
                    response.setHeader("content-type", "text/plain");
                    response.getWriter().print("success");
                    response.getWriter().flush();
                }
            } catch (Exception ex) {
                // Rethrows unchanged, so the notify request fails and no acknowledgement is
                // written.
                throw ex;
            }
        }


    }

    /**
     * 微信原生支付回调
     */
    @RequestMapping(value = "/wxpay/notify_url", method = {RequestMethod.POST, RequestMethod.GET})
    public void wxpayNotifyUrl(HttpServletRequest request, HttpServletResponse response) throws IOException, JDOMException {
        // Reads the whole XML body into memory in 1 KB chunks until read returns -1, then decodes
        // it as UTF-8.
        InputStream inStream = request.getInputStream();
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        String result = new String(outSteam.toByteArray(), "utf-8");
        // The parsed fields feed both the signature check and the JSON copy used for logging and
        // the error alert.
        SortedMap<String, String> map = WxpayUtils.doXMLParse(result);
        JSONObject json = JSONObject.fromObject(map);
        System.out.println("============异步数据==============");
        System.out.println(json.toString());
        try {
            // Verified with the native app API key, the same key the wxpay builder uses, so the
            // signature is checked against the merchant config that created the order.
            if (WxpayUtils.checkSign(map, WeixinConstant.NATIVE_API_KEY)) {
                // Compared case-insensitively; a missing result_code makes toString throw, which
                // the catch turns into an alert and a rethrow.
                if (map.get("result_code").toString().equalsIgnoreCase("SUCCESS")) {
                    String orderNo = map.get("out_trade_no");
                    String tradeNo = map.get("transaction_id");
                    // total_fee is an integer amount in hundredths, so "1999" becomes 19.99,
                    // rounded HALF_UP to two places.
                    BigDecimal totalFee = new BigDecimal(map.get("total_fee")).divide(new BigDecimal("100")
                            , 2, RoundingMode.HALF_UP);
                    //财务处理
                    indentService.paySuccess(IPUtil.getIpAddr(request), orderNo, tradeNo, PayType.wxpay);
                    // The success acknowledgement is written only on this path; a bad signature or
                    // a failed result leaves the body empty.
                    response.getWriter().print(WxpayUtils.successResponse());
                }
            }
        } catch (Exception ex) {
            // Every exception is reported through Warner with its message and the full payload
            // before being rethrown.
            Warner.send("Error : " + ex.getMessage() + "; response:" + json.toString());
            throw ex;
        }


    }

    /**
     * 小程序回调
     */
    @RequestMapping(value = "/weapp/notify_url", method = {RequestMethod.POST, RequestMethod.GET})
    public void weappNotifyUrl(HttpServletRequest request, HttpServletResponse response) throws IOException, JDOMException {
        // Same flow as the native handler, but signed with the mini program key and settled as
        // PayType.weapp.
        InputStream inStream = request.getInputStream();
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        String result = new String(outSteam.toByteArray(), "utf-8");
        SortedMap<String, String> map = WxpayUtils.doXMLParse(result);
        JSONObject json = JSONObject.fromObject(map);
        System.out.println("============异步数据==============");
        System.out.println(json.toString());
        try {
            // Uses the mini program key, matching the config the weapp builder uses.
            if (WxpayUtils.checkSign(map, WeixinConstant.WEAPP_API_KEY)) {
                if (map.get("result_code").toString().equalsIgnoreCase("SUCCESS")) {
                    String orderNo = map.get("out_trade_no");
                    String tradeNo = map.get("transaction_id");
                    BigDecimal totalFee = new BigDecimal(map.get("total_fee")).divide(new BigDecimal("100")
                            , 2, RoundingMode.HALF_UP);
                    //财务处理
                    indentService.paySuccess(IPUtil.getIpAddr(request), orderNo, tradeNo, PayType.weapp);
                    response.getWriter().print(WxpayUtils.successResponse());
                }
            }
        } catch (Exception ex) {
            Warner.send("Error : " + ex.getMessage() + "; response:" + json.toString());
            throw ex;
        }


    }

    /**
     * 公众号回调
     */
    @RequestMapping(value = "/wechat/notify_url", method = {RequestMethod.POST, RequestMethod.GET})
    public void wechatNotifyUrl(HttpServletRequest request, HttpServletResponse response) throws IOException, JDOMException {
        // Same flow again, signed with the official account key and settled as PayType.wechat.
        InputStream inStream = request.getInputStream();
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        String result = new String(outSteam.toByteArray(), "utf-8");
        SortedMap<String, String> map = WxpayUtils.doXMLParse(result);
        JSONObject json = JSONObject.fromObject(map);
        System.out.println("============异步数据==============");
        System.out.println(json.toString());
        try {
            // Uses the official account key, matching the config the wechat builder uses.
            if (WxpayUtils.checkSign(map, WeixinConstant.WECHAT_API_KEY)) {
                if (map.get("result_code").toString().equalsIgnoreCase("SUCCESS")) {
                    String orderNo = map.get("out_trade_no");
                    String tradeNo = map.get("transaction_id");
                    String openId = map.get("openid");
                    BigDecimal totalFee = new BigDecimal(map.get("total_fee")).divide(new BigDecimal("100")
                            , 2, RoundingMode.HALF_UP);
                    //财务处理
                    indentService.paySuccess(IPUtil.getIpAddr(request), orderNo, tradeNo, PayType.wechat);
                    // Acknowledges only after paySuccess returns; if it throws, the catch sends an
                    // alert and rethrows.
                    response.getWriter().print(WxpayUtils.successResponse());
                }
            }

        } catch (Exception ex) {
            Warner.send("Error : " + ex.getMessage() + "; response:" + json.toString());
            throw ex;
        }


    }


    private Object alipay(HttpServletRequest request, OrderBase order) throws UnsupportedEncodingException {
        // The notify URL is built from the incoming request's base URL, so the callback reaches
        // the same host that started the payment.
        String notifyUrl = WebUtils.getBaseUrl(request) + "/pay/alipay/notify_url";
        // AlipayUtils produces the order string, and ObjectVo wraps it for the client.
        String orderInfo = AlipayUtils.unifiedOrder(order, notifyUrl);
        return ObjectVo.from(orderInfo);
    }

    // 微信支付
    private Object wxpay(HttpServletRequest request, OrderBase order) throws JDOMException, IOException {
        String notifyUrl = WebUtils.getBaseUrl(request) + "/pay/wxpay/notify_url";
        // Client IP comes from IpAddressUtils here, while paySuccess calls use IPUtil.
        String ip = IpAddressUtils.getIpAddress(request);
        WxpayConfig wxpayConfig = new WxpayConfig(WeixinConstant.NATIVE_APP_ID, WeixinConstant.NATIVE_MCH_ID,
                WeixinConstant.NATIVE_API_KEY,
                WeixinConstant.NATIVE_CERT_PATH,
                notifyUrl,
                ip);
        // App-style unified order using the native app credentials; its result is returned to the
        // client as is.
        Object obj = WxpayUtils.appUnifiedOrder(order.getOrderNo(), order.getDetail(), order.getFee(), wxpayConfig);
        return obj;
    }

    // 微信小程序支付
    private Object weapp(HttpServletRequest request, OrderBase order, String openId) throws JDOMException, IOException {
        String notifyUrl = WebUtils.getBaseUrl(request) + "/pay/weapp/notify_url";
        String ip = IpAddressUtils.getIpAddress(request);
        WxpayConfig wxpayConfig = new WxpayConfig(WeixinConstant.WEAPP_APP_ID, WeixinConstant.WEAPP_MCH_ID,
                WeixinConstant.WEAPP_API_KEY,
                WeixinConstant.WEAPP_CERT_PATH,
                notifyUrl,
                ip);
        // When the client sends no openId, the stored mini program openid of the current user is
        // used.
        if (StringUtils.isEmpty(openId)) {
            User user = userService.get(UcManager.getLongUserId());
            openId = user.getWeappOpenid();
        }
        Object obj = WxpayUtils.wechatUnifiedOrder(order.getOrderNo(), order.getDetail(), order.getFee(), openId, wxpayConfig);
        return obj;
    }

    // 微信公众号支付
    private Object wechat(HttpServletRequest request, OrderBase order, String openId) throws JDOMException, IOException {
        String notifyUrl = WebUtils.getBaseUrl(request) + "/pay/wechat/notify_url";
        String ip = IpAddressUtils.getIpAddress(request);
        WxpayConfig wxpayConfig = new WxpayConfig(WeixinConstant.WECHAT_APP_ID, WeixinConstant.WECHAT_MCH_ID,
                WeixinConstant.WECHAT_API_KEY,
                WeixinConstant.WECHAT_CERT_PATH,
                notifyUrl,
                ip);
        // When the client sends no openId, the stored official account openid of the current user
        // is used.
        if (StringUtils.isEmpty(openId)) {
            User user = userService.get(UcManager.getLongUserId());
            openId = user.getOpenid();
        }
        // Shares wechatUnifiedOrder with the mini program path; only the config and the openId
        // source differ.
        Object obj = WxpayUtils.wechatUnifiedOrder(order.getOrderNo(), order.getDetail(), order.getFee(), openId, wxpayConfig);
        return obj;
    }
}
