/*
 * Boots a Spring MVC app and registers one interceptor that runs before every handler. The
 * interceptor passes each request, response and handler straight to the shared
 * GateIntercepterService instance, whose boolean decides whether the controller runs.
 */
package com.star.gate.example;

import com.star.gate.GateIntercepterService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Starts the example web service and hands every request to the gate. The gate makes its own MongoDB client, so
 * Spring Boot's is left out.
 */
@SpringBootApplication(exclude = MongoAutoConfiguration.class)
public class ExampleApplication implements WebMvcConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Added with no path patterns, so it covers every mapped path, including /open in
        // HelloController.
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
                // A false result makes Spring stop the request here without calling the
                // controller, so any answer to the caller has to be written by the gate.
                return GateIntercepterService.getInstance().preHandle(request, response, handler);
            }
        });
    }
}
