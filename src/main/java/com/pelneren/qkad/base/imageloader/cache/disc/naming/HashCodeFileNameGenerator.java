/*
 * Names a cache file by the URI's decimal hashCode, so negative values keep their '-' sign.
 */
package com.pelneren.qkad.base.imageloader.cache.disc.naming;

/**
 * 生成以URL的hashcode为名的文件名
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
