/*
 * Holds app-wide settings: a debug flag taken from DebugConfig and, in the nested Dirs class,
 * storage folders that all hang off one root inside the disk cache path. Dirs computes its paths
 * when it is first loaded, using RApp.getInstance(), so it must not be touched before
 * RApp.onCreate has stored the instance.
 */
package com.talmeno.run.data;

import com.talmeno.run.DebugConfig;
import com.talmeno.run.RApp;
import com.quavitia.common.util.FileUtils;

/**
 * App 配置信息
 */
public class AppConfig {

  /**
   * Unboxed from DebugConfig.DEBUG; RApp passes it to configureLogger.
   */
  public static final boolean DEBUG = DebugConfig.DEBUG;

  /* 存储路径 */
  public final static class Dirs {

    /* 根目录 */
    public static final String appDir = FileUtils.getDiskCachePath(
        RApp.getInstance()) + "/talmeno_run";
    /* 日志目录 */
    public static final String logDir = appDir + "/log";
    /* 下载文件目录 */
    public static final String downloadDir = appDir + "/download";
    /* 图片目录 */
    public static final String picsDir = appDir + "/pics";
    /* 压缩图片目录 */
    public static final String compressPicsDir = appDir + "/compress_pics";
    /* 相机拍摄图片 */
    public static final String cameraPicsDir = appDir + "/camera_pics";
  }
}
