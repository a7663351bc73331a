/*
 * Adds no fields; it reuses the id and text from SimpleEntity as a category node.
 */
package com.dev.beautydiary.entity;

/**
 * 本地分类树中的一个分类（id、desc），选择标签时逐层显示。
 */
public class TagParentEntity extends SimpleEntity {

	private static final long serialVersionUID = 6093125318711547530L;
}
