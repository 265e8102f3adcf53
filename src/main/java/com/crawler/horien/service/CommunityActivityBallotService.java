package com.crawler.horien.service;

import com.crawler.horien.vo.BallotResultVo;

/**
 * ballot returns a BallotResultVo, while delBallotWorks identifies votes by a String record.
 */
public interface CommunityActivityBallotService {
    /**
     *  投票
     * @param worksId
     * @param userId
     */
    BallotResultVo ballot(Long worksId,Long userId);

    /**
     * 作者删除投票信息
     * @param record
     * @param userId
     */
    void delBallotWorks(String record, Long userId);
}
