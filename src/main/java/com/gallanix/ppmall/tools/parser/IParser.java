package com.gallanix.ppmall.tools.parser;

import java.io.InputStream;

/**
 * Result parser
 */

public interface IParser {
    /**
     *  Response parser
     * @param inputStream stream
     * @return obj
     */
    Object parse(InputStream inputStream);
    
    /**
     *  Response parser
     * @param strJson json string
     * @return obj
     */
    Object parse(String strJson);
}
