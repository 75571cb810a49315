/*
 * Per-cache settings bound from properties: capacity caps entries, initSize and concurrent tune
 * the Guava cache, expire is seconds.
 */
package cn.com.pc.cloud.starter.cache.vo;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class PcloudCacheConfig {

    /**
     * 缓存容量
     */
    private Long capacity;

    /**
     * 初始化容量
     */
    private Integer initSize;


    /**
     * 数据过期时间 单位：秒
     */
    private Integer expire;

    /**
     * 并发度
     */
    private Integer concurrent;

}
