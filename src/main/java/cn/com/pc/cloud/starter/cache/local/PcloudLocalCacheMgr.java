/*
 * Holds one Guava LoadingCache per configured cache name, built at startup from the injected
 * configs; get and set look the cache up by name. The loader computes no real values: it returns a
 * fixed sentinel string, which get turns into null so callers such as the aspect treat it as a
 * miss and store the value themselves with set.
 */
package cn.com.pc.cloud.starter.cache.local;

import cn.com.pc.cloud.starter.cache.vo.PcloudCacheConfig;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class PcloudLocalCacheMgr {

    private final static Logger log = LoggerFactory.getLogger(PcloudLocalCacheMgr.class);

    @Autowired
    private Map<String, PcloudCacheConfig> pcloudCacheConfigs;


    /**
     * Filled only in init, keyed by the same names as the config map.
     */
    private Map<String, LoadingCache<String,Object>> localCaches = new HashMap<>();

    @PostConstruct
    private void init(){

        for(Map.Entry<String, PcloudCacheConfig> entry : pcloudCacheConfigs.entrySet()){


            // Each config field is unboxed here, so a missing one fails at startup; expire is in
            // seconds, and through refreshAfterWrite an entry read after that long is reloaded to
            // the sentinel and so reads as a miss.
            LoadingCache<String,Object> localCache =
                    CacheBuilder.newBuilder().concurrencyLevel(entry.getValue().getConcurrent())
                                .refreshAfterWrite(entry.getValue().getExpire(), TimeUnit.SECONDS)
                                .initialCapacity(entry.getValue().getInitSize())
                                .maximumSize(entry.getValue().getCapacity())
                                .recordStats()
                                .build(new CacheLoader<String, Object>() {
                                    @Override
                                    public Object load(String key) throws Exception {
                                        // 内部不实现自动缓存逻辑，由框架内部处理
                                        return "PCLOUD_FRAMEWORK_CACHE_NOT_HIT_NULL";
                                    }
                                });

            localCaches.put(entry.getKey(),localCache);

            log.info("本地缓存配置："+entry.getValue().toString());
        }

    }



    public Object get(String cacheName, String key){

        try{
            LoadingCache<String,Object> localCache = localCaches.get(cacheName);

            if(localCache == null){
                log.error("找不到指定的本地缓存，请检查cache name是否正确，"+cacheName);
                return null;
            }

            Object cachedObj = localCache.get(key);

            // The sentinel check compares toString ignoring case, so any stored value whose text
            // equals it also reads as null.
            if(!"PCLOUD_FRAMEWORK_CACHE_NOT_HIT_NULL".equalsIgnoreCase(cachedObj.toString())){
                return cachedObj;
            }else {
                return null;
            }

        }catch (ExecutionException e){
            log.error("缓存数据获取异常："+e.getMessage());
            return "PCLOUD_FRAMEWORK_CACHE_NOT_HIT_NULL";
        }

    }


    /**
     * An unknown cache name is logged and the value dropped; an existing key is overwritten.
     */
    public void set(String cacheName, String key, Object value){
        LoadingCache<String,Object> localCache = localCaches.get(cacheName);
        if(localCache == null){
            log.error("找不到指定的本地缓存，请检查cache name是否正确，"+cacheName);
            return;
        }

        localCache.put(key,value);
    }

}
