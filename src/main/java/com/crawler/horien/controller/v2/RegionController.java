/*
 * Serves region data: the area tree down to a requested depth, all cities grouped under the first
 * letter of their pinyin, and the city name for a coordinate pair looked up through AmapUtils.
 * Only the grouped city list is cached, as one JSON string in Redis that is rebuilt from the
 * database when the key is missing or holds an empty array.
 */
package com.crawler.horien.controller.v2;

import com.crawler.beans.Coords;
import com.crawler.beans.Location;
import com.crawler.horien.common.Constant;
import com.crawler.horien.model.SysArea;
import com.crawler.horien.service.SysAreaService;
import com.crawler.horien.util.AmapUtils;
import com.crawler.horien.vo.TreeNode;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.PinYinUtils;
import com.crawler.vo.ItemsVo;
import com.crawler.vo.ObjectVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2RegionController")
@RequestMapping("/v{version}/regions")
@ApiVersion(2.0f)
public class RegionController {

	@Autowired
	private SysAreaService sysAreaService;

	@RequestMapping(method = RequestMethod.GET)
	public ItemsVo findTree(@RequestParam(value = "depth", defaultValue = "3", required = false) Integer depth) {
		List<TreeNode> items = sysAreaService.findTree(depth);
		return new ItemsVo(items);
	}
	@SuppressWarnings("unchecked")
	@RequestMapping(value="/indexed-list", method=RequestMethod.GET)
	public JSONObject index() {
		JSONArray array=new JSONArray();
		// The key is prefixed with the app id; set() is called without an expiry here, so the
		// cached list stays until the key is removed.
		String CACHE_KEY = Constant.APP_ID + ":city:indexed-list";
		String json = RedisManager.get(CACHE_KEY);
		if(json != null) {
			array = JSONArray.fromObject(json);
		}
		// An empty cached array is treated like a missing one, so the list is rebuilt on this
		// request.
		if (array.size() == 0) {
			List<SysArea> list = sysAreaService.findAllCities();
			// TreeMap keeps the letter groups in ascending order, so the output runs A, B, C…
			// without a separate sort.
			SortedMap<String, List<JSONObject>> map = new TreeMap<String, List<JSONObject>>();
			for (SysArea item : list) {
				String name = item.getName();
				// Only the first pinyin character is kept and upper-cased, so a name whose pinyin
				// starts with "x" lands in group X.
				String py = PinYinUtils.toPinYin(name).substring(0, 1).toUpperCase();
				// 厦门市固定归入 X
				if("厦门市".equals(name)) {
					py = "X";
				}
				List<JSONObject> data = map.containsKey(py) ? map.get(py) : new ArrayList<JSONObject>();
				JSONObject j = new JSONObject();
				j.put("value", item.getCode());
				j.put("label", name);
				data.add(j);
				map.put(py, data);
			}
			for (Map.Entry<String, List<JSONObject>> entry : map.entrySet()) {
				JSONObject j = new JSONObject();
				j.put("letter", entry.getKey());
				j.put("data", entry.getValue());
				array.add(j);
			}
			// An empty result is not cached, so the next request queries the database again
			// instead of serving an empty list.
			if(array.size()>0) {
				RedisManager.set(CACHE_KEY, array.toString());
			}
		}
		JSONObject result = new JSONObject();
		result.put("items", array);
		return result;
	}

	@RequestMapping(value = "city", method = RequestMethod.GET)
	public ObjectVo city(@RequestParam("longitude") Double longitude, @RequestParam("latitude") Double latitude) {
		Coords coords = new Coords(longitude, latitude);
		Location location = AmapUtils.getLocation(coords);
		// When the lookup returns no location, the response wraps a null city instead of failing.
		String city = location == null ? null : location.getCity();
		return ObjectVo.from(city);
	}
}
