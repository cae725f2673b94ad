/*
 * Holds a name and an ordered Vector of string entries that can only be appended to.
 */
package com.renvozo.protocol;

import java.util.Vector;

public final class NamedList {

    private String name;
    private Vector entries;

    public NamedList(String nodeName) {
        this.name = nodeName;
        this.entries = new Vector();
    }

    public final void addEntry(String value) {
        this.entries.addElement(value);
    }
}
