/*
 * Wraps one content string in a single public field.
 */
package com.pelneren.xunwei.protocol.request.data;

public class CommentContent {
    public String content;
    public CommentContent(String content){
        this.content = content;
    }
}
