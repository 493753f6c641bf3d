/*
 * Declares a BaseActivity2 subclass that implements ResultCallback and adds no members of its own.
 */
package com.renvevex.ssamplusapp;

import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.BaseActivity2;

public class MainFragment extends BaseActivity2 implements ResultCallback {
}
