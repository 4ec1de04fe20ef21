/*
 * Holds an ip string, read through the package-private getIp.
 */
package com.dalvonex.tbox.statistics.api.entity;

public class StData {
    String ip;
    String getIp() {return ip;}
}
