/*
 * Runs a Spring Boot application whose command-line runner looks up a name for each argument
 * through a method annotated to cache under "users", keyed by its id parameter. A repeated
 * argument can then be answered from the cache, with no second "loading" line printed.
 */
package cn.com.pc.cloud.example;

import cn.com.pc.cloud.starter.cache.annotation.PCloudCacheable;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * A user's application: the starter reaches it only through its registration.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Component
    public static class UserService {

        @PCloudCacheable(cacheName = "users", bindedKeyName = "id")
        public String userName(String id) {
            // Printed only when the body actually runs, so the output shows which ids were not
            // served from the cache.
            System.out.println("loading " + id);
            return "user-" + id;
        }
    }

    @Bean
    CommandLineRunner run(UserService userService) {
        return args -> {
            for (String id : args) {
                System.out.println(id + " -> " + userService.userName(id));
            }
        };
    }
}
