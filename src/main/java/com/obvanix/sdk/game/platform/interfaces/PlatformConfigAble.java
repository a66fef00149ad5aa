package com.obvanix.sdk.game.platform.interfaces;

/**
 * 渠道初始化后交给游戏的配置
 */
public interface PlatformConfigAble {
}
