/*
 * Defines the response fields subclasses must supply, plus fastjson helpers that turn the data
 * string or any JSON text into lists or objects. None of the helpers throw on bad input: list
 * parsing falls back to an empty list, and object parsing to a no-arg instance of the class, or
 * null if that also fails.
 */
package com.gc.savecert.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求结果基类
 */
public abstract class BaseResponseBean {

    public abstract boolean isSuccess();

    public abstract String getMessage();

    public abstract int getCode();

    public abstract String getData();

    /**
     * 用于解析数据
     *
     * @param clazz 列表元素类型
     */
    public <E> List<E> parseList(Class<E> clazz) {
        // Failures are dropped without logging, leaving the empty list.
        List<E> result = new ArrayList<E>();
        try {
            result = JSON.parseArray(getData(), clazz);
        } catch (Exception e) {

        }
        return result;
    }

    public static <E> List<E> parseArray(String json, Class<E> clazz) {
        List<E> result = new ArrayList<E>();
        try {
            result = JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <E> E parseObj(String json, Class<E> clazz) {
        E result = null;
        try {
            result = JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Needs an accessible no-arg constructor; otherwise result stays null.
                result = clazz.newInstance();
            } catch (Exception e2) {
            }
        }
        return result;
    }

    public <E> E parseObject(Class<E> clazz) {
        E result = null;
        try {
            result = JSON.parseObject(getData(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                result = clazz.newInstance();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }
}
