/*
 * Holds one name string, which is null until setName is called.
 */
package com.dalralio.lawyerapp.model;

/**
 * 标签类
 */
public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
