package com.fenvalix.lib.view;

/**
 * 柱状图
 * 
 */
public class BarChartView {
}
