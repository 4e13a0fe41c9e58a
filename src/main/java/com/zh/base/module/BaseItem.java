/*
 * Carries no fields: subclasses inherit Serializable and a fixed serialVersionUID of 1.
 */
package com.zh.base.module;

import java.io.Serializable;

/**
 * Base of the list entries the server's category and ranking lists are parsed into.
 */
public class BaseItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
