/*
 * Handles community articles and replies between request DTOs and several DAOs. Reading one
 * article also raises its visit count and writes it back, so each read is a write too. Saving an
 * article first rejects disabled topics and then adds image width and height for photos hosted on
 * the QiNiuUtils domain before inserting. Partial updates load the stored row, overlay only the
 * non-empty DTO fields and write it back. The remaining methods pass search maps or user ids
 * straight to the type, article and reply DAOs.
 */
package com.crawler.horien.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.dao.CommunityArticleDao;
import com.crawler.horien.dao.CommunityLikeDao;
import com.crawler.horien.dao.CommunityReplyDao;
import com.crawler.horien.dao.CommunityTypeDao;
import com.crawler.horien.dto.CommunityArticleDto;
import com.crawler.horien.dto.CommunityReplyDto;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityReply;
import com.crawler.horien.model.CommunityRule;
import com.crawler.horien.model.CommunityType;
import com.crawler.horien.service.CommunityService;
import com.crawler.horien.vo.CommunityArticleVo;
import com.crawler.horien.vo.CommunityReplyVo;
import com.crawler.horien.vo.CommunityTypeVo;
import com.crawler.res.utils.QiNiuUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class CommunityServiceImpl implements CommunityService {
    @Resource
    private CommunityTypeDao communityTypeDao;
    @Resource
    private CommunityArticleDao communityArticleDao;
    @Resource
    private CommunityReplyDao communityReplyDao;

    @Resource
    private CommunityLikeDao communityLikeDao;

    @Override
    public CommunityArticleVo getArticle(Long articleId, Long userId) {
        // 1. 查询文章
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("communityArticleId", articleId);
        // The DAO query receives articleId and userId under the keys "communityArticleId" and
        // "userId", so those key names must match the mapper's parameters.
        CommunityArticleVo vo = communityArticleDao.selectVoByPrimaryKey(map);
        if (vo == null) {
            return null;
        }
        // 2. 访问数量+1
        vo.setVisit_num(vo.getVisit_num() + 1);

        // The returned vo already carries the incremented count, so the caller sees the visit it
        // just made, e.g. 41 stored becomes 42 both in the database and in the response.
        communityArticleDao.updateByVo(vo);
        return vo;
    }

    @Override
    public List<CommunityTypeVo> findCommunityTypeList(Map<String, Object> searchDto) {
        return communityTypeDao.selectList(searchDto);
    }

    @Override
    public List<CommunityArticleVo> findArticleList(Map<String, Object> searchDto) {
        return communityArticleDao.selectCommunityArticleList(searchDto);
    }

    @Override
    public CommunityArticle savaArticle(CommunityArticleDto articleDto) {
        // 1. 验证
        if (StringUtils.isNotBlank(articleDto.getArticleType()) && !articleDto.getArticleType().equals("0")) {
            // A type of "0" or a blank type skips this check. Any other text goes through
            // Long.valueOf, so a non-numeric type throws NumberFormatException before anything is
            // saved.
            CommunityType communityType = communityTypeDao.selectByPrimaryKey(Long.valueOf(articleDto.getArticleType()));
            // A topic whose status equals 1 blocks the save with the "disabled" message. A type id
            // with no matching row passes the check.
            if (communityType != null && communityType.getStatus().equals(1)) {
                throw new RuntimeException("该话题已被禁用，请刷新重试");
            }
        }
        // 2. 数据转换
        CommunityArticle article = new CommunityArticle();
        // Long.parseLong throws for a null or non-numeric author id, and the request ends before
        // any insert.
        article.setArticleUserId(Long.parseLong(articleDto.getArticleUserId()));
        article.setArticleTitle(articleDto.getArticleTitle());
        article.setArticleContent(articleDto.getArticleContent());
        JSONArray photoJson = articleDto.getPhotoJson();
        if (photoJson != null) {
            for (int i = 0; i < photoJson.size(); i++) {
                JSONObject photo = photoJson.getJSONObject(i);
                String photoUrl = photo.getString("photo_url");
                // Only URLs that start with QiNiuUtils.DOMAIN trigger an imageInfo lookup. Other
                // photos, and entries with no "photo_url", are kept without width or height.
                if (photoUrl != null && photoUrl.startsWith(QiNiuUtils.DOMAIN)) {
                    net.sf.json.JSONObject jsonObject = QiNiuUtils.imageInfo(photoUrl);
                    photo.put("width", jsonObject.get("width"));
                    photo.put("height", jsonObject.get("height"));
                    photoJson.set(i, photo);
                }
            }
        }
        // A missing photo list is stored as null rather than as an empty JSON array.
        article.setPhotoJson(photoJson == null ? null : photoJson.toJSONString());
        if (StringUtils.isNotBlank(articleDto.getArticleType())) {
            // Here the type is trimmed before parsing, and "0" is stored as 0 even though it
            // skipped validation. For example " 3 " becomes 3.
            article.setArticleType(Integer.parseInt(articleDto.getArticleType().trim()));
        }
        article.setCreateTime(new Date());
        article.setArticleUserPortrait(articleDto.getArticleUserPortrait());

        // 3. 入库
        communityArticleDao.insertSelective(article);
        return article;
    }

    @Override
    public List<CommunityReplyVo> findArticleReplyList(Map<String, Object> map) {
        return communityReplyDao.selectReplyList(map);
    }

    @Override
    public CommunityReplyDto savaArticleReply(CommunityReplyDto replyDto) {
        // 1. 数据转换
        CommunityReply articleReply = new CommunityReply();
        // Both ids arrive as strings and are parsed here. A non-numeric value throws
        // NumberFormatException before the insert.
        articleReply.setArticleId(Long.parseLong(replyDto.getArticleId()));
        articleReply.setUserId(Long.parseLong(replyDto.getArticleUserId()));
        articleReply.setUserNickName(replyDto.getUserNickName());
        articleReply.setUserPortrait(replyDto.getUserPortrait());
        articleReply.setReplyContent(replyDto.getReplyContent());
        articleReply.setCreateTime(new Date());
        // New replies always start with the target-user-deleted flag set to false.
        articleReply.setTargetUserDel(false);
        // 2. 入库
        communityReplyDao.insertSelective(articleReply);
        // 3. 返回
        replyDto.setCommunityReplyId(articleReply.getCommunityReplyId() + "");
        replyDto.setCreateTime(articleReply.getCreateTime());
        return replyDto;
    }

    @Override
    public void updateArticle(CommunityArticleDto articleDto) {
        // An unknown article id makes the method do nothing, with no error raised.
        CommunityArticle article = communityArticleDao
                .selectByPrimaryKey(Long.parseLong(articleDto.getCommunityArticleId()));
        if (article != null) {
            // 1. 更新要修改的内容
            if (!com.crawler.utils.StringUtils.isNullOrEmpty(articleDto.getArticleContent())) {
                article.setArticleContent(articleDto.getArticleContent());
            }
            if (!com.crawler.utils.StringUtils.isNullOrEmpty(articleDto.getArticleTitle())) {
                article.setArticleTitle(articleDto.getArticleTitle());
            }
            if (!com.crawler.utils.StringUtils.isNullOrEmpty(articleDto.getArticleType())) {
                article.setArticleType(Integer.parseInt(articleDto.getArticleType()));
            }
            if (articleDto.getPhotoJson() != null) {
                article.setPhotoJson(articleDto.getPhotoJson().toJSONString());
            }
            if (articleDto.getShareNum() != null) {
                // The DTO's share count acts only as a flag. Any non-null value adds exactly one,
                // so stored 10 becomes 11 whether the DTO holds 1 or 5.
                article.setShareNum(article.getShareNum() + 1);
            }
            if (articleDto.getVisitNum() != null) {
                // Visit count follows the same rule as shares: a non-null DTO value raises the
                // stored count by one.
                article.setVisitNum(article.getVisitNum() + 1);
            }
            // 2. 更新数据库
            communityArticleDao.updateBySelective(article);
        }
    }

    @Override
    public List<CommunityArticleVo> findArticleLikeList(Map<String, Object> map) {
        return communityArticleDao.selectCommunityArticleLikeList(map);
    }

    @Override
    public CommunityArticle findById(String id) {
        // The id arrives as a string, and a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        return communityArticleDao.selectByPrimaryKey(Long.valueOf(id));
    }

    @Override
    public void updateShareNum(Long id) {
        communityArticleDao.updateShareNum(id);
    }

    @Override
    public CommunityRule getRule() {
        return communityArticleDao.getRule();
    }

    @Override
    public Integer viewCount(Long userId) {
        return communityArticleDao.getViewCount(userId);
    }

    @Override
    public Integer articleCount(Long userId) {
        return communityArticleDao.getArticleCount(userId);
    }

    @Override
    public List<CommunityArticle> findArticleListByUserId(Long userId) {
        return communityArticleDao.findArticleListByUserId(userId);
    }

    @Override
    public List<CommunityReply> findReplyArticleList(Long userId) {
        return communityReplyDao.findReplyArticleList(userId);
    }

    @Override
    public List<CommunityArticle> findReplyArticleListByUserId(Long userId, String replyIds) {
        // replyIds is passed to the DAO as one unsplit string, and its format is decided by the
        // mapper query.
        return communityArticleDao.findReplyArticleListByUserId(userId, replyIds);
    }

    @Override
    public List<CommunityReply> findReply(Long userId) {
        return communityReplyDao.findReply(userId);
    }

    @Override
    public List<CommunityArticle> findShareArticleListByUserId(Long userId, String shareIds) {
        return communityArticleDao.findShareArticleListByUserId(userId, shareIds);
    }

}
