/*
 * Final class with no members, so it holds no values.
 */
package kr.ixtevio.lib.zoneplayer.popup;

public final class PopupDefaults {}
