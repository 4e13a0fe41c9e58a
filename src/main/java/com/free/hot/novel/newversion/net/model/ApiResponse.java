/*
 * Gson maps the st and dt keys onto status and data. Because T is erased at runtime, deserializing
 * with a specific payload type needs the full generic type; otherwise data becomes a generic map.
 */
package com.free.hot.novel.newversion.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Generic API response wrapper.
 * <p>
 * The response has the structure:
 * <pre>
 * { "st": 1, "dt": { ... } }
 * </pre>
 * <ul>
 *     <li>{@code st} - status code; {@code 1} means success, any other value means failure</li>
 *     <li>{@code dt} - the actual payload</li>
 * </ul>
 * </p>
 *
 * @param <T> the type of the data payload contained in {@code dt}
 */
public class ApiResponse<T> {

    @SerializedName("st")
    public int status;

    @SerializedName("dt")
    public T data;

    /**
     * Returns {@code true} when the server indicated success (status == 1).
     */
    public boolean isSuccess() {
        return status == 1;
    }
}
