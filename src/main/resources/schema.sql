-- Tables of every mapper in src/main/resources/mapper (MariaDB). Loaded by .ci/services; tables are created only if missing.
-- ===== base
-- 经销商 (AgentDao)
CREATE TABLE IF NOT EXISTS `agent` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `name` varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 品牌 (BrandDao); findByName matches the brand name that CCS reports for an anti-fake code
CREATE TABLE IF NOT EXISTS `brand` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `name` varchar(100) NOT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_brand_name` (`name`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== acct
-- accounts area (helper "acct"): user, sms, address, regions, settings, messages, page visits, banners, collections, channels

-- 用户 (UserDao); optimize is not stored: the mapper works it out from real_name and birthday
CREATE TABLE IF NOT EXISTS `user` (
  `user_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `login_name` varchar(64) NOT NULL DEFAULT '',
  `phone` varchar(32) DEFAULT NULL,
  `nick_name` varchar(100) DEFAULT NULL,
  `real_name` varchar(100) DEFAULT NULL,
  `portrait` varchar(500) DEFAULT NULL,
  `gender` int(11) DEFAULT NULL,
  `birthday` datetime DEFAULT NULL,
  `sign` varchar(255) DEFAULT NULL,
  `country` varchar(64) DEFAULT NULL,
  `province` varchar(64) DEFAULT NULL,
  `city` varchar(64) DEFAULT NULL,
  `openid` varchar(64) DEFAULT NULL,
  `weapp_openid` varchar(64) DEFAULT NULL,
  `winning` double NOT NULL DEFAULT 0,
  `points` double NOT NULL DEFAULT 0,
  `total_winning` double NOT NULL DEFAULT 0,
  `convert_winning` double NOT NULL DEFAULT 0,
  `coin` int(11) NOT NULL DEFAULT 0,
  `vip_id` int(11) NOT NULL DEFAULT 0,
  `vip_discount` decimal(4,2) DEFAULT NULL,
  `vip_begin_time` datetime DEFAULT NULL,
  `vip_expire_at` datetime DEFAULT NULL,
  `lottery_ticket` int(11) NOT NULL DEFAULT 0,
  `total_lottery_ticket` int(11) NOT NULL DEFAULT 0,
  `is_sign_agreement` tinyint(1) NOT NULL DEFAULT 0,
  `is_super_member` int(11) NOT NULL DEFAULT 0,
  `is_ban_speaking` int(11) NOT NULL DEFAULT 0,
  `ban_speaking_time` datetime DEFAULT NULL,
  `is_block` int(11) NOT NULL DEFAULT 0,
  `sync_time` datetime DEFAULT NULL,
  `locked` tinyint(1) NOT NULL DEFAULT 0,
  `del` tinyint(1) NOT NULL DEFAULT 0,
  `last_login_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`user_id`),
  KEY `idx_user_login_name` (`login_name`),
  KEY `idx_user_openid` (`openid`),
  KEY `idx_user_weapp_openid` (`weapp_openid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 用户备份 (UserBackupMapper)
CREATE TABLE IF NOT EXISTS `user_backup` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `is_error` tinyint(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 短信验证码记录 (SmsRecordDao)
CREATE TABLE IF NOT EXISTS `sms_record` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `phone` varchar(32) NOT NULL,
  `code` varchar(16) NOT NULL,
  `create_time` datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_sms_record_phone` (`phone`, `create_time`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 收货地址 (AddressDao); is_default 0 否 1 是
CREATE TABLE IF NOT EXISTS `address` (
  `address_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `receive_name` varchar(100) NOT NULL DEFAULT '',
  `phone` varchar(32) NOT NULL DEFAULT '',
  `province` varchar(64) DEFAULT NULL,
  `province_code` varchar(32) DEFAULT NULL,
  `city` varchar(64) DEFAULT NULL,
  `city_code` varchar(32) DEFAULT NULL,
  `country` varchar(64) DEFAULT NULL,
  `country_code` varchar(32) DEFAULT NULL,
  `address` varchar(500) NOT NULL DEFAULT '',
  `is_default` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`address_id`),
  KEY `idx_address_user` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 地区 (SysAreaDao); root id 86, type 1 省 2 市辖 3 市 4 区县 as loaded; cities are type 3
