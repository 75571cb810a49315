/*
 * Binds the map under spring.local-cache.caches, keyed by cache name, and exposes it as the bean
 * PcloudLocalCacheMgr injects to build one cache per entry.
 */
package cn.com.pc.cloud.starter.cache.config;

import cn.com.pc.cloud.starter.cache.vo.PcloudCacheConfig;

import java.util.Map;

import lombok.Data;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 缓存配置
 */
@Configuration
@ConfigurationProperties(prefix = "spring.local-cache")
@Data
@ToString
public class PcloudCacheConfiguration {

    private Map<String, PcloudCacheConfig> caches;

    @Bean
    public Map<String, PcloudCacheConfig> pcloudCacheConfig(){
        return caches;
    }

}
