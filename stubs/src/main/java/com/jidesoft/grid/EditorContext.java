/*
 * Stand-in for JIDE Grids' EditorContext (commercial JIDE, not served by any registry): names the
 * kind of editor or renderer a cell asks for.
 */
package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

public class EditorContext extends AbstractContext {

    private static final long serialVersionUID = 1L;

    public EditorContext(String name) {
        super(name);
    }
}
