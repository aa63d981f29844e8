/*
 * Mutable long box, so map values update in place without re-putting.
 */
package com.rentaria.sec01.data;

public class LongHolder {
    public long value;
}
