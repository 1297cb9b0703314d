// Stand-in for the Getui push SDK (com.igexin.sdk): a tag that pushes can be aimed at.
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
