/*
 * Mutable bean for a lucky-draw activity: state, begin and end times, points cost per draw and its
 * prize list.
 */
package com.crawler.horien.vo;

import com.crawler.horien.model.Prize;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LuckdrawActivityVo {
    private Integer luckdrawActivityId;

    //状态 0->未开始 1->进行中 2->已结束 3->无活动 5->活动已结束
    private Integer state;

    private Date beginTime;

    private Date endTime;

    //每次抽奖花费积分
    private Integer costScore;

    private List<Prize> prizeList;
}
