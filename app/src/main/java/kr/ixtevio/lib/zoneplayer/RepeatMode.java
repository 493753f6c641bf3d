/*
 * Three repeat settings: no repeat, repeat once, or repeat all.
 */
package kr.ixtevio.lib.zoneplayer;

public enum RepeatMode {
    None,
    Once,
    All;
}
