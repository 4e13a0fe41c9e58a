/*
 * Empty Serializable base. BookItem extends it, so a book can serve as a module's data.
 */
package com.zh.base.module;

import java.io.Serializable;

/**
 * The data one book city module shows; each module type casts it to its own kind.
 */
public class ModuleData implements Serializable {

    private static final long serialVersionUID = 1L;
}
