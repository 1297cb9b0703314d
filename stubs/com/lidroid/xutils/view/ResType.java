// Stand-in for xUtils 2's ResType (com.lidroid.xutils.view): the kinds of resource @ResInject reads.
package com.lidroid.xutils.view;

public enum ResType {
    String, Color, Dimension, DimensionPixelSize
}
