/*
 * Builds a micro page for display: get loads the page row and attaches the JSON array that
 * getModules builds. For each module row of the page, getModules writes the shared keys type,
 * name, displayorder and module_id. It then uses the module's type to fetch that type's own record
 * through the matching service, and either merges the record's fields into the module object or
 * adds them under items, groups or article. Floor modules also pull a goods list, and article
 * modules pull the full community article for the current user.
 */
package com.crawler.horien.module.service;

import com.crawler.horien.community.service.CommunityArticleService;
import com.crawler.horien.community.vo.CommunityArticleVo;
import com.crawler.horien.module.dao.MicroPageDao;
import com.crawler.horien.module.entity.MicroPage;
import com.crawler.horien.module.entity.ModuleArticle;
import com.crawler.horien.module.entity.ModuleFloor;
import com.crawler.horien.module.entity.ModuleGroup;
import com.crawler.horien.module.entity.ModuleMulti;
import com.crawler.horien.module.entity.ModuleRichtext;
import com.crawler.horien.module.entity.ModuleScroller;
import com.crawler.horien.module.entity.ModuleSign;
import com.crawler.horien.module.entity.ModuleSingle;
import com.crawler.horien.module.entity.ModuleSlide;
import com.crawler.horien.module.entity.ModuleTextarea;
import com.crawler.horien.module.entity.ModuleVideo;
import com.crawler.horien.module.entity.PageModule;
import com.crawler.horien.module.enums.ModuleType;
import com.crawler.horien.service.GoodsService;
import com.crawler.horien.vo.GoodsListVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.BeanUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MicroPageService {

	@Resource
	private MicroPageDao microPageDao;

	@Autowired
	private PageModuleService pageModuleService;
	@Autowired
	private ModuleSignService moduleSignService;
	@Autowired
	private ModuleSingleService moduleSingleService;
	@Autowired
	private ModuleScrollerService moduleScrollerService;
	@Autowired
	private ModuleTextareaService moduleTextareaService;
	@Autowired
	private ModuleRichtextService moduleRichtextService;
	@Autowired
	private ModuleVideoService moduleVideoService;
	@Autowired
	private ModuleArticleService moduleArticleService;
	@Autowired
	private CommunityArticleService communityArticleService;
	@Autowired
	private ModuleMultiService moduleMultiService;
	@Autowired
	private ModuleFloorService moduleFloorService;
	@Autowired
	private ModuleSlideService moduleSlideService;
	@Autowired
	private ModuleGroupService moduleGroupService;
	@Autowired
	private GoodsService goodsService;
	
	/**
	 * Returns null when no page has this id; otherwise the page carries the modules found under
	 * the same id.
	 */
	public MicroPage get(Long id){
		MicroPage microPage = microPageDao.get(id);
		if(microPage != null){
			microPage.setModules(this.getModules(id));
		}
		return microPage;
	}
	
	/**
	 * Modules come out in the order findByPageId returns them, and displayorder is copied but not
	 * used for sorting here. An empty list gives an empty array.
	 */
	public JSONArray getModules(Long pageId){
		JSONArray modules = new JSONArray(); // 所有内容
		List<PageModule> list = pageModuleService.findByPageId(pageId);
		for(PageModule pageModule : list){
			// The page-module row's own id is the key that each type-specific table is searched
			// by.
			Long moduleId = pageModule.getId();
			// valueOf throws IllegalArgumentException if the stored type is not exactly a constant
			// name, for example if the letter case differs. The types search, brand and contact
			// match no branch below and keep only the four shared keys.
			ModuleType moduleType = ModuleType.valueOf(pageModule.getType());
			JSONObject module = new JSONObject(); // 当前内容
			module.put("type", pageModule.getType());
			module.put("name", pageModule.getName());
			module.put("displayorder", pageModule.getDisplayorder());
			module.put("module_id", moduleId);
			if(ModuleType.sign.equals(moduleType)){
				ModuleSign sign = moduleSignService.findByModuleId(moduleId);
				// Each entity is written to a JSON string and parsed back, so its fields can be
				// merged as JSON keys.
				this.merge(module, JSONObject.fromObject(BeanUtils.toJSONString(sign)));
			}else if(ModuleType.slide.equals(moduleType)){
				List<ModuleSlide> items = moduleSlideService.findByModuleId(moduleId);
				module.put("items", JSONArray.fromObject(BeanUtils.toJSONString(items)));
			}else if(ModuleType.floor.equals(moduleType)){
				ModuleFloor floor = moduleFloorService.findByModuleId(moduleId);
				this.merge(module, JSONObject.fromObject(BeanUtils.toJSONString(floor)));
				// The floor's groupId and num become the goods query's groupId and pageSize, so a
				// floor with num 8 queries its group with pageSize 8.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("groupId", floor.getGroupId());
				map.put("pageSize", floor.getNum());
				List<GoodsListVo> goodsList = goodsService.findList(map);
				module.put("items", JSONArray.fromObject(BeanUtils.toJSONString(goodsList)));
			}else if(ModuleType.group.equals(moduleType)){
				List<ModuleGroup> items = moduleGroupService.findByModuleId(moduleId);
				module.put("groups", JSONArray.fromObject(BeanUtils.toJSONString(items)));
			}else if(ModuleType.single.equals(moduleType)){
				ModuleSingle single = moduleSingleService.findByModuleId(moduleId);
				this.merge(module, JSONObject.fromObject(BeanUtils.toJSONString(single)));
			}else if(ModuleType.multi.equals(moduleType)){
				ModuleMulti multi = moduleMultiService.findByModuleId(moduleId);
				this.merge(module, JSONObject.fromObject(BeanUtils.toJSONString(multi)));
			}else if(ModuleType.scroller.equals(moduleType)){
				List<ModuleScroller> items = moduleScrollerService.findByModuleId(moduleId);
				module.put("items", JSONArray.fromObject(BeanUtils.toJSONString(items)));
			}else if(ModuleType.video.equals(moduleType)){
				ModuleVideo video = moduleVideoService.findByModuleId(moduleId);
				this.merge(module, JSONObject.fromObject(BeanUtils.toJSONString(video)));
			}else if(ModuleType.textarea.equals(moduleType)){
				ModuleTextarea textarea = moduleTextareaService.findByModuleId(moduleId);
				this.merge(module, JSONObject.fromObject(BeanUtils.toJSONString(textarea)));
			}else if(ModuleType.richtext.equals(moduleType)){
				ModuleRichtext richtext = moduleRichtextService.findByModuleId(moduleId);
				this.merge(module, JSONObject.fromObject(BeanUtils.toJSONString(richtext)));
			}else if(ModuleType.article.equals(moduleType)){
				// The user id is read before the article lookup and is passed to
				// communityArticleService.find together with the article id stored on the module.
				Long userId = UcManager.getLongUserId(true);
				ModuleArticle article = moduleArticleService.findByModuleId(moduleId);
				this.merge(module, JSONObject.fromObject(BeanUtils.toJSONString(article)));
				// 帖子详情
				CommunityArticleVo communityArticle = communityArticleService.find(article.getArticleId(), userId);
				module.put("article", JSONObject.fromObject(BeanUtils.toJSONString(communityArticle)));
			}
			modules.add(module);
		}
		return modules;
	}
	
	/**
	 * Copies every key of data into source and replaces a key that is already present, so an
	 * entity field named name or type would overwrite the shared value set earlier.
	 */
	private void merge(JSONObject source, JSONObject data){
		for (Object key : data.keySet()){
			source.put(key, data.get(key));
		}
	}
}
