/*
 * Error codes for the download engine in two families. NetworkError holds zero or negative codes
 * for HTTP and network failures, while the outer class holds positive hex codes near 0x1000 for
 * file and network problems and near 0x2000 for storage. Both families use 0 for no error, and
 * fromHttpCode maps an HTTP status to a NetworkError code.
 */
package com.briteria.wink;

/**
 * 错误集合
 */
public class WinkError {

    public interface NetworkError {

        /** 无任何网络错误 */
        public static final int none = 0;

        /** 未知错误 */
        public static final int unknown = -1;

        /** 网络异常 */
        public static final int connection = -2;

        /** 下载URL或路径未找到 */
        public static final int notFound = -3;

        /** URL范围请求不合法 */
        public static final int rangeInvalid = -4;

        /** HTTP IO异常 */
        public static final int ioFailure = -5;

        /** HTTP请求超时 */
        public static final int timeout = -6;

        /** HTTP响应为服务错误代码（>=500） */
        public static final int serverError = -7;

        /** 下载URL权限禁止，HTTP响应代码为400,401,403,405,410 */
        public static final int forbidden = -8;

        /** 下载失败 */
        public static final int failure = -9;

        /** 未知的Host */
        public static final int unknownHost = -10;
    }

    /** 无任何错误 */
    public static final int noError = 0;

    /** 未知错误 */
    public static final int unknownError = 0x1000;

    /** 文件错误 */
    public static final int fileError = 0x1001;

    /** 网络异常 */
    public static final int connectionError = 0x1002;

    /** 网络超时 */
    public static final int timeoutError = 0x1003;

    /** 网络重定向错误 */
    public static final int redirectError = 0x1004;

    /** 系统存储错误 */
    public static final int storageError = 0x2000;

    /** sd卡错误 */
    public static final int sdCardError = 0x2020;

    /** 根据HTTP响应码转化为网络错误代码 */
    public static int fromHttpCode(int code) {
        // Only 200, 202 and 206 count as success; 201, 204 or any 3xx fall through to unknown at
        // the end.
        if (code == 202 || code == 200 || code == 206) {
            return NetworkError.none;
        } else if (code >= 400 && code < 500) {
            if (code == 404) {
                return NetworkError.notFound;
            } else if (code == 400 || code == 401 || code == 403 || code == 405
                || code == 410) {
                return NetworkError.forbidden;
            } else if (code == 416) {
                return NetworkError.rangeInvalid;
            } else {// default
                // Any other 4xx, e.g. 409 or 429, is reported as notFound.
                return NetworkError.notFound;
            }
        } else if (code >= 500) {
            // Every code of 500 or more, including non-standard ones such as 599, maps to
            // serverError.
            return NetworkError.serverError;
        } else {
            // Reached for codes below 400 that are not listed as success, e.g. 304, and for
            // negatives such as -1.
            return NetworkError.unknown;
        }
    }
}
