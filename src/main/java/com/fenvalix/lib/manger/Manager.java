package com.fenvalix.lib.manger;

/**
 * 对计算机硬件，软件资料和人力等资源在可能的条件下,所进行的计划，组织，指挥，控制和协调等一系列的活动 例如Activity 堆栈式管
 */
public interface Manager {

}
