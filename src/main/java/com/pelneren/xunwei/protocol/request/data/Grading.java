/*
 * Wraps a single float score in a public field.
 */
package com.pelneren.xunwei.protocol.request.data;

public class Grading {
    public float score;
    public Grading(float score) {
        this.score = score;
    }
}
