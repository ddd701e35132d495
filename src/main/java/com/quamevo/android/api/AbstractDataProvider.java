package com.quamevo.android.api;

/**
 * 服务器接口的基类
 */
public abstract class AbstractDataProvider {
}
