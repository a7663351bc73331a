package com.dev.beautydiary.parser;

import java.io.InputStream;

/**
 * 解析接口，各种具体的解析需要实现该接口
 * 
 */
public interface IParser {
    /**
     * @param is
     *            要解析的xml，json流
     * @return Object 根据具体情况强转成对象各不同。
     */
    public Object parse(InputStream is) throws Exception;
}
