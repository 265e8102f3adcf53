// Stand-in for the maker's MyBatis paging plugin: a query given a Page is counted (total) and cut to the page (LIMIT).
package com.crawler.mybatis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

import com.github.pagehelper.parser.CountSqlParser;
import com.github.pagehelper.parser.OrderByParser;

/**
 * When a select's parameter is a {@link Page} or {@link com.crawler.beans.Page} (directly or as one of the mapper
 * method's parameters), runs the count of the select into the page's totalCount, then the select itself ordered by
 * the page's orderBy (if set) and limited to the page. The caller puts the rows on the page.
 */
@Intercepts({
		@Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class,
				RowBounds.class, ResultHandler.class}),
		@Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class,
				RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class})})
public class PageInterceptor implements Interceptor {

	private static final String OFFSET = "__page_offset";

	private static final String SIZE = "__page_size";

	/** Column names with an optional direction, comma separated. */
	private static final Pattern ORDER_BY = Pattern.compile(
			"\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?)*\\s*");

	private final CountSqlParser countSqlParser = new CountSqlParser();

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		Object[] args = invocation.getArgs();
		MappedStatement ms = (MappedStatement) args[0];
		Object parameter = args[1];
		Object page = findPage(parameter);
		if (page == null) {
			return invocation.proceed();
		}
		RowBounds rowBounds = (RowBounds) args[2];
		ResultHandler<?> resultHandler = (ResultHandler<?>) args[3];
		Executor executor = (Executor) invocation.getTarget();
		BoundSql boundSql = args.length == 6 ? (BoundSql) args[5] : ms.getBoundSql(parameter);
		Configuration configuration = ms.getConfiguration();

		int pageNo = page instanceof Page ? ((Page<?>) page).getPageNo() : ((com.crawler.beans.Page<?>) page).getPageNo();
		int pageSize = page instanceof Page ? ((Page<?>) page).getPageSize()
				: ((com.crawler.beans.Page<?>) page).getPageSize();
		String orderBy = page instanceof Page ? ((Page<?>) page).getOrderBy() : null;

		MappedStatement countMs = countStatement(ms);
		BoundSql countBoundSql = copy(configuration, countSqlParser.getSmartCountSql(boundSql.getSql()),
				boundSql.getParameterMappings(), boundSql, parameter);
		CacheKey countKey = executor.createCacheKey(countMs, parameter, RowBounds.DEFAULT, countBoundSql);
		List<Object> counted = executor.query(countMs, parameter, RowBounds.DEFAULT, Executor.NO_RESULT_HANDLER,
				countKey, countBoundSql);
		int totalCount = counted.isEmpty() || counted.get(0) == null ? 0 : ((Number) counted.get(0)).intValue();
		if (page instanceof Page) {
			((Page<?>) page).setTotalCount(totalCount);
		} else {
			((com.crawler.beans.Page<?>) page).setTotalCount(totalCount);
		}
		if (totalCount == 0) {
			return new ArrayList<Object>();
		}

		String sql = boundSql.getSql();
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			if (!ORDER_BY.matcher(orderBy).matches()) {
				throw new IllegalArgumentException("orderBy: " + orderBy);
			}
			sql = OrderByParser.converToOrderBySql(sql, orderBy);
		}
		List<ParameterMapping> mappings = new ArrayList<ParameterMapping>(boundSql.getParameterMappings());
		mappings.add(new ParameterMapping.Builder(configuration, OFFSET, Integer.class).build());
		mappings.add(new ParameterMapping.Builder(configuration, SIZE, Integer.class).build());
		BoundSql pageBoundSql = copy(configuration, sql + " LIMIT ?, ?", mappings, boundSql, parameter);
		pageBoundSql.setAdditionalParameter(OFFSET, (Math.max(pageNo, 1) - 1) * pageSize);
		pageBoundSql.setAdditionalParameter(SIZE, pageSize);
		CacheKey pageKey = executor.createCacheKey(ms, parameter, rowBounds, pageBoundSql);
		return executor.query(ms, parameter, rowBounds, resultHandler, pageKey, pageBoundSql);
	}

	private static Object findPage(Object parameter) {
		if (parameter instanceof Page || parameter instanceof com.crawler.beans.Page) {
			return parameter;
		}
		if (parameter instanceof Map) {
			for (Object value : ((Map<?, ?>) parameter).values()) {
				if (value instanceof Page || value instanceof com.crawler.beans.Page) {
					return value;
				}
			}
		}
		return null;
	}

	private static BoundSql copy(Configuration configuration, String sql, List<ParameterMapping> mappings,
			BoundSql original, Object parameter) {
		BoundSql boundSql = new BoundSql(configuration, sql, mappings, parameter);
		for (Map.Entry<String, Object> entry : original.getAdditionalParameters().entrySet()) {
			boundSql.setAdditionalParameter(entry.getKey(), entry.getValue());
		}
		return boundSql;
	}

	private static MappedStatement countStatement(MappedStatement ms) {
		String id = ms.getId() + "_COUNT";
		Configuration configuration = ms.getConfiguration();
		ResultMap resultMap = new ResultMap.Builder(configuration, id, Long.class,
				Collections.<org.apache.ibatis.mapping.ResultMapping>emptyList()).build();
		return new MappedStatement.Builder(configuration, id, ms.getSqlSource(), ms.getSqlCommandType())
				.resource(ms.getResource())
				.statementType(ms.getStatementType())
				.timeout(ms.getTimeout())
				.parameterMap(ms.getParameterMap())
				.resultMaps(Collections.singletonList(resultMap))
				.build();
	}
}
