/*
 * Caches the results of methods marked with PCloudCacheable in the named local cache, keyed by the
 * string form of one argument. The around advice finds that argument, asks PcloudLocalCacheMgr for
 * a value, and on a miss runs the method and stores any non-null result.
 */
package cn.com.pc.cloud.starter.cache.annotation;

import cn.com.pc.cloud.starter.cache.local.PcloudLocalCacheMgr;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 本地缓存切面
 *
 */
@Aspect
@Component
public class PCloudCacheableAspect {

    private final static Logger log = LoggerFactory.getLogger(PCloudCacheableAspect.class);

    @Autowired
    private PcloudLocalCacheMgr pcloudLocalCacheMgr;

    @Pointcut("@annotation(cn.com.pc.cloud.starter.cache.annotation.PCloudCacheable)")
    public void dataCachePointCut(){

    }

    @Around("dataCachePointCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable{
        MethodSignature signature =(MethodSignature)point.getSignature();
        Method method = signature.getMethod();
        PCloudCacheable cache = method.getAnnotation(PCloudCacheable.class);

        int index = 0;
        String cacheKey = null;
        // Parameter names match ignoring case, so bindedKeyName "userId" on getUser(Long userid)
        // called with 42 gives key "42"; index tracks the argument position.
        for(String parameterName : signature.getParameterNames()){

            if(cache.bindedKeyName().equalsIgnoreCase(parameterName)){
                cacheKey = point.getArgs()[index].toString();
                break;
            }

            index++;
        }

        // With no matching parameter name the call fails before the method runs.
        if(null == cacheKey){
            throw new RuntimeException("请检查参数绑定的key是否正确"+cache.bindedKeyName());
        }

        Object value = pcloudLocalCacheMgr.get(cache.cacheName(),cacheKey);

        // Null means both a miss and an unknown cache name, so either way the method runs; null
        // results are not stored and run again next time.
        if(value == null){

            Object newValue = point.proceed();

            if(null !=newValue){
                pcloudLocalCacheMgr.set(cache.cacheName(),cacheKey,newValue);
            }else{
                log.warn("缓存回源方法返回值为null，不将做进一步缓存处理. key:"+cacheKey);
            }

            return newValue;

        }else{
            return value;
        }
    }

}
