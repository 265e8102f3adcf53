/*
 * Records a user's vote for an activity entry, and removes votes. A vote must pass, in this order,
 * the checks on the entry, the start time, the status and the per-user limits. It then inserts the
 * vote, raises the vote counts of the entry and of the activity, and credits the activity's coin
 * reward to the voter, all in one transaction.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.CommunityActivityBallotDao;
import com.crawler.horien.dao.CommunityActivityDao;
import com.crawler.horien.dao.CommunityActivityUserDao;
import com.crawler.horien.dao.UserDao;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.CommunityActivity;
import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.service.CommunityActivityBallotService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.BallotResultVo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
public class CommunityActivityBallotServiceImpl implements CommunityActivityBallotService {

    @Autowired
    private CommunityActivityUserDao communityActivityUserDao;
    @Autowired
    private CommunityActivityBallotDao communityActivityBallotDao;
    @Autowired
    private CommunityActivityDao communityActivityDao;
    @Autowired
    private UserDao userDao;
    @Autowired
    private UserService userService;

    @Override
    @Transactional
    public BallotResultVo ballot(Long worksId, Long userId) {
        //活动开放时间  '投票开始时间',
        CommunityActivityUser ac = communityActivityUserDao.get(worksId);
        Assert.notNull(ac, "该作品不存在，请刷新重试");
        CommunityActivity communityActivity = communityActivityDao.get(ac.getCommunityActivityId());
        // A null ballot start time places no restriction; otherwise voting before that instant is
        // refused.
        if(communityActivity.getBallotStartTime()!=null && communityActivity.getBallotStartTime().getTime()>new Date().getTime()){
            throw new SimpleException("投票还未开始");
        }
        Assert.notNull(ac.getStatus(), "该作品不存在，请刷新重试");
        Assert.state(ac.getStatus().equals(1), "活动已结束了哦");
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("communityActivityUserId", worksId);
        //检测是否上限
        int hasBallotTimes = communityActivityBallotDao.checkBallotNum(map);
        Assert.state(hasBallotTimes < Constant.BALLOT_TIMES, "每天最多只能投三票哦");
        // A second vote for the same entry is refused whenever checkHasBallot returns anything but
        // 0, even when the overall limit has not been reached.
        Assert.state(communityActivityBallotDao.checkHasBallot(map).equals(0), "同一个作品一天只能投一票哦");

        BallotResultVo result = new BallotResultVo();
        //如果没有投票,那么新增一票
        communityActivityBallotDao.insert(map);
        //更新作品投票次数
        communityActivityUserDao.updateBallot(worksId);
        //更新动态圈投票次数
        communityActivityDao.updateBallotNum(ac.getCommunityActivityId());
        //给用户添加积分
        CacheUser user = userService.getFromCache(userId);
        // The reward is the activity's coin value, credited through updateCoin on the cached user.
        userService.updateCoin(user, communityActivity.getCoin());
        // The remaining count includes the vote just cast: with a limit of 3 and one earlier vote,
        // remain is 3 - 1 - 1 = 1.
        result.setRemain(Constant.BALLOT_TIMES - hasBallotTimes - 1);
        result.setCoin(communityActivity.getCoin());
        return result;
    }

	@Override
	public void delBallotWorks(String ids, Long userId) {
		//删除投票作品
		Map<String, Object> map = new HashMap<>();
		// ids goes to the DAO unsplit, as one string, together with the user id.
		map.put("userId",userId);
		map.put("ids",ids);
		//删除我的投票
		communityActivityBallotDao.delBallotWorks(map);
	}

}
