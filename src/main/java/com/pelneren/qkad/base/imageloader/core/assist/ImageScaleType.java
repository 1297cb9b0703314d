package com.pelneren.qkad.base.imageloader.core.assist;

/**
 * 描述了对象ImageView的图像大小调整的选项。可以通过DisplayImageOptions指定显示图像时的方式
 */
public enum ImageScaleType {
    /**
     * 不缩放
     */
    NONE,

    /**
     * 不缩放图片,保留图片尺寸
     */
    NONE_SAFE,

    /**
     * 按 <b>2的整数次幂</b> 压缩图片<br />
     * 这比其他压缩选择更快、更节省内存，但缩放得却不精确
     */
    IN_SAMPLE_POWER_OF_2,

    /**
     * 按原始图片的(width or height) / sampleSize 取压缩图片<br />
     * 这比其他压缩选择更快、更节省内存，但缩放得却不精确
     */
    IN_SAMPLE_INT,

    /**
     * 缩放图片成目标View的大小
     */
    EXACTLY,

    /**
     * 根据目标视图的维度，计算 {@link ViewScaleType view scale type}
     */
    EXACTLY_STRETCHED
}
