/*
 * A label paired with a value, both plain strings.
 */
package com.wellaren.data;

public final class LabelValue {

    public String label;
    public String value;
}
