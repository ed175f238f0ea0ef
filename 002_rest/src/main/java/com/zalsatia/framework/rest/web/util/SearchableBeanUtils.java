/*
 * Keeps static lookup tables that map request paths to entity classes and bean names to services
 * and repositories. Callers fill them through the add and set methods, and the lookups then read
 * them. BaseServiceImpl resolves its repository through getRepositoryLike, which returns null
 * until setRepositoryMap has supplied a matching entry.
 */
package com.zalsatia.framework.rest.web.util;

import cn.hutool.core.util.StrUtil;

import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.repository.BaseRepository;
import com.zalsatia.framework.rest.web.service.BaseService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class SearchableBeanUtils {
	private static final String MAPPING_PREFIX = "/";
	private static final Map<String, BaseService> SERVICE_MAP = new HashMap<>();
	private static final Map<String, BaseRepository> REPOSITORY_MAP = new HashMap<>();
	private static final Map<String, Class<AbstractEntity>> MAPPING_MAP = new HashMap<>();

	public static void addMapping(String mapping, Class<AbstractEntity> entityClass) {
		// Paths are stored and looked up without one leading slash, so /user and user name the
		// same entry.
		if (mapping.startsWith(MAPPING_PREFIX)) {
			mapping = mapping.substring(1);
		}
		MAPPING_MAP.put(mapping, entityClass);
	}

	public static Class<AbstractEntity> getEntity(String mapping) {
		if (mapping.startsWith(MAPPING_PREFIX)) {
			mapping = mapping.substring(1);
		}
		Class<AbstractEntity> entityClass = MAPPING_MAP.get(mapping);
		if (entityClass == null) {
			// Trace for user/detail/5 when only user is registered: i=2 strips /5 and misses
			// user/detail, i=1 strips /detail and finds user; with no match by i=0 the method
			// returns null.
			String[] mappings = mapping.split(MAPPING_PREFIX);
			// 逐级去掉末尾路径段，查找已注册的映射
			for (int i = mappings.length - 1; i>=0 ; i--) {
				mapping = StrUtil.removeSuffix(mapping, MAPPING_PREFIX + mappings[i]);
				entityClass = MAPPING_MAP.get(mapping);
				if (entityClass != null) {
					return entityClass;
				}
			}
		} else {
			return entityClass;
		}

		return entityClass;
	}

	public static BaseService getService(String className) {
		return SERVICE_MAP.get(className);
	}

	public static void addService(String className, BaseService<? extends AbstractEntity, ? extends Serializable> baseService) {
		SERVICE_MAP.put(className, baseService);
	}

	public static void setServiceMap(Map<String, BaseService> map) {
		SERVICE_MAP.putAll(map);
	}


	/**
	 * Returns the first key, in HashMap order, that starts with the prefix plus Service, so user
	 * matches userService and also userServiceImpl.
	 */
	public static BaseService getServiceLike(String startWith) {
		for (String key : SERVICE_MAP.keySet()) {
			if (key.startsWith(startWith + "Service")) {
				return SERVICE_MAP.get(key);
			}
		}
		return null;
	}

	public static BaseRepository getRepositoryLike(String bean) {
		for (String key : REPOSITORY_MAP.keySet()) {
			if (key.startsWith(bean + "Repository")) {
				return REPOSITORY_MAP.get(key);
			}
		}
		return null;
	}

	/**
	 * putAll adds to the existing entries, replacing any with the same key and keeping the rest.
	 */
	public static void setRepositoryMap(Map<String, BaseRepository> repositoryMap) {
		REPOSITORY_MAP.putAll(repositoryMap);
	}
}
