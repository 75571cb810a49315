/*
 * Boots the starter with two caches set up from properties ("users" and a one-second "short") and
 * checks the caching behaviour of annotated methods and of the cache manager used directly. The
 * checks cover hits on a repeated key, null results that are not stored, a key name that matches
 * no parameter, a cache name with no settings, and expiry. Each annotated body bumps a shared
 * counter, so the number of real runs shows how many calls missed the cache.
 */
package cn.com.pc.cloud.starter.cache;

import cn.com.pc.cloud.starter.cache.annotation.PCloudCacheable;
import cn.com.pc.cloud.starter.cache.local.PcloudLocalCacheMgr;
import cn.com.pc.cloud.starter.cache.vo.PcloudCacheConfig;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The starter's beans arrive only through its registration in spring.factories.
 */
@SpringBootTest(properties = {
        "spring.local-cache.caches.users.capacity=100", "spring.local-cache.caches.users.init-size=10",
        "spring.local-cache.caches.users.expire=60", "spring.local-cache.caches.users.concurrent=4",
        "spring.local-cache.caches.short.capacity=10", "spring.local-cache.caches.short.init-size=1",
        "spring.local-cache.caches.short.expire=1", "spring.local-cache.caches.short.concurrent=1"})
@ExtendWith(OutputCaptureExtension.class)
class PcloudCacheStarterTest {

    // Static so the Users bean and the tests share it; reset before each test so every count
    // starts at zero.
    static final AtomicInteger RUNS = new AtomicInteger();

    @Configuration
    @EnableAutoConfiguration
    static class App {
        @Bean
        Users users() {
            return new Users();
        }
    }

    static class Users {
        @PCloudCacheable(cacheName = "users", bindedKeyName = "id")
        public String name(String id) {
            RUNS.incrementAndGet();
            return "user-" + id;
        }

        @PCloudCacheable(cacheName = "users", bindedKeyName = "id")
        public String nothing(String id) {
            RUNS.incrementAndGet();
            return null;
        }

        /**
         * userId names no parameter of this method, so the key cannot be bound.
         */
        @PCloudCacheable(cacheName = "users", bindedKeyName = "userId")
        public String unbound(String id) {
            RUNS.incrementAndGet();
            return id;
        }

        @PCloudCacheable(cacheName = "short", bindedKeyName = "id")
        public String shortLived(String id) {
            RUNS.incrementAndGet();
            return "short-" + id;
        }

        /**
         * "nope" has no settings in the test properties, so no cache is built for this name.
         */
        @PCloudCacheable(cacheName = "nope", bindedKeyName = "id")
        public String unconfigured(String id) {
            return "nope-" + id;
        }
    }

    @Autowired
    Users users;

    @Autowired
    PcloudLocalCacheMgr cacheMgr;

    @Autowired
    Map<String, PcloudCacheConfig> pcloudCacheConfig;

    @BeforeEach
    void resetRuns() {
        RUNS.set(0);
    }

    @Test
    void settingsAreBoundAndEachNameGetsACache() {
        PcloudCacheConfig config = pcloudCacheConfig.get("users");
        // Capacity binds as a long and the other three settings as ints, hence 100L in the
        // expected list.
        assertEquals(Arrays.asList(100L, 10, 60, 4),
                Arrays.asList(config.getCapacity(), config.getInitSize(), config.getExpire(), config.getConcurrent()));
        // Reading back a value shows that "short" got a working cache from its properties.
        cacheMgr.set("short", "k", "v");
        assertEquals("v", cacheMgr.get("short", "k"));
    }

    @Test
    void repeatCallWithSameKeyIsServedFromCache() {
        assertEquals("user-1", users.name("1"));
        assertEquals("user-1", users.name("1"));
        assertEquals("user-2", users.name("2"));
        // Two runs, not three, because the second call with id 1 is answered from the cache.
        assertEquals(2, RUNS.get());
    }

    @Test
    void directSetThenGet() {
        cacheMgr.set("users", "direct", 42);
        assertEquals(42, cacheMgr.get("users", "direct"));
        // A key that was never set reads back as null rather than throwing.
        assertNull(cacheMgr.get("users", "never-set"));
    }

    @Test
    void nullResultIsNotStored(CapturedOutput output) {
        assertNull(users.nothing("n"));
        assertNull(users.nothing("n"));
        // Both calls run the body because a null result is not cached, and the warning line ends
        // with the key.
        assertEquals(2, RUNS.get());
        assertTrue(output.getOut().lines().anyMatch(line -> line.contains("WARN") && line.endsWith("key:n")));
    }

    @Test
    void keyNameMatchingNoParameterThrowsWithoutRunning() {
        assertThrows(RuntimeException.class, () -> users.unbound("1"));
        // Zero runs shows the failure comes before the method body is reached.
        assertEquals(0, RUNS.get());
    }

    @Test
    void unknownCacheNameLogsAndDropsTheValue(CapturedOutput output) {
        cacheMgr.set("nope", "k", "v");
        // A value set under an unconfigured name is dropped, and the annotated method still
        // returns its own result instead of failing.
        assertNull(cacheMgr.get("nope", "k"));
        assertEquals("nope-1", users.unconfigured("1"));
        assertTrue(output.getOut().lines().anyMatch(line -> line.contains("ERROR") && line.endsWith("nope")));
    }

    @Test
    void methodRunsAgainOnceExpireHasPassed() throws InterruptedException {
        assertEquals("short-e", users.shortLived("e"));
        assertEquals("short-e", users.shortLived("e"));
        // "short" has an expire of 1, and sleeping just over a second lets the entry lapse. The
        // third call then runs the body again, so RUNS ends at 2.
        Thread.sleep(1100);
        assertEquals("short-e", users.shortLived("e"));
        assertEquals(2, RUNS.get());
    }
}