CREATE TABLE IF NOT EXISTS `sys_area` (
  `id` varchar(20) NOT NULL,
  `parent_id` varchar(20) DEFAULT NULL,
  `code` varchar(20) DEFAULT NULL,
  `name` varchar(100) NOT NULL DEFAULT '',
  `type` int(11) NOT NULL DEFAULT 0,
  `sort` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_sys_area_parent` (`parent_id`),
  KEY `idx_sys_area_type` (`type`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 系统参数 (SysParamDao), valid from begin_time to end_time; param "discount" = app discount
CREATE TABLE IF NOT EXISTS `sys_param` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `param` varchar(64) NOT NULL,
  `value` varchar(255) DEFAULT NULL,
  `begin_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_sys_param_param` (`param`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 系统配置 (SysConfigDao): VIP_RULE, SHOP_ACTIVITY, BIRTHDAY, REDPACKET_EXCHANGE (JSON or text)
CREATE TABLE IF NOT EXISTS `sys_config` (
  `id` varchar(64) NOT NULL,
  `value` text,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 消息 (MessageDao); user_id NULL = every user; status 0 new, 1 pushed/read
CREATE TABLE IF NOT EXISTS `message` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) DEFAULT NULL,
  `title` varchar(200) NOT NULL DEFAULT '',
  `content` text,
  `status` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_message_user` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 页面 (PageDao)
CREATE TABLE IF NOT EXISTS `page` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `page_path` varchar(500) NOT NULL DEFAULT '',
  `page_name` varchar(200) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 页面访问 (PageClickDao)
CREATE TABLE IF NOT EXISTS `page_click` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `page_id` bigint(20) NOT NULL,
  `user_id` bigint(20) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_page_click_page` (`page_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 悬浮图标 (SuspensionDao); status 1 shown
CREATE TABLE IF NOT EXISTS `suspension` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `image` varchar(500) DEFAULT NULL,
  `link` varchar(500) DEFAULT NULL,
  `status` int(11) NOT NULL DEFAULT 1,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 轮播图 (BannerDao); show_type 1 首页轮播 2 首页广告 3 欢迎页 4 社区 6 首页导航 7 广告位; status 1 shown
CREATE TABLE IF NOT EXISTS `banner` (
  `banner_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `title` varchar(200) DEFAULT NULL,
  `image` varchar(500) DEFAULT NULL,
  `event_type` varchar(64) DEFAULT NULL,
  `target_id` bigint(20) DEFAULT NULL,
  `link` varchar(500) DEFAULT NULL,
  `show_type` int(11) NOT NULL DEFAULT 1,
  `status` int(11) NOT NULL DEFAULT 1,
  `sort` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`banner_id`),
  KEY `idx_banner_show_type` (`show_type`, `status`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 收藏 (CollectDao); collect_type 0 商品 (goods_id = goods.goods_id), 1 作品 (goods_id = community_activity_user.id)
CREATE TABLE IF NOT EXISTS `collect` (
  `collect_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `goods_id` bigint(20) NOT NULL,
  `collect_type` int(11) NOT NULL DEFAULT 0,
  `is_del` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`collect_id`),
  KEY `idx_collect_user` (`user_id`, `collect_type`, `goods_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 渠道规则 (ChannelRuleDao); id = Channel id, type for the old lookup by type
CREATE TABLE IF NOT EXISTS `channel_rule` (
  `id` varchar(64) NOT NULL,
  `type` int(11) DEFAULT NULL,
  `content` text,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 导航栏 (NavbarDao)
CREATE TABLE IF NOT EXISTS `navbar` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `name` varchar(100) NOT NULL DEFAULT '',
  `icon` varchar(500) DEFAULT NULL,
  `router` varchar(255) DEFAULT NULL,
  `sort` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 规则 (RuleDao)
CREATE TABLE IF NOT EXISTS `rule` (
  `rule_id` int(11) NOT NULL AUTO_INCREMENT,
  `content` text,
  PRIMARY KEY (`rule_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== wallet
-- 用户事件：点赞、分享、收藏等 (UserEventDao)
CREATE TABLE IF NOT EXISTS `user_event` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `type` varchar(32) NOT NULL,
  `target_type` varchar(32) NOT NULL,
  `target_id` bigint(20) NOT NULL,
  `target_user_del` tinyint(1) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_user_event_user` (`user_id`, `type`, `target_type`, `target_id`),
  KEY `idx_user_event_target` (`target_type`, `target_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 会员等级 (VipDao); ids rise with the tier, threshold = consumed points needed
CREATE TABLE IF NOT EXISTS `vip` (
  `id` int(11) NOT NULL,
  `name` varchar(50) NOT NULL DEFAULT '',
  `icon` varchar(1000) DEFAULT NULL,
  `threshold` int(11) NOT NULL DEFAULT 0,
  `discount` decimal(4,2) NOT NULL DEFAULT 10.00,
  `lottery_ticket` int(11) NOT NULL DEFAULT 0,
  `days` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 会员等级变更记录 (VipRecordDao)
CREATE TABLE IF NOT EXISTS `vip_record` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `vip_id` int(11) NOT NULL,
  `points` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_vip_record_user` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 积分记录 (PointsRecordDao); status 1 获得, 0 消费
CREATE TABLE IF NOT EXISTS `points_record` (
  `points_record_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `reason` varchar(255) DEFAULT NULL,
  `remark` varchar(255) DEFAULT NULL,
  `order_num` varchar(64) DEFAULT NULL,
  `photo` varchar(500) DEFAULT NULL,
  `points_change` decimal(12,2) NOT NULL DEFAULT 0,
  `total_points` decimal(12,2) DEFAULT NULL,
  `now_points` decimal(12,2) DEFAULT NULL,
  `type` int(11) DEFAULT NULL,
  `status` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT NULL,
  PRIMARY KEY (`points_record_id`),
  KEY `idx_points_record_user` (`user_id`, `create_time`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 金币规则 (CoinRuleDao): 1 每日签到, 2 购物, 3 评价, 4 每日分享
CREATE TABLE IF NOT EXISTS `coin_rule` (
  `id` int(11) NOT NULL,
  `name` varchar(50) NOT NULL DEFAULT '',
  `coin_num` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 金币明细 (CoinRecordDao)
CREATE TABLE IF NOT EXISTS `coin_record` (
  `coin_record_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `coin` int(11) NOT NULL DEFAULT 0,
  `coin_rule_id` int(11) DEFAULT NULL,
  `remark` varchar(255) DEFAULT NULL,
  `create_time` datetime DEFAULT NULL,
  PRIMARY KEY (`coin_record_id`),
  KEY `idx_coin_record_user` (`user_id`, `coin_rule_id`, `create_time`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 金币换算比例 (CoinScaleDao): money 元 = coin 个金币; row 1 is the one in use
CREATE TABLE IF NOT EXISTS `coin_scale` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `money` decimal(10,2) NOT NULL DEFAULT 0,
  `coin` decimal(10,2) NOT NULL DEFAULT 1,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 支出(消费)记录 (CostRecordDao); ConsumeStatsDao sums pay_points
CREATE TABLE IF NOT EXISTS `cost_record` (
  `cost_record_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `indent_id` bigint(20) DEFAULT NULL,
  `indent_num` varchar(64) DEFAULT NULL,
  `pay_type` int(11) DEFAULT NULL,
  `pay_money` decimal(12,2) DEFAULT NULL,
  `pay_points` decimal(12,2) DEFAULT NULL,
  `pay_coins` decimal(12,2) DEFAULT NULL,
  `total_money` decimal(12,2) DEFAULT NULL,
  `total_points` decimal(12,2) DEFAULT NULL,
  `create_time` datetime DEFAULT NULL,
  PRIMARY KEY (`cost_record_id`),
  KEY `idx_cost_record_user` (`user_id`, `create_time`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 优惠券 (CouponDao): 满 full_price 减 sub_price, valid expiry_date days; type 'BD' = 生日券 of vip union_id
CREATE TABLE IF NOT EXISTS `coupon` (
  `coupon_id` int(11) NOT NULL AUTO_INCREMENT,
  `name` varchar(100) NOT NULL DEFAULT '',
  `full_price` decimal(10,2) NOT NULL DEFAULT 0,
  `sub_price` decimal(10,2) NOT NULL DEFAULT 0,
  `expiry_date` int(11) DEFAULT NULL,
  `type` varchar(16) DEFAULT NULL,
  `union_id` int(11) DEFAULT NULL,
  PRIMARY KEY (`coupon_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 用户的优惠券 (CouponEntityDao): status 0 未使用, 1 已使用, 2 已过期
CREATE TABLE IF NOT EXISTS `coupon_entity` (
  `coupon_list_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `coupon_id` int(11) NOT NULL,
  `user_id` bigint(20) NOT NULL,
  `status` int(11) NOT NULL DEFAULT 0,
  `is_push` int(11) NOT NULL DEFAULT 0,
  `is_del` int(11) NOT NULL DEFAULT 0,
  `start_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `use_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`coupon_list_id`),
  KEY `idx_coupon_entity_user` (`user_id`, `status`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 发放优惠券活动 (SendCouponMapper): one coupon to each user who logs in between start_time and end_time
CREATE TABLE IF NOT EXISTS `send_coupon` (
  `send_coupon_id` int(11) NOT NULL AUTO_INCREMENT,
  `coupon_id` int(11) NOT NULL,
  `expiry_date` int(11) DEFAULT NULL,
  `start_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  PRIMARY KEY (`send_coupon_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 优惠券发放记录 (SendUserMapper): one per user and campaign
CREATE TABLE IF NOT EXISTS `send_user` (
  `user_id` bigint(20) NOT NULL,
  `send_coupon_id` int(11) NOT NULL,
  `create_time` datetime DEFAULT NULL,
  PRIMARY KEY (`user_id`, `send_coupon_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== goods
-- goods area (helper "goods"): goods, prop items, types, groups, recommendations, hot words, cart,
-- orders (indent, indent_list), express rules, evaluations, consultations, refund records

-- 商品 (GoodsDao); status 1 = on shelf; address_all = comma-separated cities it sells in (empty: everywhere)
CREATE TABLE IF NOT EXISTS `goods` (
  `goods_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `goods_name` varchar(200) NOT NULL DEFAULT '',
  `goods_type` bigint(20) DEFAULT NULL,
  `type_id` bigint(20) DEFAULT NULL,
  `goods_photo` varchar(2000) DEFAULT NULL,
  `index_photo` varchar(500) DEFAULT NULL,
  `sale_price` decimal(12,2) NOT NULL DEFAULT 0,
  `real_price` decimal(12,2) NOT NULL DEFAULT 0,
  `real_points` decimal(12,2) NOT NULL DEFAULT 0,
  `stock_num` bigint(20) NOT NULL DEFAULT 0,
  `sale_num` bigint(20) NOT NULL DEFAULT 0,
  `collect_num` bigint(20) NOT NULL DEFAULT 0,
  `consult_num` int(11) NOT NULL DEFAULT 0,
  `limit_num` int(11) NOT NULL DEFAULT 0,
  `is_help_go` int(11) NOT NULL DEFAULT 0,
  `recommand` int(11) NOT NULL DEFAULT 0,
  `address_all` varchar(2000) DEFAULT NULL,
  `prop_item_ids` varchar(500) DEFAULT NULL,
  `prop_json` text,
  `detail` text,
  `status` int(11) NOT NULL DEFAULT 1,
  `sort` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`goods_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 商品属性 (GoodsPropDao, GoodsDao.findGoodsPropList): parent_id 0 = a property name (颜色), else one of its values
CREATE TABLE IF NOT EXISTS `goods_prop` (
  `goods_prop_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `parent_id` bigint(20) NOT NULL DEFAULT 0,
  `prop_name` varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (`goods_prop_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 商品规格 (GoodsPropItemDao); goods_prop_json like 颜色:红色#尺码:XL
CREATE TABLE IF NOT EXISTS `goods_prop_item` (
  `goods_prop_item_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `goods_id` bigint(20) DEFAULT NULL,
  `goods_prop_json` varchar(500) NOT NULL DEFAULT '',
  `price` decimal(12,2) NOT NULL DEFAULT 0,
  `real_price` decimal(12,2) NOT NULL DEFAULT 0,
  `point` int(11) NOT NULL DEFAULT 0,
  `stock` int(11) NOT NULL DEFAULT 0,
  `limit_num` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`goods_prop_item_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 商品分类 (GoodsTypeDao); parent_id 0 = first level
CREATE TABLE IF NOT EXISTS `goods_type` (
  `goods_type_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `parent_id` bigint(20) NOT NULL DEFAULT 0,
  `type_name` varchar(100) NOT NULL DEFAULT '',
  `sort` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`goods_type_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 商品分组 (GoodsGroupDao) and its goods (GoodsGroupRelationDao)
CREATE TABLE IF NOT EXISTS `goods_group` (
  `goods_group_id` int(11) NOT NULL AUTO_INCREMENT,
  `name` varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (`goods_group_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `goods_group_relation` (
  `goods_group_relation_id` int(11) NOT NULL AUTO_INCREMENT,
  `group_id` int(11) NOT NULL,
  `goods_id` bigint(20) NOT NULL,
  `sort` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`goods_group_relation_id`),
  KEY `idx_goods_group_relation_group` (`group_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 新品推荐 (RcmdGoodsDao); is_today 1 = also in the daily list
CREATE TABLE IF NOT EXISTS `rcmd_goods` (
  `rcmd_goods_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `goods_id` bigint(20) NOT NULL,
  `is_today` int(11) NOT NULL DEFAULT 0,
  `sort` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`rcmd_goods_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 热门搜索 (HotSearchDao)
CREATE TABLE IF NOT EXISTS `hot_search` (
  `hot_search_id` int(11) NOT NULL AUTO_INCREMENT,
  `name` varchar(100) NOT NULL DEFAULT '',
  `sort` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`hot_search_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 购物车 (ShopcartDao); is_buy_now 1 = a "buy now" row, not shown in the cart
CREATE TABLE IF NOT EXISTS `shopcart` (
  `shopcart_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `goods_id` bigint(20) NOT NULL,
  `goods_prop_item_id` bigint(20) DEFAULT NULL,
  `num` int(11) NOT NULL DEFAULT 1,
  `is_buy_now` int(11) NOT NULL DEFAULT 0,
  `is_del` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`shopcart_id`),
  KEY `idx_shopcart_user` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 订单 (IndentDao); status 0 unpaid, 1 paid, 2 shipped, 3 received, 4 evaluated, 5 cancelled;
-- act_type: IndentType (1 one-score, 2 crowd, 3 help, 4 seckill, 5 goods, 6 group, 7 wish, 8 lottery)
CREATE TABLE IF NOT EXISTS `indent` (
  `indent_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `indent_num` varchar(64) NOT NULL,
  `act_type` int(11) NOT NULL DEFAULT 5,
  `status` int(11) NOT NULL DEFAULT 0,
  `buyer_id` varchar(64) DEFAULT NULL,
  `buyer_name` varchar(100) DEFAULT NULL,
  `buyer_phone` varchar(32) DEFAULT NULL,
  `buyer_vip_id` int(11) DEFAULT NULL,
  `buyer_remark` varchar(500) DEFAULT NULL,
  `detail` varchar(1000) DEFAULT NULL,
  `goods_names` varchar(1000) DEFAULT NULL,
  `index_photo` varchar(500) DEFAULT NULL,
  `goods_num` int(11) DEFAULT NULL,
  `total_money` decimal(12,2) NOT NULL DEFAULT 0,
  `total_points` decimal(12,2) NOT NULL DEFAULT 0,
  `pay_money` decimal(12,2) NOT NULL DEFAULT 0,
  `pay_points` decimal(12,2) NOT NULL DEFAULT 0,
  `pay_coin` decimal(12,2) NOT NULL DEFAULT 0,
  `express_money` decimal(12,2) NOT NULL DEFAULT 0,
  `pay_type` int(11) DEFAULT NULL,
  `trade_no` varchar(64) DEFAULT NULL,
  `ticket_id` bigint(20) DEFAULT NULL,
  `ticket_money` decimal(12,2) DEFAULT NULL,
  `address_id` bigint(20) DEFAULT NULL,
  `address` varchar(500) DEFAULT NULL,
  `receive_name` varchar(100) DEFAULT NULL,
  `receive_phone` varchar(32) DEFAULT NULL,
  `express_num` varchar(64) DEFAULT NULL,
  `tip` int(11) NOT NULL DEFAULT 0,
  `waiting` int(11) NOT NULL DEFAULT 0,
  `pay_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`indent_id`),
  UNIQUE KEY `uk_indent_num` (`indent_num`),
  KEY `idx_indent_buyer` (`buyer_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 订单商品 (IndentListDao); status follows the order's (2 shipped, 3 received, 4 evaluated); warehouse_id 0 = none assigned yet
CREATE TABLE IF NOT EXISTS `indent_list` (
  `indent_list_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `indent_id` bigint(20) NOT NULL,
  `goods_id` bigint(20) DEFAULT NULL,
  `goods_name` varchar(200) DEFAULT NULL,
  `goods_photo` varchar(500) DEFAULT NULL,
  `goods_prop` varchar(500) DEFAULT NULL,
  `goods_num` bigint(20) DEFAULT 1,
  `money` decimal(12,2) DEFAULT 0,
  `sale_money` decimal(12,2) DEFAULT NULL,
  `points` decimal(12,2) DEFAULT 0,
  `original_points` decimal(12,2) DEFAULT NULL,
  `warehouse_id` bigint(20) NOT NULL DEFAULT 0,
  `status` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`indent_list_id`),
  KEY `idx_indent_list_indent` (`indent_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 运费规则 (ExpressRuleDao): an order above indent_money to a province whose code is in address pays is_full
CREATE TABLE IF NOT EXISTS `express_rule` (
  `express_rule_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `address` text,
  `indent_money` decimal(12,2) NOT NULL DEFAULT 0,
  `is_full` decimal(12,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (`express_rule_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 商品评价 (EvaluateDao)
CREATE TABLE IF NOT EXISTS `evaluate` (
  `evaluate_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `goods_id` bigint(20) NOT NULL,
  `nick_name` varchar(100) DEFAULT NULL,
  `portrait` varchar(500) DEFAULT NULL,
  `star` varchar(20) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`evaluate_id`),
  KEY `idx_evaluate_goods` (`goods_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 商品咨询 (ConsultDao); reply is the shop's answer (is_reply 1)
CREATE TABLE IF NOT EXISTS `consult` (
  `consult_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `goods_id` bigint(20) NOT NULL,
  `content` varchar(1000) NOT NULL DEFAULT '',
  `nick_name` varchar(100) DEFAULT NULL,
  `portrait` varchar(500) DEFAULT NULL,
  `is_reply` int(11) NOT NULL DEFAULT 0,
  `reply` varchar(1000) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`consult_id`),
  KEY `idx_consult_goods` (`goods_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 退款记录 (RefundRecordDao); state 1 refunded, 0 failed
CREATE TABLE IF NOT EXISTS `refund_record` (
  `refund_record_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) DEFAULT NULL,
  `indent_num` varchar(64) DEFAULT NULL,
  `refund_no` varchar(64) NOT NULL DEFAULT '',
  `money` decimal(12,2) DEFAULT NULL,
  `pay_type` int(11) DEFAULT NULL,
  `reason` varchar(200) DEFAULT NULL,
  `state` int(11) NOT NULL DEFAULT 0,
  `status` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`refund_record_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== activity
-- activities area (helper "activity"): group buying, crowdfunding, friends' help, flash sale, wishes, join records

-- 拼团活动 (GroupActivityDao); state 0 未开始 1 进行中 2 已结束; join_count 开团数 success_count 成团数
CREATE TABLE IF NOT EXISTS `group_activity` (
  `group_activity_id` int(11) NOT NULL AUTO_INCREMENT,
  `goods_id` bigint(20) NOT NULL DEFAULT 0,
  `need_person` int(11) NOT NULL DEFAULT 2,
  `group_price` decimal(12,2) NOT NULL DEFAULT 0,
  `group_score` int(11) NOT NULL DEFAULT 0,
  `join_count` int(11) NOT NULL DEFAULT 0,
  `success_count` int(11) NOT NULL DEFAULT 0,
  `state` int(11) NOT NULL DEFAULT 0,
  `begin_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`group_activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 开团 (GroupResultDao); group_number = the starter's order number;
-- state 3 待支付 0 拼团中 1 拼团成功 2 拼团失败 4 失败已退款
CREATE TABLE IF NOT EXISTS `group_result` (
  `group_result_id` int(11) NOT NULL AUTO_INCREMENT,
  `group_activity_id` int(11) NOT NULL,
  `group_number` varchar(64) NOT NULL,
  `user_id` bigint(20) NOT NULL,
  `need_person` int(11) NOT NULL DEFAULT 2,
  `current_person` int(11) NOT NULL DEFAULT 1,
  `state` int(11) NOT NULL DEFAULT 3,
  `begin_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`group_result_id`),
  KEY `idx_group_result_number` (`group_number`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 拼团订单 (GroupOrderDao); is_start 1 团长 0 团员;
-- state 3 待支付 4 已支付待成团 1 待收货 2 已收货 5 取消 6 拼团失败
CREATE TABLE IF NOT EXISTS `group_order` (
  `group_order_id` int(11) NOT NULL AUTO_INCREMENT,
  `order_number` varchar(64) NOT NULL,
  `group_activity_id` int(11) NOT NULL,
  `group_result_id` int(11) DEFAULT NULL,
  `user_id` bigint(20) NOT NULL,
  `address_id` int(11) DEFAULT NULL,
  `is_start` int(11) NOT NULL DEFAULT 0,
  `state` int(11) NOT NULL DEFAULT 3,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`group_order_id`),
  UNIQUE KEY `uk_group_order_number` (`order_number`),
  KEY `idx_group_order_result` (`group_result_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 参团明细 (GroupDetailDao), one per member who joins a group; state 3 待支付 0 已参团
CREATE TABLE IF NOT EXISTS `group_detail` (
  `group_detail_id` int(11) NOT NULL AUTO_INCREMENT,
  `group_result_id` int(11) NOT NULL,
  `group_activity_id` int(11) NOT NULL,
  `user_id` bigint(20) NOT NULL,
  `order_num` varchar(64) NOT NULL,
  `cost_score` int(11) NOT NULL DEFAULT 0,
  `cost_money` varchar(32) DEFAULT NULL,
  `state` int(11) NOT NULL DEFAULT 3,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`group_detail_id`),
  KEY `idx_group_detail_result` (`group_result_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 众筹活动 (CrowdActivityDao); state 0 未开始 1 进行中 2 已结束 3 失败已退款; seckill_price 众筹价格, score 所需积分
CREATE TABLE IF NOT EXISTS `crowd_activity` (
  `crowd_activity_id` int(11) NOT NULL AUTO_INCREMENT,
  `goods_id` bigint(20) NOT NULL DEFAULT 0,
  `need_person` int(11) NOT NULL DEFAULT 1,
  `join_person` int(11) NOT NULL DEFAULT 0,
  `seckill_price` decimal(12,2) NOT NULL DEFAULT 0,
  `score` int(11) NOT NULL DEFAULT 0,
  `state` int(11) NOT NULL DEFAULT 0,
  `begin_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`crowd_activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 众筹订单 (CrowdOrderDao); state 3 待支付 4 已支付 0 众筹成功待发货 1 待收货 2 已收货 5 取消
CREATE TABLE IF NOT EXISTS `crowd_order` (
  `crowd_order_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `order_number` varchar(64) NOT NULL,
  `crowd_activity_id` int(11) NOT NULL,
  `user_id` bigint(20) NOT NULL,
  `address_id` bigint(20) DEFAULT NULL,
  `buy_count` int(11) NOT NULL DEFAULT 1,
  `cost_score` int(11) NOT NULL DEFAULT 0,
  `cost_money` varchar(32) DEFAULT NULL,
  `state` int(11) NOT NULL DEFAULT 3,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`crowd_order_id`),
  UNIQUE KEY `uk_crowd_order_number` (`order_number`),
  KEY `idx_crowd_order_activity` (`crowd_activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 助力 (HelpDao); state 3 待支付 0 助力中 1 已达成; help_score 需好友助力的积分, current_score 已助力积分
CREATE TABLE IF NOT EXISTS `help` (
  `help_id` int(11) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `goods_id` int(11) NOT NULL,
  `need_money` varchar(32) DEFAULT NULL,
  `need_score` varchar(32) DEFAULT NULL,
  `help_score` int(11) NOT NULL DEFAULT 0,
  `current_score` int(11) NOT NULL DEFAULT 0,
  `discount` decimal(6,4) NOT NULL DEFAULT 1,
  `reason` varchar(500) DEFAULT NULL,
  `state` int(11) NOT NULL DEFAULT 3,
  `end_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`help_id`),
  KEY `idx_help_user` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 助力订单 (HelpOrderDao); is_start 1 发起者 0 助力者; state 3 待支付 4 已支付 0 已达成 1 待收货 2 已收货 5 取消
CREATE TABLE IF NOT EXISTS `help_order` (
  `help_order_id` int(11) NOT NULL AUTO_INCREMENT,
  `order_number` varchar(64) NOT NULL,
  `help_id` int(11) NOT NULL,
  `user_id` bigint(20) NOT NULL,
  `address_id` int(11) DEFAULT NULL,
  `cost_score` int(11) NOT NULL DEFAULT 0,
  `is_start` int(11) NOT NULL DEFAULT 0,
  `state` int(11) NOT NULL DEFAULT 3,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`help_order_id`),
  UNIQUE KEY `uk_help_order_number` (`order_number`),
  KEY `idx_help_order_help` (`help_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 秒杀活动 (SeckillActivityDao); state 0 未开始 1 进行中 2 已结束; seckill_price 秒杀价格, score 秒杀积分
CREATE TABLE IF NOT EXISTS `seckill_activity` (
  `seckill_activity_id` int(11) NOT NULL AUTO_INCREMENT,
  `goods_id` int(11) NOT NULL DEFAULT 0,
  `seckill_price` decimal(12,2) NOT NULL DEFAULT 0,
  `score` int(11) NOT NULL DEFAULT 0,
  `goods_count` int(11) NOT NULL DEFAULT 0,
  `rob_count` int(11) NOT NULL DEFAULT 0,
  `limit_num` int(11) DEFAULT NULL,
  `state` int(11) NOT NULL DEFAULT 0,
  `begin_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`seckill_activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 秒杀订单 (SeckillOrderDao); state 3 待支付 0 已支付待发货 1 待收货 2 已收货 5 取消;
-- overdue 0 有效 1 未支付已过期 2 过期已回收
CREATE TABLE IF NOT EXISTS `seckill_order` (
  `seckill_order_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `order_number` varchar(64) NOT NULL,
  `seckill_activity_id` int(11) NOT NULL,
  `user_id` bigint(20) NOT NULL,
  `address_id` int(11) DEFAULT NULL,
  `seckill_count` bigint(20) NOT NULL DEFAULT 1,
  `cost_money` varchar(32) DEFAULT NULL,
  `cost_score` int(11) NOT NULL DEFAULT 0,
  `state` int(11) NOT NULL DEFAULT 3,
  `overdue` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`seckill_order_id`),
  UNIQUE KEY `uk_seckill_order_number` (`order_number`),
  KEY `idx_seckill_order_activity` (`seckill_activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 心愿 (WishDao); order_num given at wishing; state 0 许愿 1 已实现 2 已兑现
CREATE TABLE IF NOT EXISTS `wish` (
  `wish_id` int(11) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `goods_name` varchar(200) NOT NULL DEFAULT '',
  `pay_money` varchar(32) DEFAULT NULL,
  `pay_score` varchar(32) DEFAULT NULL,
  `address_id` int(11) DEFAULT NULL,
  `address` varchar(500) DEFAULT NULL,
  `content` varchar(1000) DEFAULT NULL,
  `order_num` varchar(64) DEFAULT NULL,
  `state` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`wish_id`),
  KEY `idx_wish_user` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 心愿订单 (WishOrderDao), made for a wish when it is granted; state 3 待支付 0 已支付待发货 1 待收货 2 已收货
CREATE TABLE IF NOT EXISTS `wish_order` (
  `wish_order_id` int(11) NOT NULL AUTO_INCREMENT,
  `wish_id` int(11) NOT NULL,
  `order_number` varchar(64) DEFAULT NULL,
  `user_id` bigint(20) NOT NULL,
  `pay_money` varchar(32) DEFAULT NULL,
  `pay_score` int(11) NOT NULL DEFAULT 0,
  `state` int(11) NOT NULL DEFAULT 3,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`wish_order_id`),
  KEY `idx_wish_order_wish` (`wish_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 参与记录 (JoinRecordDao); join_type = IndentType index of the activity, join_id its id
CREATE TABLE IF NOT EXISTS `join_record` (
  `join_record_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `join_id` bigint(20) NOT NULL,
  `join_type` int(11) NOT NULL,
  `user_id` bigint(20) NOT NULL,
  `nick_name` varchar(100) DEFAULT NULL,
  `portrait` varchar(500) DEFAULT NULL,
  `buy_num` bigint(20) NOT NULL DEFAULT 1,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`join_record_id`),
  KEY `idx_join_record_join` (`join_type`, `join_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== lottery
-- lottery area (helper "lottery"): prize wheel, one-point lottery, live red packets, red packet exchange,
-- lotteries, live broadcasts, WeChat red packages

-- 积分抽奖活动 (LuckdrawActivityDao); province/city empty = every region; state 0 未开始 1 进行中 2 已结束
CREATE TABLE IF NOT EXISTS `luckdraw_activity` (
  `luckdraw_activity_id` int(11) NOT NULL AUTO_INCREMENT,
  `name` varchar(100) NOT NULL DEFAULT '',
  `province` varchar(64) NOT NULL DEFAULT '',
  `city` varchar(64) NOT NULL DEFAULT '',
  `cost_score` int(11) NOT NULL DEFAULT 0,
  `begin_time` datetime NOT NULL,
  `end_time` datetime NOT NULL,
  `state` int(11) NOT NULL DEFAULT 0,
  `is_del` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`luckdraw_activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 抽奖活动奖品 (PrizeDao)
CREATE TABLE IF NOT EXISTS `prize` (
  `prize_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `luckdraw_activity_id` int(11) NOT NULL DEFAULT 0,
  `prize_name` varchar(100) NOT NULL DEFAULT '',
  `image` varchar(500) DEFAULT NULL,
  `is_luck` int(11) NOT NULL DEFAULT 0,
  `probability` varchar(32) NOT NULL DEFAULT '0',
  `total_count` int(11) NOT NULL DEFAULT 0,
  `remain_count` int(11) NOT NULL DEFAULT 0,
  `sort` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`prize_id`),
  KEY `idx_prize_activity` (`luckdraw_activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 积分抽奖订单 (LuckdrawOrderDao); state 0 待发货 1 待收货 2 已收货 5 未中奖
CREATE TABLE IF NOT EXISTS `luckdraw_order` (
  `luckdraw_order_id` int(11) NOT NULL AUTO_INCREMENT,
  `order_number` varchar(64) NOT NULL,
  `luckdraw_activity_id` int(11) NOT NULL,
  `user_id` bigint(20) NOT NULL,
  `prize_id` bigint(20) DEFAULT NULL,
  `address_id` bigint(20) DEFAULT NULL,
  `result` int(11) NOT NULL DEFAULT 0,
  `state` int(11) NOT NULL DEFAULT 0,
  `is_del` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`luckdraw_order_id`),
  UNIQUE KEY `uk_luckdraw_order_number` (`order_number`),
  KEY `idx_luckdraw_order_activity` (`luckdraw_activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 抽奖明细备份 (LuckyDetailDao)
CREATE TABLE IF NOT EXISTS `lucky_detail` (
  `lucky_detail_id` int(11) NOT NULL AUTO_INCREMENT,
  `luckdraw_activity_id` int(11) NOT NULL,
  `user_id` bigint(20) DEFAULT NULL,
  `address_id` bigint(20) DEFAULT NULL,
  `ip_addr` varchar(64) DEFAULT NULL,
  `prize_id` bigint(20) DEFAULT NULL,
  `ccs_sync_state` tinyint(1) DEFAULT NULL,
  `state` tinyint(1) DEFAULT NULL,
  `order_num` varchar(64) NOT NULL DEFAULT '',
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`lucky_detail_id`),
  KEY `idx_lucky_detail_activity` (`luckdraw_activity_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 一分夺宝 (OneScoreDao); state 0 未开始 1 已开始; delay = 满员后延迟开奖分钟数 ('0' 或空 = 立即开奖)
CREATE TABLE IF NOT EXISTS `one_score` (
  `one_score_id` int(11) NOT NULL AUTO_INCREMENT,
  `goods_id` bigint(20) NOT NULL,
  `total_person` int(11) NOT NULL DEFAULT 0,
  `pay_score` int(11) NOT NULL DEFAULT 1,
  `total_issue` int(11) NOT NULL DEFAULT 1,
  `begin_time` datetime NOT NULL,
  `province` varchar(64) NOT NULL DEFAULT '',
  `city` varchar(64) NOT NULL DEFAULT '',
  `country` varchar(64) NOT NULL DEFAULT '',
  `delay` varchar(16) NOT NULL DEFAULT '0',
  `state` int(11) NOT NULL DEFAULT 0,
  `sort` int(11) NOT NULL DEFAULT 0,
  `is_del` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`one_score_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 一分夺宝期数 (OneScoreIssueDao); state 0 进行中 1 已开奖 2 待开奖(延迟)
CREATE TABLE IF NOT EXISTS `one_score_issue` (
  `one_score_issue_id` int(11) NOT NULL AUTO_INCREMENT,
  `one_score_id` int(11) NOT NULL,
  `issue_number` int(11) NOT NULL DEFAULT 1,
  `luck_number` varchar(32) DEFAULT NULL,
  `lucky_order` varchar(32) DEFAULT NULL,
  `user_id` bigint(20) DEFAULT NULL,
  `jiashuju` int(11) NOT NULL DEFAULT 0,
  `state` int(11) NOT NULL DEFAULT 0,
  `is_del` int(11) NOT NULL DEFAULT 0,
  `delay_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`one_score_issue_id`),
  KEY `idx_one_score_issue` (`one_score_id`, `issue_number`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 一分夺宝订单 (OneScoreOrderDao); buy_number = 逗号分隔的号码; state 4 待开奖 0 中奖待发货 1 待收货 2 已收货
CREATE TABLE IF NOT EXISTS `one_score_order` (
  `one_score_order_id` int(11) NOT NULL AUTO_INCREMENT,
  `order_number` varchar(64) NOT NULL,
  `one_score_id` int(11) NOT NULL,
  `one_score_issue_id` int(11) NOT NULL,
  `issue_number` int(11) DEFAULT NULL,
  `user_id` bigint(20) NOT NULL,
  `address_id` bigint(20) DEFAULT NULL,
  `buy_number` text,
  `num` bigint(20) NOT NULL DEFAULT 0,
  `state` int(11) NOT NULL DEFAULT 4,
  `is_del` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`one_score_order_id`),
  UNIQUE KEY `uk_one_score_order_number` (`order_number`),
  KEY `idx_one_score_order_issue` (`one_score_issue_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 红包雨活动 (RedPacketActiveDao); status 0 未开始 1 进行中 2 已结束
CREATE TABLE IF NOT EXISTS `red_packet_active` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `room_id` int(11) NOT NULL,
  `name` varchar(100) NOT NULL DEFAULT '',
  `status` int(11) NOT NULL DEFAULT 0,
  `start_time` datetime NOT NULL,
  `end_time` datetime NOT NULL,
  `limit_reward` decimal(12,2) NOT NULL DEFAULT 0,
  `limit_reward_user` decimal(12,2) NOT NULL DEFAULT 0,
  `total` int(11) NOT NULL DEFAULT 0,
  `reward_id` int(11) DEFAULT NULL,
  `del_flag` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_red_packet_active_room` (`room_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 红包雨奖励 (RedPacketRewardDao); rows of one reward set share reward_id (red_packet_active.reward_id)
CREATE TABLE IF NOT EXISTS `red_packet_reward` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `reward_id` int(11) NOT NULL,
  `threshold` int(11) NOT NULL DEFAULT 0,
  `reward` decimal(12,2) NOT NULL DEFAULT 0,
  `probability` float NOT NULL DEFAULT 0,
  `num` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_red_packet_reward` (`reward_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 红包雨领取记录 (RedPacketRecordDao)
CREATE TABLE IF NOT EXISTS `red_packet_record` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `reward` decimal(12,2) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `active_id` int(11) NOT NULL,
  `room_id` int(11) NOT NULL DEFAULT 0,
  `user_id` bigint(20) NOT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_red_packet_record_user` (`user_id`, `active_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 红包兑换选项 (RedPacketExchangeDao)
CREATE TABLE IF NOT EXISTS `red_packet_exchange` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `name` varchar(100) NOT NULL DEFAULT '',
  `amount` decimal(12,2) NOT NULL DEFAULT 0,
  `credit` int(11) NOT NULL DEFAULT 0,
  `sort` int(11) NOT NULL DEFAULT 0,
  `del_flag` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 红包兑换订单 (RedPacketExchangeOrderDao); status 0 待发放
CREATE TABLE IF NOT EXISTS `red_packet_exchange_order` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `order_no` varchar(64) NOT NULL,
  `red_packet_id` int(11) NOT NULL DEFAULT 0,
  `subject` varchar(100) NOT NULL DEFAULT '',
  `amount` decimal(12,2) NOT NULL DEFAULT 0,
  `credit` int(11) NOT NULL DEFAULT 0,
  `user_id` bigint(20) NOT NULL,
  `phone` varchar(32) DEFAULT NULL,
  `username` varchar(100) DEFAULT NULL,
  `province` varchar(64) DEFAULT NULL,
  `city` varchar(64) DEFAULT NULL,
  `status` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_red_packet_exchange_order_no` (`order_no`),
  KEY `idx_red_packet_exchange_order_user` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 抽奖 (LotteryDao); status 1 开启 0 关闭
CREATE TABLE IF NOT EXISTS `lottery` (
  `id` varchar(32) NOT NULL,
  `name` varchar(100) NOT NULL DEFAULT '',
  `coin` int(11) NOT NULL DEFAULT 0,
  `begin_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `status` int(11) NOT NULL DEFAULT 1,
  `del_flag` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 抽奖奖品 (LotteryPrizeDao); stock -1 = 不限; probability 百分比
CREATE TABLE IF NOT EXISTS `lottery_prize` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `lottery_id` varchar(32) NOT NULL,
  `name` varchar(100) NOT NULL DEFAULT '',
  `icon` varchar(500) DEFAULT NULL,
  `type` varchar(32) DEFAULT NULL,
  `union_id` int(11) DEFAULT NULL,
  `is_virtual` tinyint(1) NOT NULL DEFAULT 0,
  `is_win` tinyint(1) NOT NULL DEFAULT 0,
  `stock` int(11) NOT NULL DEFAULT -1,
  `probability` decimal(8,4) NOT NULL DEFAULT 0,
  `hit` int(11) NOT NULL DEFAULT 0,
  `sort` int(11) NOT NULL DEFAULT 0,
  `del_flag` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_lottery_prize_lottery` (`lottery_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 抽奖记录 (LotteryRecordDao)
CREATE TABLE IF NOT EXISTS `lottery_record` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `order_no` varchar(64) NOT NULL,
  `lottery_id` varchar(32) NOT NULL,
  `lottery_name` varchar(100) DEFAULT NULL,
  `user_id` bigint(20) NOT NULL,
  `nick_name` varchar(100) DEFAULT NULL,
  `portrait` varchar(500) DEFAULT NULL,
  `prize_id` int(11) DEFAULT NULL,
  `prize_name` varchar(100) DEFAULT NULL,
  `prize_icon` varchar(500) DEFAULT NULL,
  `is_virtual` tinyint(1) NOT NULL DEFAULT 0,
  `is_win` tinyint(1) NOT NULL DEFAULT 0,
  `lottery_time` datetime DEFAULT NULL,
  `status` int(11) NOT NULL DEFAULT 0,
  `user_name` varchar(100) DEFAULT NULL,
  `phone` varchar(32) DEFAULT NULL,
  `province` varchar(64) DEFAULT NULL,
  `city` varchar(64) DEFAULT NULL,
  `district` varchar(64) DEFAULT NULL,
  `address` varchar(500) DEFAULT NULL,
  `delivery_address` varchar(500) DEFAULT NULL,
  `express_code` varchar(64) DEFAULT NULL,
  `express_no` varchar(64) DEFAULT NULL,
  `express_company` varchar(100) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_lottery_record_lottery` (`lottery_id`, `user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 直播 (LiveDao); id = 目睹直播 id; live_status 目睹直播状态; status 直播类型; secret 1 = 口令直播
CREATE TABLE IF NOT EXISTS `live` (
  `id` int(11) NOT NULL,
  `name` varchar(200) NOT NULL DEFAULT '',
  `cover` varchar(500) DEFAULT NULL,
  `start_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `live_status` int(11) NOT NULL DEFAULT 0,
  `status` int(11) NOT NULL DEFAULT 0,
  `secret` tinyint(1) NOT NULL DEFAULT 0,
  `check_code` varchar(64) DEFAULT NULL,
  `del_flag` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 微信红包 (WxRedpackageDao); id = 商户订单号; status -1 失败 0 待发放 1 已发放 2 已领取
CREATE TABLE IF NOT EXISTS `wx_redpackage` (
  `id` varchar(64) NOT NULL,
  `user_id` bigint(20) DEFAULT NULL,
  `target_type` varchar(32) NOT NULL,
  `target_id` varchar(64) NOT NULL,
  `mch_id` varchar(64) DEFAULT NULL,
  `app_id` varchar(64) DEFAULT NULL,
  `send_name` varchar(64) DEFAULT NULL,
  `openid` varchar(64) DEFAULT NULL,
  `amount` decimal(12,2) NOT NULL DEFAULT 0,
  `wishing` varchar(255) DEFAULT NULL,
  `activity_name` varchar(100) DEFAULT NULL,
  `remarks` varchar(255) DEFAULT NULL,
  `client_ip` varchar(64) DEFAULT NULL,
  `scene_id` varchar(64) DEFAULT NULL,
  `risk_info` varchar(255) DEFAULT NULL,
  `trade_no` varchar(64) DEFAULT NULL,
  `err_msg` varchar(255) DEFAULT NULL,
  `status` int(11) NOT NULL DEFAULT 0,
  `create_by` bigint(20) DEFAULT NULL,
  `update_by` bigint(20) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  `del_flag` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  UNIQUE KEY `idx_wx_redpackage_target` (`target_type`, `target_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== community
-- 社区分类 (CommunityTypeDao); parent_id 0 = 一级分类, status 1 = 已禁用
CREATE TABLE IF NOT EXISTS `community_type` (
  `community_type_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `parent_id` bigint(20) NOT NULL DEFAULT 0,
  `type_name` varchar(64) NOT NULL DEFAULT '',
  `status` int(11) NOT NULL DEFAULT 0,
  `sort` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`community_type_id`),
  KEY `idx_community_type_parent` (`parent_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 社区文章 (CommunityArticleDao); article_user_id 0/NULL = 官方
CREATE TABLE IF NOT EXISTS `community_article` (
  `community_article_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `article_user_id` bigint(20) DEFAULT NULL,
  `article_user_portrait` varchar(500) DEFAULT NULL,
  `article_title` varchar(255) NOT NULL DEFAULT '',
  `article_content` text,
  `photo_json` text,
  `article_type` int(11) NOT NULL DEFAULT 0,
  `visit_num` bigint(20) NOT NULL DEFAULT 0,
  `share_num` bigint(20) NOT NULL DEFAULT 0,
  `is_sticky` tinyint(1) NOT NULL DEFAULT 0,
  `is_del` tinyint(1) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`community_article_id`),
  KEY `idx_community_article_user` (`article_user_id`),
  KEY `idx_community_article_type` (`article_type`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 社区回复 (CommunityReplyDao)
CREATE TABLE IF NOT EXISTS `community_reply` (
  `community_reply_id` bigint(20) NOT NULL AUTO_INCREMENT,
  `article_id` bigint(20) NOT NULL,
  `user_id` bigint(20) NOT NULL,
  `user_nick_name` varchar(100) DEFAULT NULL,
  `user_portrait` varchar(500) DEFAULT NULL,
  `reply_content` text,
  `is_del` tinyint(1) NOT NULL DEFAULT 0,
  `target_user_del` tinyint(1) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`community_reply_id`),
  KEY `idx_community_reply_article` (`article_id`),
  KEY `idx_community_reply_user` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 社区消息 (CommunityMessageDao); type 1 回复, 2 分享, 3 点赞
CREATE TABLE IF NOT EXISTS `community_message` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `type` int(11) NOT NULL,
  `title` varchar(100) DEFAULT NULL,
  `content` varchar(500) DEFAULT NULL,
  `article_id` bigint(20) DEFAULT NULL,
  `is_del` tinyint(1) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_community_message_user` (`user_id`, `type`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 社区行为奖励金币规则 (CommunityArticleDao.getRule): coin 每次奖励, total_coin 每日上限
CREATE TABLE IF NOT EXISTS `community_rule` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `coin` int(11) NOT NULL DEFAULT 0,
  `total_coin` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 社区行为金币记录 (CommunityArticleCoinRecordDao); type 1 发帖, 2 回复, 3 点赞, 4 分享
CREATE TABLE IF NOT EXISTS `community_article_coin_record` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `coin` int(11) NOT NULL DEFAULT 0,
  `type` int(11) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_community_coin_record_user` (`user_id`, `create_time`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 社区玩家活动 (CommunityActivityDao); status 0 未开始, 1 进行中, 2 已结束; works_type 0 图, 1 视频, 2 文章链接
CREATE TABLE IF NOT EXISTS `community_activity` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `title` varchar(255) NOT NULL DEFAULT '',
  `image` varchar(500) DEFAULT NULL,
  `rule` text,
  `coin` int(11) NOT NULL DEFAULT 0,
  `works_type` int(11) NOT NULL DEFAULT 0,
  `status` int(11) NOT NULL DEFAULT 0,
  `join_number` int(11) NOT NULL DEFAULT 0,
  `look_num` int(11) NOT NULL DEFAULT 0,
  `ballot_num` int(11) NOT NULL DEFAULT 0,
  `start_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `ballot_start_time` datetime DEFAULT NULL,
  `upload_end_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 社区活动报名作品 (CommunityActivityUserDao); status 1 正常(可投票), 2 拒绝
CREATE TABLE IF NOT EXISTS `community_activity_user` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `community_activity_id` int(11) NOT NULL,
  `number` int(11) NOT NULL DEFAULT 0,
  `works_type` int(11) NOT NULL DEFAULT 0,
  `works` text,
  `description` varchar(1000) DEFAULT '',
  `name` varchar(100) DEFAULT NULL,
  `phone` varchar(32) DEFAULT NULL,
  `address_id` bigint(20) DEFAULT NULL,
  `status` int(11) NOT NULL DEFAULT 1,
  `ballot_num` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_community_activity_user_activity` (`community_activity_id`),
  KEY `idx_community_activity_user_user` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 社区活动投票记录 (CommunityActivityBallotDao); is_del 1 = 用户从"我喜欢"里删除
CREATE TABLE IF NOT EXISTS `community_activity_ballot` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) NOT NULL,
  `community_activity_user_id` bigint(20) NOT NULL,
  `is_del` tinyint(1) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_community_ballot_user` (`user_id`, `create_time`),
  KEY `idx_community_ballot_works` (`community_activity_user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== shops
-- Offline shops, cards, anti-fake codes and shop lotteries (helper "shops")

-- 门店小程序消费者 (ConsumerDao)
CREATE TABLE IF NOT EXISTS `consumer` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `phone` varchar(20) NOT NULL DEFAULT '',
  `nick_name` varchar(100) NOT NULL DEFAULT '',
  `avatar` varchar(500) NOT NULL DEFAULT '',
  `gender` int(11) NOT NULL DEFAULT 0,
  `province` varchar(50) NOT NULL DEFAULT '',
  `city` varchar(50) NOT NULL DEFAULT '',
  `weapp_openid` varchar(64) DEFAULT NULL,
  `inviter_id` bigint(20) NOT NULL DEFAULT 0,
  `invite_shop_id` int(11) NOT NULL DEFAULT 0,
  `coin` int(11) NOT NULL DEFAULT 0,
  `credit` int(11) NOT NULL DEFAULT 0,
  `status` int(11) NOT NULL DEFAULT 1,
  `last_login_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_consumer_openid` (`weapp_openid`),
  KEY `idx_consumer_phone` (`phone`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 门店 (ShopDao); user_id is the shop clerk's member account, ccs_trader_id the CCS trader of anti-fake codes
CREATE TABLE IF NOT EXISTS `shop` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `user_id` bigint(20) DEFAULT NULL,
  `agent_id` int(11) DEFAULT NULL,
  `ccs_trader_id` varchar(50) DEFAULT NULL,
  `name` varchar(100) NOT NULL DEFAULT '',
  `province` varchar(50) NOT NULL DEFAULT '',
  `city` varchar(50) NOT NULL DEFAULT '',
  `district` varchar(50) NOT NULL DEFAULT '',
  `address` varchar(255) NOT NULL DEFAULT '',
  `longitude` double DEFAULT NULL,
  `latitude` double DEFAULT NULL,
  `del_flag` tinyint(4) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_shop_user` (`user_id`),
  KEY `idx_shop_trader` (`ccs_trader_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 门店活动 (ShopActivityDao)
CREATE TABLE IF NOT EXISTS `shop_activity` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `shop_id` int(11) NOT NULL,
  `template_id` int(11) DEFAULT NULL,
  `card_template_id` bigint(20) DEFAULT NULL,
  `card_status` int(11) NOT NULL DEFAULT 0,
  `card_receive_limit` int(11) NOT NULL DEFAULT 1,
  `share_reward_coin` int(11) NOT NULL DEFAULT 0,
  `received_reward_coin` int(11) NOT NULL DEFAULT 0,
  `consumed_reward_coin` int(11) NOT NULL DEFAULT 0,
  `checker_reward_coin` int(11) NOT NULL DEFAULT 0,
  `cover` varchar(500) NOT NULL DEFAULT '',
  `playbill` varchar(500) NOT NULL DEFAULT '',
  `status` int(11) NOT NULL DEFAULT 1,
  `end_time` datetime DEFAULT NULL,
  `del_flag` tinyint(4) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_shop_activity_shop` (`shop_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 门店活动任务 (ShopActivityAssignmentDao); status -1 expired, 0 in progress, 1 done
CREATE TABLE IF NOT EXISTS `shop_activity_assignment` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `activity_id` int(11) DEFAULT NULL,
  `template_id` int(11) DEFAULT NULL,
  `shop_id` int(11) DEFAULT NULL,
  `consumer_id` bigint(20) DEFAULT NULL,
  `open_id` varchar(64) DEFAULT NULL,
  `sharer_user_id` bigint(20) DEFAULT NULL,
  `step` int(11) NOT NULL DEFAULT 0,
  `coin` int(11) NOT NULL DEFAULT 0,
  `status` int(11) NOT NULL DEFAULT 0,
  `expired_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_saa_template` (`template_id`,`shop_id`,`consumer_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 卡券模板 (ShopCardTemplateDao); status 1 on sale
CREATE TABLE IF NOT EXISTS `shop_card_template` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `card_name` varchar(100) NOT NULL DEFAULT '',
  `card_cover` varchar(500) NOT NULL DEFAULT '',
  `card_color` varchar(20) NOT NULL DEFAULT '',
  `card_type` varchar(30) NOT NULL DEFAULT '',
  `card_threshold` decimal(10,2) NOT NULL DEFAULT 0.00,
  `card_reduction` decimal(10,2) NOT NULL DEFAULT 0.00,
  `brand_id` int(11) DEFAULT NULL,
  `card_description` varchar(1000) NOT NULL DEFAULT '',
  `card_date_type` varchar(50) NOT NULL DEFAULT 'DATE_TYPE_FIX_TERM',
  `card_begin_time` datetime DEFAULT NULL,
  `card_end_time` datetime DEFAULT NULL,
  `card_fixed_term` int(11) NOT NULL DEFAULT 0,
  `receive_limit` int(11) NOT NULL DEFAULT 1,
  `status` int(11) NOT NULL DEFAULT 1,
  `del_flag` tinyint(4) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 卡券 (CardDao); status 0 unused, 1 used, 2 expired
CREATE TABLE IF NOT EXISTS `card` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `consumer_id` bigint(20) DEFAULT NULL,
  `sharer_user_id` bigint(20) DEFAULT NULL,
  `check_user_id` bigint(20) DEFAULT NULL,
  `shop_id` int(11) DEFAULT NULL,
  `activity_id` int(11) DEFAULT NULL,
  `card_template_id` bigint(20) DEFAULT NULL,
  `name` varchar(100) NOT NULL DEFAULT '',
  `cover` varchar(500) NOT NULL DEFAULT '',
  `color` varchar(20) NOT NULL DEFAULT '',
  `type` varchar(30) NOT NULL DEFAULT '',
  `threshold` decimal(10,2) DEFAULT NULL,
  `reduction` decimal(10,2) DEFAULT NULL,
  `brand_id` int(11) DEFAULT NULL,
  `description` varchar(1000) NOT NULL DEFAULT '',
  `code` varchar(32) NOT NULL,
  `status` int(11) NOT NULL DEFAULT 0,
  `begin_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `consume_time` datetime DEFAULT NULL,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  `del_flag` tinyint(4) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_card_code` (`shop_id`,`code`),
  KEY `idx_card_consumer` (`consumer_id`,`card_template_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 防伪码查询 (ShopAntifakeDao); id is the anti-fake code
CREATE TABLE IF NOT EXISTS `shop_antifake` (
  `id` varchar(32) NOT NULL,
  `ccs_agent_id` varchar(50) DEFAULT NULL,
  `ccs_agent_name` varchar(100) DEFAULT NULL,
  `ccs_trader_id` varchar(50) DEFAULT NULL,
  `ccs_trader_name` varchar(100) DEFAULT NULL,
  `ccs_brand_name` varchar(100) DEFAULT NULL,
  `province` varchar(50) DEFAULT NULL,
  `city` varchar(50) DEFAULT NULL,
  `ccs_model` varchar(100) DEFAULT NULL,
  `ccs_color` varchar(100) DEFAULT NULL,
  `shop_id` int(11) DEFAULT NULL,
  `consumer_id` bigint(20) DEFAULT NULL,
  `query_num` int(11) DEFAULT NULL,
  `lottery_ticket` int(11) NOT NULL DEFAULT 0,
  `remain_ticket` int(11) DEFAULT NULL,
  `lottery_status` int(11) DEFAULT NULL,
  `last_query_time` datetime DEFAULT NULL,
  `last_lottery_time` datetime DEFAULT NULL,
  `customizable` tinyint(1) DEFAULT NULL,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 消费者收货地址 (ShopConsumerContactDao)
CREATE TABLE IF NOT EXISTS `shop_consumer_contact` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `consumer_id` bigint(20) NOT NULL,
  `username` varchar(50) NOT NULL DEFAULT '',
  `phone` varchar(20) NOT NULL DEFAULT '',
  `province` varchar(50) NOT NULL DEFAULT '',
  `city` varchar(50) NOT NULL DEFAULT '',
  `district` varchar(50) NOT NULL DEFAULT '',
  `address` varchar(255) NOT NULL DEFAULT '',
  `longitude` double DEFAULT NULL,
  `latitude` double DEFAULT NULL,
  `is_default` tinyint(1) NOT NULL DEFAULT 0,
  `del_flag` tinyint(4) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_scc_consumer` (`consumer_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 门店抽奖 (ShopLotteryDao); id lists are comma-wrapped (",3,7,"), status 1 open, 0 closed
CREATE TABLE IF NOT EXISTS `shop_lottery` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `name` varchar(100) NOT NULL DEFAULT '',
  `ticket` int(11) NOT NULL DEFAULT 1,
  `customized` int(11) DEFAULT NULL,
  `brand_category_ids` varchar(500) DEFAULT NULL,
  `shop_ids` varchar(2000) DEFAULT NULL,
  `district` varchar(1000) DEFAULT NULL,
  `city` varchar(1000) DEFAULT NULL,
  `province` varchar(1000) DEFAULT NULL,
  `agent_ids` varchar(1000) DEFAULT NULL,
  `begin_time` datetime DEFAULT NULL,
  `end_time` datetime DEFAULT NULL,
  `status` int(11) NOT NULL DEFAULT 1,
  `del_flag` tinyint(4) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 门店抽奖奖品 (ShopLotteryPrizeDao); stock -1 unlimited, probability in percent
CREATE TABLE IF NOT EXISTS `shop_lottery_prize` (
  `id` int(11) NOT NULL AUTO_INCREMENT,
  `lottery_id` int(11) NOT NULL,
  `name` varchar(100) NOT NULL DEFAULT '',
  `icon` varchar(500) NOT NULL DEFAULT '',
  `type` varchar(30) NOT NULL DEFAULT '',
  `union_id` bigint(20) DEFAULT NULL,
  `is_virtual` tinyint(1) NOT NULL DEFAULT 0,
  `is_win` tinyint(1) NOT NULL DEFAULT 0,
  `stock` int(11) NOT NULL DEFAULT -1,
  `probability` decimal(10,4) NOT NULL DEFAULT 0.0000,
  `hit` int(11) NOT NULL DEFAULT 0,
  `del_flag` tinyint(4) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_slp_lottery` (`lottery_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 门店抽奖记录 (ShopLotteryRecordDao); status -1 to receive, 0 receiving/sent, 1 received
CREATE TABLE IF NOT EXISTS `shop_lottery_record` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `order_no` varchar(50) NOT NULL DEFAULT '',
  `lottery_id` int(11) DEFAULT NULL,
  `lottery_name` varchar(100) NOT NULL DEFAULT '',
  `shop_id` int(11) DEFAULT NULL,
  `consumer_id` bigint(20) DEFAULT NULL,
  `avatar` varchar(500) NOT NULL DEFAULT '',
  `nick_name` varchar(100) NOT NULL DEFAULT '',
  `antifake` varchar(32) DEFAULT NULL,
  `prize_id` int(11) DEFAULT NULL,
  `prize_name` varchar(100) NOT NULL DEFAULT '',
  `prize_icon` varchar(500) NOT NULL DEFAULT '',
  `prize_type` varchar(30) NOT NULL DEFAULT '',
  `prize_value` varchar(100) NOT NULL DEFAULT '',
  `is_virtual` tinyint(1) NOT NULL DEFAULT 0,
  `is_win` tinyint(1) NOT NULL DEFAULT 0,
  `lottery_time` datetime DEFAULT NULL,
  `status` int(11) NOT NULL DEFAULT -1,
  `user_name` varchar(50) NOT NULL DEFAULT '',
  `phone` varchar(20) NOT NULL DEFAULT '',
  `province` varchar(50) NOT NULL DEFAULT '',
  `city` varchar(50) NOT NULL DEFAULT '',
  `district` varchar(50) NOT NULL DEFAULT '',
  `address` varchar(255) NOT NULL DEFAULT '',
  `delivery_address` varchar(500) NOT NULL DEFAULT '',
  `express_code` varchar(50) NOT NULL DEFAULT '',
  `express_no` varchar(50) NOT NULL DEFAULT '',
  `express_company` varchar(50) NOT NULL DEFAULT '',
  `send_time` datetime DEFAULT NULL,
  `del_flag` tinyint(4) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_slr_lottery` (`lottery_id`),
  KEY `idx_slr_consumer` (`consumer_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 门店抽奖券 (ShopLotteryTicketDao): one row per consumer and shop
CREATE TABLE IF NOT EXISTS `shop_lottery_ticket` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `consumer_id` bigint(20) NOT NULL,
  `shop_id` int(11) NOT NULL,
  `lottery_ticket` int(11) NOT NULL DEFAULT 0,
  `total_lottery_ticket` int(11) NOT NULL DEFAULT 0,
  `create_time` datetime DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_slt_shop_consumer` (`shop_id`,`consumer_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== tasks
-- 微页面 (MicroPageDao); app_id and channel pick a page by channel (MicroPageDao.findByChannel,
-- ModuleSingleDao.findByChannel), shop_id a page of an offline shop (MicroPageDao.find)
CREATE TABLE IF NOT EXISTS `micro_page` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `app_id` varchar(64) DEFAULT NULL,
  `channel` varchar(64) DEFAULT NULL,
  `shop_id` int(11) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_micro_page_channel` (`channel`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 页面模块 (PageModuleDao); type = a ModuleType name; id is the module_id of the module tables below
CREATE TABLE IF NOT EXISTS `page_module` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `page_id` bigint(20) NOT NULL,
  `type` varchar(32) NOT NULL,
  `name` varchar(100) DEFAULT NULL,
  `displayorder` int(11) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_page_module_page` (`page_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 招牌模块 (ModuleSignDao), one row per module; event_type: see BaseModuleEventEntity.TYPE_*
CREATE TABLE IF NOT EXISTS `module_sign` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `image` varchar(500) DEFAULT NULL,
  `event_type` varchar(32) DEFAULT NULL,
  `target_id` bigint(20) DEFAULT NULL,
  `target_name` varchar(255) DEFAULT NULL,
  `link` varchar(500) DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_module_sign_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 单图模块 (ModuleSingleDao), one row per module
CREATE TABLE IF NOT EXISTS `module_single` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `image` varchar(500) DEFAULT NULL,
  `event_type` varchar(32) DEFAULT NULL,
  `target_id` bigint(20) DEFAULT NULL,
  `target_name` varchar(255) DEFAULT NULL,
  `link` varchar(500) DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_module_single_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 轮播图 (ModuleSlideDao), several slides per module
CREATE TABLE IF NOT EXISTS `module_slide` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `image` varchar(500) DEFAULT NULL,
  `displayorder` int(11) DEFAULT NULL,
  `event_type` varchar(32) DEFAULT NULL,
  `target_id` bigint(20) DEFAULT NULL,
  `target_name` varchar(255) DEFAULT NULL,
  `link` varchar(500) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_module_slide_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 滑动模块 (ModuleScrollerDao), several items per module
CREATE TABLE IF NOT EXISTS `module_scroller` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `image` varchar(500) DEFAULT NULL,
  `displayorder` int(11) DEFAULT NULL,
  `event_type` varchar(32) DEFAULT NULL,
  `target_id` bigint(20) DEFAULT NULL,
  `target_name` varchar(255) DEFAULT NULL,
  `link` varchar(500) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_module_scroller_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 多图模块 (ModuleMultiDao), one row per module; images: image urls, comma-separated
CREATE TABLE IF NOT EXISTS `module_multi` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `images` text,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_module_multi_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 楼层模块 (ModuleFloorDao): the first num goods of goods group group_id
CREATE TABLE IF NOT EXISTS `module_floor` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `group_id` int(11) NOT NULL,
  `num` int(11) NOT NULL DEFAULT 4,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_module_floor_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 分组模块 (ModuleGroupDao): goods groups (goods_group) shown by a module
CREATE TABLE IF NOT EXISTS `module_group` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `group_id` int(11) NOT NULL,
  `displayorder` int(11) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_module_group_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 多行文本 (ModuleTextareaDao), one row per module
CREATE TABLE IF NOT EXISTS `module_textarea` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `content` text,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_module_textarea_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 富文本 (ModuleRichtextDao), one row per module
CREATE TABLE IF NOT EXISTS `module_richtext` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `content` mediumtext,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_module_richtext_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 视频模块 (ModuleVideoDao), one row per module
CREATE TABLE IF NOT EXISTS `module_video` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `url` varchar(500) DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_module_video_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 帖子模块 (ModuleArticleDao): a community_article shown by a module
CREATE TABLE IF NOT EXISTS `module_article` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `module_id` bigint(20) NOT NULL,
  `article_id` bigint(20) NOT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_module_article_module` (`module_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

