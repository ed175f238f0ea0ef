/*
 * Spring Boot entry point. Scanned JPA repositories use BaseRepositoryImpl as their base class
 * instead of the Spring Data default.
 */
package com.zalsatia.example;

import com.zalsatia.framework.rest.repository.BaseRepositoryImpl;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@SpringBootApplication
@EnableJpaRepositories(repositoryBaseClass = BaseRepositoryImpl.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
