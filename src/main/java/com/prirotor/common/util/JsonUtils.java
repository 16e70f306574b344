/*
 * Converts between JSON text and Java objects through one shared static ObjectMapper. Read
 * failures are logged and rethrown as ResourceException code C994, and write failures as code
 * C991. Reads can target a Class, a TypeReference, or a JavaType that getCollectionType builds for
 * generic collections.
 */
package com.prirotor.common.util;

import com.prirotor.base.exception.ResourceException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json工具类
 */
public class JsonUtils {
    /**
     * Public and not final, so changes to this mapper's configuration reach every method below;
     * the Class overload adds its features per reader only.
     */
    public static ObjectMapper objectMapper = new ObjectMapper();
    private final static Logger log = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * json转换java对象
     * @param <T>  泛型
     * @param content 待转换字符串
     * @param valueType 目标对象类型
     * @return 转换对象
     */
    public static <T> T jsonStringToJavaBean(String content,Class<T> valueType){
        // A null type or null content yields null instead of an exception.
        if(valueType == null ) return null;
        if(content == null ) return null;

        // Unknown JSON properties fail the read; an empty array or empty string becomes null for
        // an object target; a single value where a collection is expected becomes a one-element
        // collection.
        try {
            //配置只用于本次读取，不改共享的objectMapper
            return objectMapper.readerFor(valueType).with(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT,
                    DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT,
                    DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY).readValue(content);
        } catch (Exception e) {
            log.error("将字符串转Java对象错误，请检查转换类型！",e);
            throw new ResourceException("C994","将字符串转Java对象错误，请检查转换类型",e);
        }
    }

    /**
     * json转换java对象
     * @param <T> 泛型
     * @param jsonStr 待转换json字符串
     * @param valueTypeRef 目标对象类型
     * @return 转换后的java对象
     */
    public static <T> T jsonStringToJavaBean(String jsonStr,TypeReference<T> valueTypeRef) {
        // No null checks here; reading uses the mapper's own settings, without the per-reader
        // features of the Class overload.
        try {
            return objectMapper.readValue(jsonStr,valueTypeRef);
        } catch (Exception e) {
            log.error("将字符串转Java对象错误，请检查转换类型！",e);
            throw new ResourceException("C994","将字符串转Java对象错误，请检查转换类型",e);
        }
    }
    /**
     * json转换java对象
     * @param <T> 泛型
     * @param jsonStr 待转换json字符串
     * @param javatype 目标对象类型
     * @return 转换后的java对象
     */
    public static <T> T jsonStringToJavaBean(String jsonStr,JavaType javatype) {
        // Paired with getCollectionType to read generic collections, such as a List of a bean
        // type.
        try {
            return objectMapper.readValue(jsonStr,javatype);
        } catch (Exception e) {
            log.error("将字符串转Java对象错误，请检查转换类型！",e);
            throw new ResourceException("C994","将字符串转Java对象错误，请检查转换类型",e);
        }
    }


    /**
     * java对象转换json
     * @param object  待转换对象
     * @return json字符串
     */
    public static String objectBeanToJsonString(Object object){
        // A null object yields the empty string rather than the JSON literal null.
        String taskContent = null;
        try {
            if(object == null){
                taskContent = "";
            }else{
                taskContent = objectMapper.writeValueAsString(object);
            }
            return taskContent;
        } catch (JsonProcessingException e) {
            log.error("将对象生成json异常，请检查该对象！",e);
            throw new ResourceException("C991","对象生成json异常，请检查该对象！",e);
        }
    }


    /**
     * Builds a parameterized type: getCollectionType(List.class, Foo.class) gives List<Foo>, which
     * the JavaType read overload accepts.
     */
    public static JavaType getCollectionType(Class<?> collectionClass,Class<?>... elementClasses){
        return objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }

}
