/*
 * Tells whether a column holds one value or a serialized list.
 */
package com.pelneren.qkad.base.ormdb.info;

public  enum ElementType {
    TYPE_SINGLE,
    TYPE_LIST,
}
