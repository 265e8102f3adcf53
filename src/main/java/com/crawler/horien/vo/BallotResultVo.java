/*
 * Carries a ballot outcome: how many 天南星 remain, how many were spent, and a success flag that
 * starts true.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BallotResultVo {
    //剩余几碗天南星
    private int remain;

    //消耗几碗天南星
    private int coin;

    @Deprecated
    private boolean success = true;
}
