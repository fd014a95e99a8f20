package com.talmeno.run;

/**
 * 项目配置类
 */
public final class DebugConfig {

  /* 是否测试版本 */
  public final static Boolean DEBUG = false;
}
