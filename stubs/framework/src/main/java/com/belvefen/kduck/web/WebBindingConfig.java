// Stand-in for the framework: fills handler parameters of type ValueMap (unless they read the body)
// from the request parameters, and of type Page from currentPage/pageSize. Put ahead of Spring's own
// resolvers, since ValueMap is a Map that Spring would otherwise take for the model.
package com.belvefen.kduck.web;

import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

@Component
public class WebBindingConfig implements BeanPostProcessor, HandlerMethodArgumentResolver {

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        if (bean instanceof RequestMappingHandlerAdapter) {
            RequestMappingHandlerAdapter adapter = (RequestMappingHandlerAdapter) bean;
            List<HandlerMethodArgumentResolver> resolvers = new ArrayList<>();
            resolvers.add(this);
            resolvers.addAll(adapter.getArgumentResolvers());
            adapter.setArgumentResolvers(resolvers);
        }
        return bean;
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        Class<?> type = parameter.getParameterType();
        return type == Page.class
                || (ValueMap.class.isAssignableFrom(type) && !parameter.hasParameterAnnotation(RequestBody.class));
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        if (parameter.getParameterType() == Page.class) {
            Page page = new Page();
            Integer currentPage = number(webRequest.getParameter("currentPage"));
            Integer pageSize = number(webRequest.getParameter("pageSize"));
            if (currentPage != null) {
                page.setCurrentPage(currentPage);
            }
            if (pageSize != null) {
                page.setPageSize(pageSize);
            }
            return page;
        }
        ValueMap valueMap = (ValueMap) parameter.getParameterType().getDeclaredConstructor().newInstance();
        for (Map.Entry<String, String[]> entry : webRequest.getParameterMap().entrySet()) {
            String[] values = entry.getValue();
            valueMap.put(entry.getKey(), values.length == 1 ? values[0] : values);
        }
        return valueMap;
    }

    /** A page number or size; one that is missing or not a number keeps the default. */
    private static Integer number(String text) {
        return text != null && text.trim().matches("\\d{1,9}") ? Integer.valueOf(text.trim()) : null;
    }
}
