package com.pelneren.qkad.base.imageloader.cache.disc.naming;

/**
 * 文件名生成接口
 */
public interface FileNameGenerator {
    /**
     * 根据图片URI生成文件名
     */
    String generate(String imageUri);
}
