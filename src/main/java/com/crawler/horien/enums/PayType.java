package com.crawler.horien.enums;

/**
 * 支付方式。id 为订单中保存的 pay_type：0 支付宝，1 微信 APP，2 积分，3 微信公众号（退款按这些值区分）
 */
public enum PayType {
    alipay(0),
    wxpay(1),
    point(2),
    wechat(3),
    weapp(4),
    coin(5);

    private int id;

    PayType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
