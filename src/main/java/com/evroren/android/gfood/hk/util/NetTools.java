/*
 * Reads the whole stream in 4 KB chunks into memory until read returns -1, decodes the bytes as
 * UTF-8 and closes the stream whether reading succeeds or throws.
 */
package com.evroren.android.gfood.hk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络流工具
 */
public class NetTools {

    /** 读取整个流为UTF-8文本，读完后关闭流 */
    public static String getTextContent(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
