/*
 * Base callback with empty hooks; subclasses override only what they need, and parse decides what
 * T onSuccess receives.
 */
package com.free.hot.novel.newversion.net;

/**
 * 网络请求回调。ApiClient 在主线程调用 onStart、onSuccess、onFailure、onFinish；
 * parse 在请求线程上把响应正文转换成结果，返回值交给 onSuccess。
 *
 * @param <T> parse 返回、onSuccess 接收的结果类型
 */
public class ResponseCallback<T> {

    /**
     * 请求发出之前调用。
     */
    public void onStart() {
    }

    /**
     * 把响应正文（信封 {st, em, dt} 原样）转换成结果；默认把正文本身作为结果返回。
     */
    @SuppressWarnings("unchecked")
    public T parse(String body) {
        // Unchecked cast: the default yields a real T only when T is String; otherwise the
        // mismatch shows up as a ClassCastException where the result is used.
        return (T) body;
    }

    /**
     * HTTP 成功时以 parse 的结果调用；信封中的 st 由调用方自行判断。
     */
    public void onSuccess(T result) {
    }

    /**
     * 无法连接、读取失败、HTTP 状态非 2xx 或 parse 抛出异常时调用。
     *
     * @param code HTTP 状态码，没有响应时为 -1
     * @param message 错误说明或响应正文
     */
    public void onFailure(int code, String message) {
    }

    /**
     * onSuccess 或 onFailure 之后总会调用。
     */
    public void onFinish() {
    }
}
