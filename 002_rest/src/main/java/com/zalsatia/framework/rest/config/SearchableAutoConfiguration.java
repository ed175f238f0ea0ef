/*
 * Spring Boot configuration that wires the searchable REST layer into Spring MVC, all driven by
 * one bound SearchableConfiguration. During MVC setup it adds the Pageable and Searchable argument
 * resolvers and a path prefix for @SearchableController classes. It also offers a default
 * exception handler and projection factory, and an application can replace either with its own
 * bean. Once every singleton exists, a static registrar fills the static lookups in MessageUtils,
 * SearchableBeanUtils and ProjectionUtils. Those helpers are therefore only usable after context
 * startup has finished.
 */
package com.zalsatia.framework.rest.config;

import com.zalsatia.framework.core.util.MessageUtils;
import com.zalsatia.framework.rest.repository.BaseRepository;
import com.zalsatia.framework.rest.util.ProjectionUtils;
import com.zalsatia.framework.rest.web.controller.BaseController;
import com.zalsatia.framework.rest.web.controller.SearchableController;
import com.zalsatia.framework.rest.web.controller.SearchableExceptionHandler;
import com.zalsatia.framework.rest.web.method.PageableMethodArgumentResolver;
import com.zalsatia.framework.rest.web.method.SearchableMethodArgumentResolver;
import com.zalsatia.framework.rest.web.service.BaseService;
import com.zalsatia.framework.rest.web.util.SearchableBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.AutoConfigurationPackages;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.DelegatingMessageSource;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.data.projection.ProjectionFactory;
import org.springframework.data.projection.SpelAwareProxyProjectionFactory;
import org.springframework.data.rest.core.config.Projection;
import org.springframework.util.ClassUtils;
import org.springframework.web.method.HandlerTypePredicate;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 把查询参数解析、异常处理、视图与服务/仓库查找接入Spring Boot应用
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(SearchableConfiguration.class)
public class SearchableAutoConfiguration implements WebMvcConfigurer {

    /**
     * Bound from the zalsatia.searchable properties. The same instance is passed to every resolver
     * and handler created here, so one property change reaches all of them.
     */
    private final SearchableConfiguration config;

    public SearchableAutoConfiguration(SearchableConfiguration config) {
        this.config = config;
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // A single PageableMethodArgumentResolver is registered on its own and also handed to the
        // SearchableMethodArgumentResolver, so the two share one instance and one configuration.
        PageableMethodArgumentResolver pageableResolver = new PageableMethodArgumentResolver(config);
        resolvers.add(pageableResolver);
        resolvers.add(new SearchableMethodArgumentResolver(pageableResolver, config));
    }

    /**
     * SearchableController统一加上baseUri前缀
     */
    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        // Only controllers annotated with @SearchableController get the prefix. With the default
        // empty baseUri the prefix is the empty string; a baseUri of /api turns a mapping /users
        // into /api/users.
        configurer.addPathPrefix(config.getBaseUri().toString(), HandlerTypePredicate.forAnnotation(SearchableController.class));
    }

    /**
     * Registered only when the application defines no SearchableExceptionHandler bean of its own.
     */
    @Bean
    @ConditionalOnMissingBean
    public SearchableExceptionHandler searchableExceptionHandler() {
        return new SearchableExceptionHandler(config);
    }

    /**
     * 支持视图接口上@Value的SpEL表达式
     */
    @Bean
    @ConditionalOnMissingBean
    public ProjectionFactory projectionFactory() {
        return new SpelAwareProxyProjectionFactory();
    }

    /**
     * 所有单例创建后：登记服务、仓库与SearchableController映射的实体，设置应用自有的消息源（没有messages.properties时不设）与应用包中的视图
     */
    @Bean
    public static SmartInitializingSingleton searchableBeanRegistrar(ApplicationContext context) {
        // Runs once after all non-lazy singletons are created, so every service, repository and
        // controller bean exists before the maps are filled. The bean method is static, so Spring
        // can create it without first building this configuration.
        return () -> {
            MessageSource messageSource = context.getBean(AbstractApplicationContext.MESSAGE_SOURCE_BEAN_NAME, MessageSource.class);
            // Spring registers a DelegatingMessageSource under this name when no message source
            // bean is defined. That placeholder is turned into null so that
            // MessageUtils.isAvailable reports false.
            MessageUtils.setMessageSource(messageSource instanceof DelegatingMessageSource ? null : messageSource);
            // Each map is keyed by bean name and holds every bean of that type.
            SearchableBeanUtils.setServiceMap(context.getBeansOfType(BaseService.class));
            SearchableBeanUtils.setRepositoryMap(context.getBeansOfType(BaseRepository.class));
            context.getBeansWithAnnotation(SearchableController.class).forEach((name, bean) -> {
                // Annotated beans that are not BaseController subclasses are skipped, because only
                // those can supply an entity class.
                if (bean instanceof BaseController) {
                    // The target class is used because an AOP proxy class may not carry the
                    // annotation itself; findAnnotation also searches superclasses and interfaces.
                    SearchableController mapping = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(bean), SearchableController.class);
                    SearchableBeanUtils.addMapping(mapping.value(), ((BaseController) bean).getEntityClass());
                }
            });
            ProjectionUtils.setProjections(findProjections(context));
        };
    }

    private static List<Class<?>> findProjections(ApplicationContext context) {
        // Default filters are off and the candidate test is overridden because the stock test
        // rejects interfaces, while projections are interfaces. This scanner accepts only
        // interfaces annotated with @Projection.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
                return beanDefinition.getMetadata().isInterface();
            }
        };
        scanner.addIncludeFilter(new AnnotationTypeFilter(Projection.class));
        List<Class<?>> projections = new ArrayList<>();
        // Scans only the packages recorded as Spring Boot auto-configuration packages, normally
        // the @SpringBootApplication class's package and below, so projections outside them are
        // not found.
        for (String basePackage : AutoConfigurationPackages.get(context.getAutowireCapableBeanFactory())) {
            for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
                // Names are resolved with the context's class loader. The list keeps scan order,
                // and ProjectionUtils later returns the first match in that order.
                projections.add(ClassUtils.resolveClassName(candidate.getBeanClassName(), context.getClassLoader()));
            }
        }
        return projections;
    }
}
