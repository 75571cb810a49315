package cn.com.pc.cloud.starter.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本地缓存注解
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PCloudCacheable {

    /**
     * 缓存名称
     * @return
     */
    String cacheName();

    /**
     * 方法参数中，key参数名称
     * @return
     */
    String bindedKeyName();


}
